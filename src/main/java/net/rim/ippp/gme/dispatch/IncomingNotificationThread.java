/*
 * Reader thread for a connection's DatagramStatus pipe. It reads an Integer id and then a Byte
 * status, the order NotificationRouter.sendNotification writes them in, and passes the pair to
 * sink.onStatus.
 */
package net.rim.ippp.gme.dispatch;

import java.io.InterruptedIOException;

import net.rim.ippp.bridge.PipedInput;
import net.rim.ippp.notification.log.NotificationLog;
import net.rim.ippp.gme.message.MessageHandler;

public class IncomingNotificationThread extends Thread {
    public MessageHandler sink;
    public PipedInput queue;

    public void run() {
        boolean done = false;
        while (!this.isInterrupted()) {
            try {
                // the id arrives before its status byte
                final Object code = this.queue.read();
                final Object status = this.queue.read();
                // The casts fail if the pipe holds other types; the error is logged and the loop
                // reads again.
                this.sink.onStatus(((Byte) status).byteValue(), ((Integer) code).intValue());
            } catch (final InterruptedIOException e) {
                // Only InterruptedIOException ends the thread.
                done = true;
            } catch (final Throwable t) {
                NotificationLog.logException("IncomingNotificationsFromLowerLayer", "run", t);
            }
            if (done) {
                this.interrupt();
            }
            done = false;
        }
    }

    public IncomingNotificationThread(final ThreadGroup tg, final MessageHandler source, final PipedInput port) {
        super(tg, "GME::IncomingMessagesFromHigherLayer");
        this.sink = source;
        this.queue = port;
    }
}
