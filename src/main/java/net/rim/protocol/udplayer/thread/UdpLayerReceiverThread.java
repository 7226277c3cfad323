/*
 * A background thread that blocks on the shared datagram socket and copies each datagram it
 * receives into a new UdpLayerPacket tagged with the sender's host:port. It logs the packet when
 * logging is on, then executes it in a receive environment that writes it to a higher layer's
 * output stream. The buffer size and that environment are fixed in initialize, which every
 * constructor calls. The loop runs until the shared stopping flag is set.
 */
package net.rim.protocol.udplayer.thread;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.util.Enumeration;

import net.rim.protocol.udplayer.UdpLayerSharedData;
import net.rim.protocol.udplayer.environment.UdpLayerBeingReceivedPacketEnvironment;
import net.rim.protocol.udplayer.logging.UdpLayerLogConstants;
import net.rim.protocol.udplayer.logging.UdpLayerLogger;
import net.rim.protocol.udplayer.packet.UdpLayerPacket;
import net.rim.service.ServicePipes;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class UdpLayerReceiverThread extends Thread {

    private UdpLayerBeingReceivedPacketEnvironment environment;

    /**
     * Receive buffer length in bytes; DatagramSocket discards any bytes of a longer datagram
     * beyond this length.
     */
    private int datagramSize;

    /**
     * Reused for each logged packet and reset after logging; only this thread uses it.
     */
    private PaneLogAttribute paneLogAttribute;

    public UdpLayerReceiverThread() {
        initialize();
    }

    public UdpLayerReceiverThread( Runnable target ) {
        super( target );
        initialize();
    }

    public UdpLayerReceiverThread( Runnable target, String name ) {
        super( target, name );
        initialize();
    }

    public UdpLayerReceiverThread( String name ) {
        super( name );
        initialize();
    }

    public UdpLayerReceiverThread( ThreadGroup group, Runnable target ) {
        super( group, target );
        initialize();
    }

    public UdpLayerReceiverThread( ThreadGroup group, Runnable target, String name ) {
        super( group, target, name );
        initialize();
    }

    public UdpLayerReceiverThread( ThreadGroup group, String name ) {
        super( group, name );
        initialize();
    }

    public void initialize() {
        try {
            // Integer.decode accepts decimal, 0x hex or leading-zero octal, so 0x578 also gives
            // 1400. Any failure, including an unparsable value, falls back to 1400.
            datagramSize = Integer.decode( UdpLayerSharedData.getService().getProperties().getProperty( "UDP.receive.datagram.mtu.size", "1400" ) ).intValue();
        }
        catch( Throwable t ) {
            datagramSize = 1400;
        }
        Enumeration higherServicePipesList = UdpLayerSharedData.getHigherLayersServicePipesList().elements();

        ServicePipes higherServicePipes;
        // Because of the break, only the first enumerated pipe set is used. With an empty list the
        // environment stays null, and each packet's execute only logs the wrong-environment
        // message.
        while( higherServicePipesList.hasMoreElements() ) {
            higherServicePipes = ( ServicePipes )higherServicePipesList.nextElement();
            environment = new UdpLayerBeingReceivedPacketEnvironment();
            environment.setUdpHigherLayerPacketsOutputStream( higherServicePipes.getServiceToServiceFilterOutputStream() );
            break;
        }
        paneLogAttribute = new PaneLogAttribute();
    }

    @Override
    public void run() {
        UdpLayerLogger.logThreadStatus( getName(), UdpLayerLogConstants.Value_Started );

        // One buffer is reused for every receive, which is why each payload is copied out using
        // the datagram's actual length.
        byte buffer[] = new byte[datagramSize];

        // Receive loop until we're stopping
        while( !UdpLayerSharedData.isLayerStopping() ) {
            try {
                DatagramPacket inDatagram = new DatagramPacket( buffer, buffer.length );
                // Blocks until a datagram arrives, the socket times out or the socket fails.
                UdpLayerSharedData.getDatagramSocket().receive( inDatagram );

                byte[] payLoad = new byte[inDatagram.getLength()];
                System.arraycopy( inDatagram.getData(), 0, payLoad, 0, payLoad.length );

                UdpLayerPacket packet = new UdpLayerPacket( payLoad );
                StringBuffer sourceAddress = new StringBuffer();
                // Example: a datagram from port 5000 on a host that resolves to node7 gives
                // node7:5000. getHostName may perform a reverse name lookup.
                sourceAddress.append( inDatagram.getAddress().getHostName() ).append( ':' ).append( inDatagram.getPort() );
                packet.setSourceAddress( sourceAddress.toString() );
                // The destination equals the source, so if this packet is later executed in a send
                // environment it goes back to the sender's address.
                packet.setDestinationAddress( sourceAddress.toString() );
                if( UdpLayerSharedData.isLoggingOn() ) {
                    paneLogAttribute.append( UdpLayerLogConstants.Attribute_EVENT, UdpLayerLogConstants.Value_Receiving );
                    packet.appendLogAttributes( paneLogAttribute );
                    UdpLayerLogger.log( paneLogAttribute );
                    paneLogAttribute.reset();
                }

                packet.execute( environment );
                payLoad = null;
            }
            catch( InterruptedIOException e ) {
                // A socket timeout only sets this thread's interrupt flag; the loop then rechecks
                // the stopping flag and receives again.
                interrupt();
            }
            catch( SocketException e ) {
                // A SocketException raised after stopping has begun is not logged, so shutdown
                // does not produce stack traces.
                if( !UdpLayerSharedData.isLayerStopping() ) {
                    // Socket receive exception got generated
                    UdpLayerLogger.logStackTraceOfThrowable( e );
                }
            }
            catch( Throwable t ) {
                UdpLayerLogger.logStackTraceOfThrowable( t );
            }
        }
        UdpLayerLogger.logThreadStatus( getName(), UdpLayerLogConstants.Value_Stopped );
    }

}
