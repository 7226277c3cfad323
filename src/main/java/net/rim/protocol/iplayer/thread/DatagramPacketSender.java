/*
 * Writes outgoing IP layer packets to a service-to-service output stream opened in initialize,
 * counts each send when load testing, logs it, and then notifies the ServerInitiatedConnection
 * registered under the packet's connection id. send is synchronized, and log is called only from
 * send, so packet writes and the reused log attribute are handled by one thread at a time.
 */
package net.rim.protocol.iplayer.thread;

import java.io.IOException;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.protocol.iplayer.IPLayerProtocol;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.ServerInitiatedConnection;
import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class DatagramPacketSender {

    private ServiceToServiceFilterOutputStream outs;

    private ThreadGroup parentThreadGroup;

    private IPLayerProtocol ipLayerProtocol;

    private boolean ipLayerPacketsBeingProcessed;

    private PaneLogAttribute paneLogAttribute;

    /**
     * Stays -1 unless load testing was on when initialize ran and registered a counter.
     */
    private int loadTestCounterHandler = -1;

    public DatagramPacketSender() throws Throwable
    {
        initialize();
    }

    private void initialize() throws Throwable
    {
        ipLayerProtocol = IPLayerSharedData.getIPLayerProtocol();
        outs = ServiceToServiceFilterOutputStream.create( ipLayerProtocol, "GME", 1 );
        paneLogAttribute = new PaneLogAttribute();

        if( IPLayerSharedData.isLoadTesting() ) {
            loadTestCounterHandler = LoadTestResults.register( IPLayerSharedData.getIPLayerProtocol().getServiceID() );
        }
    }

    private void log( IPLayerPacket aIPLayerPacket )
    {
        paneLogAttribute.append( IPLayerLogConstants.Attribute_EVENT, IPLayerLogConstants.Value_Sending );

        aIPLayerPacket.appendLogAttributes( paneLogAttribute );

        IPLayerLogger.log( 4, paneLogAttribute );
        // Clears the shared attribute so the next packet's log entry starts empty.
        paneLogAttribute.reset();
    }

    /**
     * Writes the packet to the output stream, logs it and notifies the server initiated connection it belongs to, if
     * any.
     */
    public synchronized void send( IPLayerPacket aIPLayerPacket ) throws IOException
    {

        // If the write throws, the exception reaches the caller and this packet is not counted,
        // logged or reported to its connection.
        outs.writePacket( aIPLayerPacket );

        if( IPLayerSharedData.isLoadTesting() ) {
            LoadTestResults.inc( loadTestCounterHandler );
        }

        log( aIPLayerPacket );

        // Connections are keyed by the connection id as a string; null means no connection is
        // registered for that id, so none is notified.
        ServerInitiatedConnection sc = (ServerInitiatedConnection) IPLayerSharedData.getConnections()
                                                                                    .get( String.valueOf( aIPLayerPacket.getConnectionId() ) );
        if( sc != null ) {
            sc.packetSendComplete( aIPLayerPacket );
        }

    }

}
