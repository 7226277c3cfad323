/*
 * Consumer thread that drains ServiceQueue forever. It forwards each message of type 1 to a "GME"
 * writer obtained from the queue's Service and drops every other message. ServiceQueue.setService
 * must run before construction, because the constructor opens the writer.
 */
package net.rim.ippp.core.base.services.notification.threads;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.core.base.services.notification.ServiceQueue;
import net.rim.ippp.core.base.services.notification.message.QueuedMessage;

/**
 * QueueDispatcher thread routinely handles messages stored in the queue. On
 * each cycle it gets a message from the ServiceQueue and writes it out if it
 * is of type 1.
 */
public class QueueDispatcher extends Thread {

    private ServiceOutputFilter channel;

    /**
     * Constructor.
     * 
     * @param name
     *            of the thread
     */
    public QueueDispatcher(String name) {
        super(name);
        try {
            // Any failure while opening the writer is swallowed and leaves channel null; each
            // later write in run then throws into its catch.
            channel = new ServiceConnection(ServiceQueue.getService(), "GME")
                    .getWriter();
        } catch (Throwable t) {
        }
    }

    /**
     * Main loop for handling the queue.
     */
    @Override
    public void run() {
        while (true) {
            QueuedMessage msg = ServiceQueue.dequeue();
            // Every Throwable raised while handling one message is caught, including one from a
            // null returned after an interrupt, so the loop moves on to the next message.
            try {
                // Only messages of type 1 are forwarded.
                if (msg.getType() == 1) {
                    channel.write(msg);
                }
            } catch (Throwable t) {

            }
        }
    }
}
