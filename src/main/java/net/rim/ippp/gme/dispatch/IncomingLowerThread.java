/*
 * Reader thread for one lower-layer connection. It reads GmeHeader objects, logs each header of
 * type 5 or 8, and rebuilds a message from it through deliver, which sets the label and handler
 * and calls sendResponse. Headers of other types are read and dropped, and an object that is not a
 * GmeHeader fails the cast and is logged.
 */
package net.rim.ippp.gme.dispatch;

import java.io.InterruptedIOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.gme.GmeHeader;
import net.rim.ippp.notification.log.NotificationLog;
import net.rim.ippp.gme.message.GmeMessage;
import net.rim.ippp.gme.message.MessageHandler;

public class IncomingLowerThread extends Thread {
    public MessageHandler sink;
    public ServiceInputFilter queue;

    /**
     * The header's keyBytes and the given data feed GmeMessage.fromBytes; run passes the header's
     * own digestBytes as the data.
     */
    public void deliver(final GmeHeader gmeheaders, final byte[] data) throws Throwable {
        final GmeMessage msg = GmeMessage.fromBytes(gmeheaders.getKeyBytes(), data);
        msg.setLabel(gmeheaders.getLabel());
        msg.setHandler(this.sink);
        msg.sendResponse();
    }

    public void run() {
        boolean done = false;
        while (!this.isInterrupted()) {
            try {
                final GmeHeader msg = (GmeHeader) this.queue.read();
                if (msg.getType() == 5 || msg.getType() == 8) {
                    // A null key is logged with length 0.
                    if (msg.getKeyBytes() != null) {
                        NotificationLog.logReceivedFromBelow(msg.getDigestBytes(), msg.getLength(), msg.getKeyBytes().length);
                    } else {
                        NotificationLog.logReceivedFromBelow(msg.getDigestBytes(), msg.getLength(), 0);
                    }
                    this.deliver(msg, msg.getDigestBytes());
                }
            } catch (final InterruptedIOException e2) {
                done = true;
            } catch (final InterruptedException e) {
                done = true;
            } catch (final Throwable t) {
                NotificationLog.logException("IncomingMessagesFromLowerLayer", "run", t);
            }
            // Setting the interrupt flag ends the loop.
            if (done) {
                this.interrupt();
            }
            done = false;
        }
    }

    public IncomingLowerThread(final ThreadGroup tg, final MessageHandler source, final ServiceInputFilter port) {
        super(tg, "GME::IncomingMessagesFromLowerLayer" + port.getKey());
        this.sink = source;
        this.queue = port;
    }
}
