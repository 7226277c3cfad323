package net.rim.protocol.udplayer;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.protocol.ProtocolLayer;
import net.rim.protocol.udplayer.thread.ReceiverThread;
import net.rim.protocol.udplayer.thread.SenderThread;
import net.rim.protocol.udplayer.util.ServiceInfo;
import net.rim.protocol.udplayer.util.UdpLog;
import net.rim.service.ServicePipes;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.utility.jobpool.ThreadGroupUtil;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * <code> UdpLayer </code> is a transport layer for receiving and 
 * sending UDP packets.  The start() method initializes the layer and starts
 * the threads which actually send and receive UDP packets.  The pause(),
 * resume() and stop() methods act on the thread group of the layer.
 * <p>
 * Note: The number of sender threads is based on the number of 
 * upstream services of the layer.
 */
public class UdpLayer extends ProtocolLayer
{
    /** The threadGroup for all threads spawned in the layer. */
    private ThreadGroup threadGroup;
    
    /**
     * The receiver thread of the <code>UdpLayer</code>. 
     */
    private ReceiverThread receiverThread;

    /** 
     * Reusable attribute for the layer's log entries.
     */
    private PaneLogAttribute logAttribute = new PaneLogAttribute();
    
    /**
     * Constructs an Udp Layer
     */
    public UdpLayer()
    {
        // Registered before anything else because ReceiverThread.initialize reads properties
        // through UdpState.getService(). UdpState is static, so the most recently constructed
        // layer is the one all threads see.
        super();
        UdpState.setService(this);
    }

    /**
     * Not used
     */
    @Override
    public Vector getInputNames()
    {
        return null;
    }
    
    /**
     * Returns the thread Group for this service.
     * 
     * @return ThreadGroup service thread group.
     */
    public ThreadGroup getThreadGroup()
    {
        return threadGroup;
    }
    
    /**
     * Not used
     */
    @Override
    public Vector getOutputNames()
    {
        return null;
    }
    
    /**
     * Creates all the local variables that the Layer uses. One socket is created
     * for the whole layer. The <code> ReceiverThread </code> and multiple 
     * <code> SenderThread </code> are then created. One <code> SenderThread </code>
     * is created per upstream service.
     */
    public void initialize() throws SocketException
    {
        int udpReceivePort = UdpLayer.DEFAULT_RECEIVE_PORT;
        // Register the transport protocol's name.  This name is used 
        // in logging
        ServiceInfo.serviceName = getServiceId().toString();
        
        Enumeration upstreamPipe = getUpstreamPipes().keys();
        
        // Each UDP Layer has a threadgroup to host all subsequent UDP Layer threads
        setThreadGroup(new LoggingThreadGroup(
            getServiceId().toString()));
        
        // Default is 130 Kbit/s stored in bits per second: 130 * 1024 = 133120.
        long bandwidth = 130 * 1024;
        try
        {
            // expects value in Kbits/sec
            bandwidth = (long) ( 
                Double.parseDouble(getProperties().getProperty("Transport.bandwidth", "130"))
                * 1024);
        }
        catch ( final Throwable t )
        {
            // Nothing to do.  Just keep the default.
        }
        
        // Milliseconds. A non-numeric value keeps 5.
        long rtt = 5;
        try
        {
            // expects value in milliseconds
            rtt = Long.parseLong(getProperties().getProperty("Transport.RTT", "5"));
        }
        catch ( final Throwable t )
        {
            // Nothing to do.  Just keep the default.
        }

        // A value of zero for either bandwidth or RTT turns off the per-packet send delay in
        // UdpPacket.dispatch.
        UdpState.setBandwidth(bandwidth);
        UdpState.setRtt(rtt);
        
        // Generate reading socket
        try
        {
            // Integer.decode also accepts "0x" hex and leading-zero octal, so "010" gives port 8.
            // An invalid value keeps DEFAULT_RECEIVE_PORT.
            udpReceivePort = Integer.decode(
                    getProperties().getProperty(CONFIG_UDP_RECEIVE_PORT, 
                                                String.valueOf(DEFAULT_RECEIVE_PORT)));
        }
        catch ( final Throwable t )
        {
            // Nothing to do.  Just keep the default.
        }
        // The socket is created unbound so that SO_REUSEADDR can be set before bind, where it
        // takes effect.
        final DatagramSocket socket = new DatagramSocket( null );
        socket.setReuseAddress( true );
        socket.bind( new InetSocketAddress( udpReceivePort ) );
        // Set socket as part of this service's state
        UdpState.setSocket(socket);
        
        boolean loadTest = false;
        try
        {
            // Only "true", in any letter case, enables load test. Any other value gives false.
            loadTest = Boolean.valueOf(
                getProperties().getProperty(
                    getServiceId() + ".loadtest", "false")).
                    booleanValue();
        }
        catch ( final Throwable t )
        {
            // Nothing to do.  Just keep the default.
        }
        UdpState.setLoadTest( loadTest );

        boolean logging = false;
        try
        {
            logging = Boolean.valueOf(
                getProperties().getProperty(
                    getServiceId() + ".logging", "false"))
                .booleanValue();
        }
        catch ( final Throwable t )
        {
            // Nothing to do.  Just keep the default.
        }
        UdpState.setLogging( logging );
        
        // Pipes must be in UdpState before any SenderThread or ReceiverThread is built, because
        // both look them up there.
        final Hashtable serviceVectors = new Hashtable();

        while (upstreamPipe.hasMoreElements())
        {
            final String serviceName = (String)upstreamPipe.nextElement();
            final ServicePipes intermediatePipe = new ServicePipes(this, serviceName);
            serviceVectors.put(serviceName, intermediatePipe);
        }
        
        // Assign pipes to state
        UdpState.setPipes(serviceVectors);
        
        // Initialize each sender thread.
        final Enumeration services = getUpstreamPipes().keys();
        
        // One sender per upstream service, keyed by the same service name as the pipes.
        final Hashtable senderThreads =  new Hashtable();
        while (services.hasMoreElements()) 
        {
            final String name = (String) services.nextElement();
            final SenderThread sender = new SenderThread( getThreadGroup(), "UdpLayerSenderThread:" + name );
            sender.initializeSender( name );
            senderThreads.put( name, sender );
        }

        // Assign sender threads to state
        UdpState.setSenderThreads(senderThreads);
        
        // Initialize receiver thread
        receiverThread = new ReceiverThread( getThreadGroup(), "UdpLayerReceiverThread");

        // The shared attribute is reset after each use so that the next event does not carry these
        // pairs.
        logAttribute.appendPair( ServiceInfo.EVENT_KEY, ServiceInfo.INITIALIZATION_KEY );
        UdpLog.logAttributes( logAttribute );
        logAttribute.reset();        
    }

