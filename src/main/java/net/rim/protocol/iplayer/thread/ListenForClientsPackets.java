package net.rim.protocol.iplayer.thread;

import java.io.InterruptedIOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.ServerInitiatedConnection;
import net.rim.protocol.iplayer.exception.IPLayerException;
import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.v10.IPLayerDisconnectionOrder;
import net.rim.protocol.iplayer.queue.IPLayerReceivingQueueManager;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.threading.JobPoolManager;

/**
 * To avoid the multithreading conflict introduced by queue share among the different thread, only the general listener
 * thread for delivering the packet in the respective queue.
 */

public class ListenForClientsPackets extends Thread {

    private ServiceToServiceFilterInputStream ins;

    private ThreadGroup parentThreadGroup;

    private IPLayerReceivingQueueManager receivingQueueManager;

    private PaneLogAttribute paneLogAttribute;

    /**
     * Constructor for ListenForClientsPackets. Creates listener.
     * 
     * @param aThreadGroup - thread group to which this listener thread belongs
     * 
     * @exception IPLayerException - if "Could not create listener thread."
     */
    public ListenForClientsPackets( ThreadGroup aThreadGroup, String aThreadName ) throws IPLayerException
    {
        super( aThreadGroup, aThreadName );

        // The pool's thread count serves both as the base of the default and as the lower bound of
        // the limit.
        long maxRequestQNum = JobPoolManager.getNumberOfThreads();
        try {
            boolean useDefaultHandlerChannel;
            useDefaultHandlerChannel = RimPublicProperties.getInstance()
                                                          .getBooleanProperty( "application.handler.defaulthandler.channel",
                                                                               false );

            // The default is twice the pool size. For example, 150 threads give 300.
            long defaultNumberOfActiveConnections = maxRequestQNum * 2;

            // Only changes the default; an explicit IPPP.Request.queuesize still wins.
            if( useDefaultHandlerChannel ) {
                defaultNumberOfActiveConnections = 5000;
            }

            long activeQNum;
            activeQNum = Long.parseLong( IPLayerSharedData.getProperties()
                                                          .getProperty( "IPPP.Request.queuesize",
                                                                        String.valueOf( defaultNumberOfActiveConnections ) ) );
            // Two floors apply in turn: first 100, then the pool size. For example, a property of
            // 50 with 300 pool threads gives 300.
            if( activeQNum < 100 ) {
                activeQNum = 100;
            }
            if( activeQNum < maxRequestQNum ) {
                activeQNum = maxRequestQNum;
            }
            IPLayerSharedData.setNumberOfActiveQueues( activeQNum );
        } catch( Throwable tX ) {
            // if an exception occurs, just set a reasonable value
            IPLayerSharedData.setNumberOfActiveQueues( 5000 );
        }
        IPLayerLogger.log( 3, "IPPP: " + IPLayerLogger.getResource( "RECV_QUEUE_LIMIT" )
                              + IPLayerSharedData.getNumberOfActiveQueues() );

        try {
            this.parentThreadGroup = aThreadGroup;

            // The limit is already set at this point, so run() can use it from the first packet.
            ins = ServiceToServiceFilterInputStream.create( IPLayerSharedData.getIPLayerProtocol(),
                                                            "GME",
                                                            1 );
            initialize();
        } catch( Throwable tX ) {
            throw new IPLayerException( tX.toString() );
        }
    }

    /**
     * Initialize receiving queue manager and paneLogAttribute.
     * 
     * @exception Throwable
     */
    private void initialize() throws Throwable
    {
        receivingQueueManager = IPLayerSharedData.getReceivingQueueManager();

        paneLogAttribute = new PaneLogAttribute();
    }

    /**
     * Logs a packet that arrived on the input stream.
     */
    private void log( IPLayerPacket aIPLayerPacket )
    {
        paneLogAttribute.append( IPLayerLogConstants.Attribute_EVENT, IPLayerLogConstants.Value_Receiving );

        aIPLayerPacket.appendLogAttributes( paneLogAttribute );

        // do this in the receiving thread so we can log packets according to the order in which
        // they were received if the need ever arises
        IPLayerLogger.log( 4, paneLogAttribute );
        paneLogAttribute.reset();
    }

