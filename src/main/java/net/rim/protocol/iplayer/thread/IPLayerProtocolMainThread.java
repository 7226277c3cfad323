package net.rim.protocol.iplayer.thread;

import java.util.ArrayList;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.exception.IPLayerException;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.queue.IPLayerReceivingQueueManager;
import net.rim.protocol.iplayer.queue.IPLayerSendingQueueManager;
import net.rim.utility.threading.JobPoolManager;

/**
 * Creates the packet sender, the sending and receiving queue managers, the connection input stream readers and the
 * listener threads of the IP layer, and starts the threads when run.
 */
public class IPLayerProtocolMainThread extends Thread {

    private IPLayerReceivingQueueManager receiveQueueManager;

    private IPLayerSendingQueueManager sendingQueueManager;

    private ListenForClientsPackets listenForClientsPackets;

    private ListenForServersPackets listenForServersPackets;

    private DatagramPacketSender datagramPacketSender;

    private ArrayList connectionsInputStreamesReaders;

    private ListenOnDatagramStatus listenOnDatagramStatus;

    private QueuesManager queuesManager;

    /**
     * Constructor for IPLayerProtocolMainThread. Creates and initializes listeners specific to given thread.
     * 
     * @param aThreadGroup - thread group to which the threads belong
     * 
     * @exception IPLayerException - if any of them could not be created
     */
    public IPLayerProtocolMainThread( ThreadGroup aThreadGroup, String aThreadName ) throws IPLayerException
    {
        super( aThreadGroup, aThreadName );
        try {

            // Order matters. The sending queue manager reads the sender from shared data in its
            // initialize(). The receiving manager must be registered before
            // ListenForClientsPackets, which reads it in its constructor.
            datagramPacketSender = new DatagramPacketSender();
            IPLayerSharedData.setDatagramPacketSender( datagramPacketSender );

            sendingQueueManager = new IPLayerSendingQueueManager();
            IPLayerSharedData.setSendingQueueManager( sendingQueueManager );

            receiveQueueManager = new IPLayerReceivingQueueManager();
            IPLayerSharedData.setReceivingQueueManager( receiveQueueManager );

            initConnectionReaders( aThreadGroup );

            listenForClientsPackets = new ListenForClientsPackets( aThreadGroup, "ListenForClientsPackets" );
            listenForServersPackets = new ListenForServersPackets( aThreadGroup, "ListenForServersPackets" );
            listenOnDatagramStatus = new ListenOnDatagramStatus( aThreadGroup, "ListenOnDatagramStatus" );
            queuesManager = new QueuesManager( aThreadGroup, "QueuesManager" );
        } catch( Throwable tX ) {
            // Only the message text of the cause is kept.
            throw new IPLayerException( tX.toString() );
        }
    }

    /**
     * Create and initialize the Connection Input Streams Readers
     * 
     * @param aThreadGroup
     * @exception Exception
     */
    private void initConnectionReaders( ThreadGroup aThreadGroup ) throws Exception
    {
        int numReaders = getNumReaders();

        connectionsInputStreamesReaders = new ArrayList( numReaders );
        ConnectionsInputStreamesReader connectionsInputStreamesReader;
        for( int i = 0; i < numReaders; i++ ) {
            connectionsInputStreamesReader = new ConnectionsInputStreamesReader( aThreadGroup,
                                                                                 "ConnectionsInputStreamesReader" + i );
            connectionsInputStreamesReader.initialize();
            connectionsInputStreamesReaders.add( connectionsInputStreamesReader );
        }
    }

    /**
     * @return The number of readers to be run
     */
    private int getNumReaders()
    {
        // -1 means the property is missing or not a number.
        int numReaders = -1;
        String numReadersStr = RimPublicProperties.getInstance().getProperty( "IPPP.inputstreamsreader.threads" );
        if( numReadersStr != null ) {
            try {
                numReaders = Integer.parseInt( numReadersStr );
            } catch( NumberFormatException e ) {
                // not a number: fall back to the default below
            }
        }

        if( numReaders == -1 ) {
            int maxThreadsNum = JobPoolManager.getNumberOfThreads();
            int defaultNumberOfActiveConnections;
            // The default is one reader per 100 pool threads. For example, 250 threads give 2
            // readers, and fewer than 100 give 0, which is raised to 1 below.
            defaultNumberOfActiveConnections = maxThreadsNum / 100;
            numReaders = defaultNumberOfActiveConnections;
        }

        // Guarantees at least one reader whether the 0 came from the property or from the default.
        if( numReaders == 0 ) {
            numReaders += 1;
        }

        return numReaders;
    }

    /**
     * Starts the readers and the general listeners.
     */
    public void run()
    {
        try {
            for( int i = 0; i < connectionsInputStreamesReaders.size(); ++i ) {
                ( (Thread) connectionsInputStreamesReaders.get( i ) ).start();
            }
            // Starting listener for client packets.
            listenForClientsPackets.start();
            // Check that push feature is allowed and start listener for server packets if so.

            if( Features.hasFeature( "push" ) ) {
                // The server-packet listener is always created but only started when the push
                // feature is present.
                listenForServersPackets.start();
            }
            // start datagram listener
            listenOnDatagramStatus.start();
            // start queues manager
            queuesManager.start();
        } catch( Throwable t ) {
            // A failure stops the remaining threads from starting; threads already started keep
            // running.
            IPLayerLogger.logStackTraceOfThrowable( 1, t );
        }
    }

}
