/*
 * Assembles the SMPP engine. The constructor creates the MessageSender and FlowControlQueue and
 * publishes them through SmppSessionState. It then builds the datagram-status, client-packet and
 * queue-timeout threads in the same thread group, plus an "smpp" transport lifecycle. run starts
 * these in that order and returns, so the dispatcher thread itself ends once everything is
 * started.
 */
package net.rim.ippp.proxy.core.protocol.smpp.engine;

import net.rim.ippp.smpp.SmppSessionState;
import net.rim.ippp.smpp.errors.QueueException;
import net.rim.ippp.a.b.g.ap.logging.ProxyLog;
import net.rim.ippp.a.b.g.ap.queue.FlowControlQueue;
import net.rim.ippp.proxy.core.protocol.transport.lifecycle.LifecycleFactory;
import net.rim.ippp.transport.lifecycle.base.AbstractLifecycle;

public class SmppDispatcher extends Thread {
    private FlowControlQueue sessionHandler;
    private DatagramStatusListener datagramListener;
    private QueueTimeoutMonitor queueManager;
    private AbstractLifecycle transport;
    private ClientPacketListener clientListener;

    public SmppDispatcher(ThreadGroup threadGroup, String name) throws QueueException {
        super(threadGroup, name);
        // register the message sender and the flow-control queue before the listeners are created
        try {
            MessageSender messageSender = new MessageSender();
            SmppSessionState.setHandler(messageSender);

            sessionHandler = new FlowControlQueue();
            SmppSessionState.setSink(sessionHandler);

            datagramListener = new DatagramStatusListener(threadGroup, "ListenOnDatagramStatus");

            clientListener = new ClientPacketListener(threadGroup, "ListenForClientsPackets");

            queueManager = new QueueTimeoutMonitor(threadGroup, "QueuesManager");

            // Create the SMPP transport layer
            LifecycleFactory factory = new LifecycleFactory();
            factory.setTransport("smpp");
            // run starts the transport only when this result is non-null. Any Throwable in this
            // constructor, including a QueueException from a listener, is rewrapped as a new
            // QueueException.
            transport = (AbstractLifecycle) factory.createLifecycle();
        } catch (Throwable t) {
            throw new QueueException(t.toString());
        }
    }

    @Override
    public void run() {
        try {
            // Start listening for packets from clients
            clientListener.start();

            // Start listening for status packets from GME
            datagramListener.start();

            // Start the Queue Manager
            queueManager.start();

            // Start the transport layer if it exists
            if (transport != null) {
                // Properties are passed before start, so the transport starts with the session
                // configuration. A Throwable from any start call is logged, and the components
                // after it are not started.
                transport.setConfig(SmppSessionState.getProperties());
                transport.start();
            }
        } catch (Throwable t) {
            ProxyLog.logException(1, t);
        }
    }
}
