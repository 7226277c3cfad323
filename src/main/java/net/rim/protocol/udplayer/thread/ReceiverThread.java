package net.rim.protocol.udplayer.thread;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.util.Enumeration;

import net.rim.protocol.udplayer.UdpState;
import net.rim.protocol.udplayer.packet.UdpPacket;
import net.rim.protocol.udplayer.sink.StreamSink;
import net.rim.protocol.udplayer.util.ServiceInfo;
import net.rim.protocol.udplayer.util.UdpLog;
import net.rim.service.ServicePipes;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * <code>ReceiverThread </code> is responsible for receiving UDP packets and 
 * writing them to the pipe. Only the first of the layer's pipes is used.
 */
public class ReceiverThread extends Thread
{
    /** The UDP datagram size we support. */
    private int datagramSize;
    
    /** Received UDP packets are dispatched here.  */
    private StreamSink sink;
    
    /** A wrapper for logging. */
    private PaneLogAttribute logAttribute;

    /**
     * Constructor for the <code>ReceiverThread</code> 
     * 
     */
    public ReceiverThread()
    {
        super();
        // Every constructor calls initialize(), so UdpState's service and pipes must be set before
        // construction, as UdpLayer does.
        initialize();
    }
    /**
     * Constructor for the <code>ReceiverThread</code> 
     * @param target
     *
     */
    public ReceiverThread(Runnable target)
    {
        super(target);
        initialize();
    }
    /**
     * Constructor for the <code>ReceiverThread</code> 
     * @param target
     * @param name
     *
     */
    public ReceiverThread(Runnable target, String name)
    {
        super(target, name);
        initialize();
    }
    /**
     * Constructor for the <code>ReceiverThread</code> 
     * @param name
     */
    public ReceiverThread(String name)
    {
        super(name);
        initialize();
    }
    /**
     * Constructor for the <code>ReceiverThread</code> 
     * @param group
     * @param target
     */
    public ReceiverThread(ThreadGroup group, Runnable target)
    {
        super(group, target);
        initialize();
    }

    /**
     * Constructor for the <code>ReceiverThread</code> 
     * @param group
     * @param target
     * @param name
     */

    public ReceiverThread(ThreadGroup group, Runnable target, String name)
    {
        super(group, target, name);
        initialize();
    }

    /**
     * Constructor for the <code>ReceiverThread</code> 
     * @param group
     * @param name
     */
    public ReceiverThread(ThreadGroup group, String name)
    {
        super(group, name);
        initialize();
    }

	/**
	 * Pull values from the service properties
	 */
	public void initialize()
	{
	    try
        {
            // Integer.decode accepts hex and octal forms, and any failure gives 1400. Longer
            // datagrams are truncated to this size by the socket.
            datagramSize = Integer.decode(
                    UdpState.getService().getProperties().getProperty(
                        "UDP.receive.datagram.mtu.size", 
                        "1400")
                    ).intValue();
        }
        catch( final Throwable t )
        {
            datagramSize = 1400;
        }
        
	    // Hashtable iteration order is not insertion order. With several upstream services, which
	    // pipe is used does not follow configuration order.
	    final Enumeration pipes = UdpState.getPipes().elements();
	    // With no pipes the sink stays null, and every received packet is logged as a
	    // wrong-environment dispatch and discarded.
	    if ( pipes.hasMoreElements() )
	    {
	        final ServicePipes pipe = (ServicePipes)pipes.nextElement();
			sink = new StreamSink();
			sink.setOutputStream(pipe.getServiceToServiceFilterOutputStream());
	    }
	    
	    logAttribute = new PaneLogAttribute();
	}

	/**
	 * Receives network packets and writes them to the pipe.
	 *  A status of the thread is being logged. The packet is dispatched using
	 *  the <code> StreamSink </code> implementation.
	 */
    @Override
    public void run()
    {
        UdpLog.logThreadStatus(getName(), ServiceInfo.STARTED_KEY);
        // One buffer serves the whole thread lifetime. Reusing it works only because each payload
        // is copied out before the next receive.
        byte[] buffer = new byte[datagramSize];
        UdpPacket udpPacket = null;

        while (!UdpState.isLayerStopping())
        {
            try
            {
                // A fresh DatagramPacket restores the full buffer length, because receive()
                // shrinks the packet length to the size of the last datagram.
                final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                UdpState.getSocket().receive( packet );
                
                // convert the received packet payload to byte data structure
                final byte[] data = new byte[packet.getLength()];
                // The copy is sized to the received length, so a 200-byte datagram gives a
                // 200-byte payload that does not share the buffer.
                System.arraycopy(packet.getData(), 0, data, 0, data.length);
                udpPacket = new UdpPacket(data);

                // sender's host and port
                final StringBuilder key = new StringBuilder();
                // getHostName may do a reverse lookup for each packet. The key has the form
                // "host:19780".
                key.append(packet.getAddress().getHostName()).append(':').append(packet.getPort());

                // set UDP packet's source & destination
                udpPacket.setSource( key.toString() );
                // Destination is set to the sender, so anything sent back with this packet's
                // destination goes to where the datagram came from.
                udpPacket.setDestination( key.toString() );
                
                // debug or trace if necessary
                if ( UdpState.isLogging() )
                {
                    logAttribute.appendPair( ServiceInfo.EVENT_KEY, ServiceInfo.RECEIVING_KEY);
                    udpPacket.appendLogAttributes( logAttribute );
                    UdpLog.logAttributes( logAttribute );
                    logAttribute.reset();
                }

                // dispatch; UdpPacket does all the real dispatch work
                udpPacket.dispatch(sink);
                udpPacket = null;
            } 
            catch (InterruptedIOException iie)
            {
                this.interrupt();
            }
            catch (SocketException se)
            {
                // Closing the socket in UdpLayer.stop makes receive() throw here. That case is
                // expected and not logged.
                if ( !UdpState.isLayerStopping() )    
                    UdpLog.logStackTraceOfThrowable(se);
            }
            catch (Throwable t)
            {
                UdpLog.logStackTraceOfThrowable(t);
            }
        }
        UdpLog.logThreadStatus(getName(), ServiceInfo.STOPPED_KEY);
    }
}