    /**
     * Used when logging the condition where too many packets arrived which crossed the queuesize limit
     */
    private void logRefused( IPLayerPacket aIPLayerPacket )
    {
        paneLogAttribute.append( IPLayerLogConstants.Attribute_EVENT, IPLayerLogConstants.Value_Refused );

        aIPLayerPacket.appendLogAttributes( paneLogAttribute );

        // do this in the receiving thread so we can log packets according to the order in which
        // they were received if the need ever arises
        IPLayerLogger.log( 4, paneLogAttribute );
        paneLogAttribute.reset();
    }

    /**
     * Called when the thread is started.
     * 
     * Places packets in queues according to the packet and the sequence number. This is then handled by the
     * QueuesManager.
     * 
     * If there is an interruptedIOException, calls this.interrupt(). Any other exception causes a log to be written.
     * 
     */
    public void run()
    {
        IPLayerLogger.logThreadStatus( 4,
                                       this.getName(),
                                       IPLayerLogConstants.Value_Started );

        IPLayerPacket ipLayerPacket;

        // Reused for every packet and cleared after each accepted packet. Refused packets never
        // append to it.
        StringBuffer queueId = new StringBuffer();

        // The stop flag is only checked between reads, because readPacket() blocks.
        while( !IPLayerSharedData.isLayerStopping() ) {
            try {
                ipLayerPacket = (IPLayerPacket) ins.readPacket();
                log( ipLayerPacket );

                // Once the receiving manager's size reaches the active-queue limit, each new
                // packet is logged as refused and discarded.
                if( receivingQueueManager.size() < IPLayerSharedData.getNumberOfActiveQueues() ) {
                    // queue id is "device identification string + ':' + connection id"
                    int aConnectionID;
                    aConnectionID = ipLayerPacket.getConnectionId();
                    queueId.append( ipLayerPacket.getDeviceIdentificationString() ).append( ':' ).append( aConnectionID );
                    // Positive connection IDs go to receiving queues keyed "device:connection".
                    // Zero or negative IDs are looked up as server-initiated connections instead.
                    if( aConnectionID > 0 ) {
                        receivingQueueManager.putInQueue( queueId.toString(), ipLayerPacket.getSequenceNumber(),
                                                          ipLayerPacket );
                    } else {
                        // need to inform confirmation to PushServerWorker when no fwd has been made
                        ServerInitiatedConnection sc = (ServerInitiatedConnection) IPLayerSharedData.getConnections()
                                                                                                    .get( String.valueOf( aConnectionID ) );
                        if( sc != null ) {
                            // Only a disconnection order carries the push result. Other packets
                            // for such connections are not forwarded.
                            if( ipLayerPacket instanceof IPLayerDisconnectionOrder ) {
                                String pushDeviceResult = ( (IPLayerDisconnectionOrder) ipLayerPacket ).getPushDeviceErrorCode();
                                sc.confirmReceived( ipLayerPacket.getDeviceIdentificationString(), pushDeviceResult );
                            }
                        }

                    }
                    queueId.setLength( 0 );
                } else {
                    logRefused( ipLayerPacket );
                }
                ipLayerPacket = null;
            } catch( InterruptedIOException iioX ) {
                IPLayerLogger.log( 4, "ListenForClientsPackets caught InterruptedIOException" );
                // Interrupting itself does not leave the loop; only isLayerStopping() ends it.
                this.interrupt();
            } catch( Throwable t ) {
                // Any other error is logged and the loop goes on to read the next packet.
                IPLayerLogger.logStackTraceOfThrowable( 1, t );
            }
        }

        IPLayerLogger.logThreadStatus( 4,
                                       this.getName(),
                                       IPLayerLogConstants.Value_Stopped );
    }
}
