package net.rim.protocol.smp.thread;

import net.rim.protocol.im.connection.ServerInitiatedConnection;
import net.rim.protocol.im.connection.handler.server.ServerConnectionHandler;
import net.rim.protocol.smp.SmpSharedData;
import net.rim.protocol.smp.exception.SmpException;
import net.rim.protocol.smp.logging.SmpLogger;
import net.rim.protocol.smp.queue.SmpSendingQueueManager;
import net.rim.shared.service.log.LogService;

/**
 * This is the thread that starts all the other threads.
 */
public class SmpMainThread extends Thread {
    private ListenForClientsPackets listenForClientsPackets;
    private ListenOnDatagramStatus listenOnDatagramStatus;
    private QueuesManager queuesManager;
    private ServerConnectionHandler service;

    private SmpSendingQueueManager sendingQueueManager;

    /**
     * Constructor
     *
     * @param threadGroup the thread group
     * @param threadName  the thread name
     * @throws SmpException on error
     */
    public SmpMainThread(ThreadGroup threadGroup, String threadName) throws SmpException {
        super(threadGroup, threadName);

        try {
            /**
             * The DatagramPacketSender will send packets outside
             * to the GME layer. If one layer dependent of the SMP protocol wants
             * to send a packet, it needs a reference to this object.
             */
            DatagramPacketSender datagramPacketSender = new DatagramPacketSender();
            // The sender and the queue manager are registered before any thread starts, because
            // the threads' run methods fetch them from SmpSharedData.
            SmpSharedData.setDatagramPacketSender(datagramPacketSender);
            //  Creating necessary data structures.
            sendingQueueManager = new SmpSendingQueueManager();
            SmpSharedData.setSendingQueueManager(sendingQueueManager);
            // this is the thread listening for DatagramStatus coming from GME layer
            listenOnDatagramStatus = new ListenOnDatagramStatus(threadGroup, "ListenOnDatagramStatus");
            // this is the thread listening for packets coming from a client
            listenForClientsPackets = new ListenForClientsPackets(threadGroup, "ListenForClientsPackets");
            // this is the thread in charge of stopping outstanding queues due to flow control
            queuesManager = new QueuesManager(threadGroup, "QueuesManager");

            ServerInitiatedConnection connection = new ServerInitiatedConnection();
            connection.setConnectionHandlerName("smpp");
            // If the handler is of another type, the ClassCastException becomes an SmpException
            // below.
            service = (ServerConnectionHandler) connection.getConnectionHandler();
        } catch (Throwable thr) {
            // Any construction failure is rethrown with only the cause's text.
            throw new SmpException(thr.toString());
        }
    }

    public void run() {
        // The threads are started in order. If one start fails, the later threads and the service
        // are not started. The error is logged, not rethrown.
        try {
            // thread listening for packets coming from a client
            listenForClientsPackets.start();
            // thread listening for DatagramStatus coming from GME layer
            listenOnDatagramStatus.start();
            // this is the thread in charge of stopping oustanding queues due to flow control, after certain time
            queuesManager.start();

            // A null handler is skipped, and only the listener threads run.
            if (service != null) {
                service.initialize(SmpSharedData.getProperties());
                service.start();
            }
        } catch (Throwable generic) {
            SmpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, generic);
        }
    }
}
