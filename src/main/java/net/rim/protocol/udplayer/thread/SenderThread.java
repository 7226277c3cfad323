package net.rim.protocol.udplayer.thread;

import java.io.InterruptedIOException;

import net.rim.protocol.udplayer.UdpState;
import net.rim.protocol.udplayer.packet.UdpPacket;
import net.rim.protocol.udplayer.sink.UdpSender;
import net.rim.protocol.udplayer.util.ServiceInfo;
import net.rim.protocol.udplayer.util.UdpLog;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Writes the given UDP packet out to the destination specified in the 
 * received packet.
 */
public class SenderThread extends Thread
{
    /** The service name that this thread will be associated with. */
    private String serviceName;
    
    /** The pipes that this thread is associated with. */
    private ServicePipes pipes;
    
    /** The sink that sends the packets */ 
    private UdpSender sink;
    
    /** Logging helper */
    private PaneLogAttribute log;
    /**
     *  Constructor for the <code>SenderThread</code>
     */
    public SenderThread()
    {
        super();
    }
    /**
     * Constructor for the <code>SenderThread</code> 
     *
     * @param target 
     */
    public SenderThread(Runnable target)
    {
        super(target);
    }
    /**
     * Constructor for the <code>SenderThread</code> 
     * @param target
     * @param name
     */
    public SenderThread(Runnable target, String name)
    {
        super(target, name);
    }
    /**
     * Constructor for the <code>SenderThread</code> 
     * @param name
     */
    public SenderThread(String name)
    {
        super(name);
    }
    
    /**
     * Constructor for the <code>SenderThread</code> 
     * @param group
     * @param target
     */
    public SenderThread(ThreadGroup group, Runnable target)
    {
        super(group, target);
    }

    /**
     * Constructor for the <code>SenderThread</code> 
     * @param group
     * @param target
     * @param name
     */

    public SenderThread(ThreadGroup group, Runnable target, String name)
    {
        super(group, target, name);
    }

    /**
     * Constructor for the <code>SenderThread</code> 
     * @param group
     * @param name
     */

    public SenderThread(ThreadGroup group, String name)
    {
        // The constructor that UdpLayer uses. initializeSender must still be called before
        // start().
        super(group, name);
    }

    /**
     * Returns the pipes for the <code> SenderThread </code>.
     * @return pipes the pipes between the two levels.
     */
    private ServicePipes getPipes()
    {
        return pipes;
    }
    
    /**
     * Return the name of the Service That sends the data.
     * @return serviceName
     */
    private String getServiceName()
    {
        return serviceName;
    }
    
    /**
     * Initializes the <code> SenderThread </code> to use a particular pipe 
     * that it will listen to. The pipes are mapped in <code>UdpLayer.java</code>.
     * <code> UdpLayer </code> uses this method to set up the
     * <code> SenderThread </code> with the necessary pipe. 
     */

    public void initializeSender( String serviceName )
    {
        setServiceName( serviceName );
        // The pipes map must already be in UdpState. A name with no entry leaves pipes null, and
        // run() then fails at its first line.
        setPipes( (ServicePipes) UdpState.getPipes().get( getServiceName() ) );
        // Each sender has its own sink. The shared socket comes from UdpState at send time.
        sink = new UdpSender();
        log = new PaneLogAttribute();
    }

    /**
     * <code>SenderThread</code> awaits a packet from the pipe. Upon receiving
     * that packet, it dispatches it to the <code> UdpSender </code> sink.
     * <p>
     * A status of the thread is being logged. 
     */
    @Override
    public void run()
    {
        UdpLog.logThreadStatus(getName(), ServiceInfo.STARTED_KEY);
        // The stream is fetched once. The thread only ever reads from its own service's pipe.
        final ServiceToServiceFilterInputStream inputStream = 
            getPipes().getServicetoServiceFilterInputStream();

        UdpPacket packet = null;
        
        // The stopping flag is checked only between packets. A thread blocked in readPacket keeps
        // waiting until that call returns or throws.
        while (!UdpState.isLayerStopping())
        {
            try
            {
                // obtain next packet
                packet = (UdpPacket) inputStream.readPacket();
                
                // debug or trace if necessary
                if ( UdpState.isLogging() )
                {
                    log.appendPair( ServiceInfo.EVENT_KEY, ServiceInfo.SENDING_KEY);
                    packet.appendLogAttributes( log );
                    UdpLog.logAttributes( log );
                    // The per-thread attribute is reset so the next packet's entry starts empty.
                    log.reset();
                }
                
                // dispatch packet to send along
                packet.dispatch( sink );
                // Drops the reference so a finished packet is not kept alive while the thread
                // waits for the next one.
                packet = null;
            } 
            catch (InterruptedIOException e)
            {
                // Re-asserts the interrupt flag on this thread. The loop continues and checks the
                // stopping flag again.
                this.interrupt();
            } 
            catch (Throwable t)
            {
                // Any other failure is logged, and the thread keeps reading.
                UdpLog.logStackTraceOfThrowable(t);
            }
        }        
        UdpLog.logThreadStatus(getName(), ServiceInfo.STOPPED_KEY);      
    }
    /**
     * Set the pipes for the <code> SenderThread </code>.
     * @param a_pipes the pipes between the two levels.
     */
    private void setPipes(ServicePipes a_pipes)
    {
        this.pipes = a_pipes;
    }
    /**
     * Set the name of the Service That sends the data.
     * @param a_serviceName string 	
     */
    public void setServiceName(String a_serviceName)
    {
        this.serviceName = a_serviceName;
    }

}
