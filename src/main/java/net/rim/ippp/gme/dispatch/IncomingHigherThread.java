/*
 * Reader thread for one higher-layer connection. It blocks on the ServiceInputFilter, converts
 * each GmeDatagram into a message with deliverDatagram and hands it to sink.onMessage. Any other
 * object goes to the sink cast as a GmeMessage; an object of another type fails the cast, is
 * logged, and the loop reads on.
 */
package net.rim.ippp.gme.dispatch;

import java.io.InterruptedIOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.gme.GmeDatagram;
import net.rim.ippp.notification.log.NotificationLog;
import net.rim.ippp.gme.message.AckMessage;
import net.rim.ippp.gme.message.GmeDataMessage;
import net.rim.ippp.gme.message.GmeMessage;
import net.rim.ippp.gme.message.MessageHandler;

public class IncomingHigherThread extends Thread {
    public MessageHandler sink;
    public ServiceInputFilter queue;

    /**
     * Leaves sink and queue null, so both must be assigned before the thread starts.
     */
    public IncomingHigherThread() {
    }

    public IncomingHigherThread(final ThreadGroup tg, final MessageHandler source, final ServiceInputFilter port) {
        super(tg, "GME::IncomingMessagesFromHigherLayer" + port.getKey());
        this.sink = source;
        this.queue = port;
    }

    /**
     * A null iv marks an acknowledgement with no payload; otherwise the iv array becomes the data.
     * A flags value of 0 leaves the transaction id unset, which GmeSession.onMessage then replaces
     * with a new id.
     */
    public void deliverDatagram(final GmeDatagram data) throws Throwable {
        GmeMessage msg = null;
        if (data.getIvBytes() == null) {
            msg = new AckMessage();
        } else {
            msg = new GmeDataMessage();
            ((GmeDataMessage) msg).setData(data.getIvBytes());
        }
        msg.setHandler(this.sink);
        msg.setDestination(data.getDigestBytes());
        msg.setEncrypted(data.isSecure());
        msg.setTransactionId(data.getFlags());
        msg.setContentId(data.getKeyBytes());
        msg.setPriority(data.isFinal());
        msg.setReplayed(data.isFlagged());
        msg.setLabel(data.getLabel());
        this.sink.onMessage(msg);
    }

    public void run() {
        boolean done = false;
        while (!this.isInterrupted()) {
            try {
                final Object msg = this.queue.read();
                if (msg instanceof GmeDatagram) {
                    final GmeDatagram data = (GmeDatagram) msg;
                    // Payload length is logged as 0 for acknowledgements.
                    NotificationLog.logReceivedFromAbove(data.getSourceBytes(), data.getDigestBytes(), data.getFlags(), data.getKeyBytes(), data.isSecure(), (data.getIvBytes() == null) ? 0 : data.getIvBytes().length);
                    this.deliverDatagram(data);
                } else {
                    this.sink.onMessage((GmeMessage) msg);
                }
            } catch (final InterruptedIOException e2) {
                done = true;
            } catch (final InterruptedException e) {
                done = true;
            } catch (final Throwable t) {
                NotificationLog.logException("IncomingMessagesFromHigherLayer", "run", t);
            }
            // Setting the interrupt flag makes the while test fail and ends the thread; other
            // throwables keep it running.
            if (done) {
                this.interrupt();
            }
            done = false;
        }
    }
}
