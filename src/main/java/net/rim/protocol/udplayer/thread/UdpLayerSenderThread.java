/*
 * A background thread that reads UdpLayerPackets from one higher layer's input pipe, logs each one
 * when logging is on, and executes it in a send environment that puts it on the shared datagram
 * socket. initialize(serviceId) must run before start, because run reads the pipes and environment
 * it sets. The loop ends when the shared stopping flag is set.
 */
package net.rim.protocol.udplayer.thread;

import java.io.InterruptedIOException;

import net.rim.protocol.udplayer.UdpLayerSharedData;
import net.rim.protocol.udplayer.environment.UdpLayerBeingSentPacketEnvironment;
import net.rim.protocol.udplayer.logging.UdpLayerLogConstants;
import net.rim.protocol.udplayer.logging.UdpLayerLogger;
import net.rim.protocol.udplayer.packet.UdpLayerPacket;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class UdpLayerSenderThread extends Thread {

    /**
     * Key used to find this thread's pipes in the shared higher-layer list.
     */
    private String layerId;

    private ServicePipes higherServicePipes;

    private UdpLayerBeingSentPacketEnvironment sendingEnvironment;

    /**
     * Reused for each logged packet and reset after logging; only this thread uses it.
     */
    private PaneLogAttribute paneLogAttributes;

    public UdpLayerSenderThread() {
        super();
    }

    public UdpLayerSenderThread( Runnable target ) {
        super( target );
    }

    public UdpLayerSenderThread( Runnable target, String name ) {
        super( target, name );
    }

    public UdpLayerSenderThread( String name ) {
        super( name );
    }

    public UdpLayerSenderThread( ThreadGroup group, Runnable target ) {
        super( group, target );
    }

    public UdpLayerSenderThread( ThreadGroup group, Runnable target, String name ) {
        super( group, target, name );
    }

    public UdpLayerSenderThread( ThreadGroup group, String name ) {
        super( group, name );
    }

    /**
     * @return the higherServicePipes
     */
    private ServicePipes getHigherServicePipes() {
        return higherServicePipes;
    }

    /**
     * @return the layerId
     */
    private String getLayerId() {
        return layerId;
    }

    public void initialize( String serviceId ) throws Throwable {

        setLayerId( serviceId );
        // The id needs an entry in the shared list; otherwise the pipes are null and run has
        // nothing to read from.
        setHigherServicePipes( ( ServicePipes )UdpLayerSharedData.getHigherLayersServicePipesList().get( getLayerId() ) );
        sendingEnvironment = new UdpLayerBeingSentPacketEnvironment();
        paneLogAttributes = new PaneLogAttribute();
    }

    @Override
    public void run() {

        UdpLayerLogger.logThreadStatus( getName(), UdpLayerLogConstants.Value_Started );

        // Fetched once, outside the try, so a failure here ends the thread without logging the
        // Stopped status.
        ServiceToServiceFilterInputStream servicetoServiceFilterInputStream = getHigherServicePipes().getServicetoServiceFilterInputStream();

        while( !UdpLayerSharedData.isLayerStopping() ) {
            try {
                // readPacket supplies a whole packet. An object of another type fails the cast, is
                // logged by the Throwable handler, and the loop continues.
                UdpLayerPacket packet;

                // Require a full packet
                packet = ( UdpLayerPacket )servicetoServiceFilterInputStream.readPacket();

                if( UdpLayerSharedData.isLoggingOn() ) {
                    paneLogAttributes.append( UdpLayerLogConstants.Attribute_EVENT, UdpLayerLogConstants.Value_Sending );
                    packet.appendLogAttributes( paneLogAttributes );
                    UdpLayerLogger.log( paneLogAttributes );
                    paneLogAttributes.reset();
                }

                // execute catches and logs its own failures, so a bad destination does not stop
                // this loop.
                packet.execute( sendingEnvironment );
                packet = null;
            }
            // a read timeout interrupts the thread
            catch( InterruptedIOException ex ) {
                // A read timeout only sets the interrupt flag; the loop rechecks the stopping flag
                // and reads again.
                interrupt();
            }
            catch( Throwable t ) {
                UdpLayerLogger.logStackTraceOfThrowable( t );
            }
        }
        UdpLayerLogger.logThreadStatus( getName(), UdpLayerLogConstants.Value_Stopped );
    }

    /**
     * @param higherServicePipes
     *            the higherServicePipes to set
     */
    private void setHigherServicePipes( ServicePipes higherServicePipes ) {
        this.higherServicePipes = higherServicePipes;
    }

    /**
     * @param layerId
     *            the layerId to set
     */
    public void setLayerId( String layerId ) {
        this.layerId = layerId;
    }

}