    /**
     * Implements  pause() of <code>ProtocolLayer</code>. This method invokes 
     * the <code> interruptAll(...) </code> method.
     */    
    @Override
    public void pause()
    {
        logAttribute.appendPair( ServiceInfo.EVENT_KEY, ServiceInfo.PAUSED_KEY );
        UdpLog.logAttributes( logAttribute );
        logAttribute.reset();        
        
        // The event is logged before the threads are interrupted.
        ThreadGroupUtil.interruptAll( getThreadGroup() );
    }
    
    /**
     * Implements resume() of <code>ProtocolLayer</code>. This method invokes 
     * the <code> resumeAll(...) </code> method.
     */
    @Override
    public void resume()
    {
        logAttribute.appendPair( ServiceInfo.EVENT_KEY, ServiceInfo.RESUMED_KEY );
        UdpLog.logAttributes( logAttribute );
        logAttribute.reset();        
        
        ThreadGroupUtil.resumeAll( getThreadGroup()); 
    }
    
    /**
     * Sets the thread group for this layer.
     *  
     * @param group ThreadGroup thread group
     */
    private void setThreadGroup(ThreadGroup group )
    {
        threadGroup = group;
    }
    
    /**
     * Implements start() of <code>ProtocolLayer</code>. This method invokes 
     * the <code> initialize(...) </code> method and then uses the 
     * <code> java.lang.Thread.start()</code> method to start() the threads.
     */
    @Override
    public void start() throws SocketException
    {
        // Cleared first so the thread loops run again after an earlier stop().
        UdpState.setLayerStopping(false);
        // Creates the socket, pipes and threads. The threads cannot be started before this
        // returns.
        initialize();
        logAttribute.appendPair( ServiceInfo.EVENT_KEY, ServiceInfo.STARTED_KEY );
        UdpLog.logAttributes( logAttribute );
        logAttribute.reset();
        
        // Start Sender threads
        final Enumeration senders = UdpState.getSenderThreads().elements();
        // Senders are started before the receiver, so outgoing paths exist by the time the first
        // datagram is dispatched.
        while (senders.hasMoreElements())
            ((Thread)senders.nextElement()).start();
        
        // Start Receiver thread
        receiverThread.start();
        
    }
    
    /**
     * Implements stop() of <code>ProtocolLayer</code>. This method invokes 
     * the <code> stopAll(...) </code> method. The socket is then closed as a
     * clean up.
     */
    @Override
    public void stop()
    {
        logAttribute.appendPair( ServiceInfo.EVENT_KEY, ServiceInfo.STOPPED_KEY );
        UdpLog.logAttributes( logAttribute );
        logAttribute.reset();
        
        // Raised before the socket is closed, so ReceiverThread treats the SocketException from
        // the closed socket as part of stopping and does not log it.
        UdpState.setLayerStopping(true);
        ThreadGroupUtil.stopAll( getThreadGroup() );

        // Shut down I/O objects
        UdpState.getSocket().close();
    }
    
    /** The configuration key for the port we receive traffic off of. */
    private static final String CONFIG_UDP_RECEIVE_PORT = "UDP.receive.port";
    
    /** 
     * The port we receive traffic off of if a port number has not been 
     * provided in the configuration.
     */ 
    private static final int DEFAULT_RECEIVE_PORT = 19781;
    
	@Override
	public int getPriority()
	{
		// Fixed level for this layer, independent of configuration.
		return net.rim.service.ServiceLevel.LEVEL1.getValue();
	}
}
