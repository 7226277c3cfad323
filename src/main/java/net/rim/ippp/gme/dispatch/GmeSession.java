/*
 * Central session between the higher and lower layers. onMessage stamps each outgoing message with
 * an id, handler, version, source and optional route. It then sends priority messages through a
 * QueueManager drained by the sender thread in run, and sends the others straight to the
 * PacketRouter. onStatus maps status bytes from below onto the DeliveryTracker or forwards them
 * upward through the NotificationRouter, and the DeliveryListener callbacks send delivery
 * notifications the same way. setRoutes must be called before traffic arrives, because notifier,
 * router and callbacks stay null until then.
 */
package net.rim.ippp.gme.dispatch;

import java.util.Arrays;
import java.util.Properties;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.ippp.gme.GmeDatagram;
import net.rim.ippp.codec2.CodecRegistry;
import net.rim.ippp.gme.delivery.DeliveryListener;
import net.rim.ippp.gme.delivery.DeliveryTracker;
import net.rim.ippp.notification.log.NotificationLog;
import net.rim.ippp.gme.message.GmeDataMessage;
import net.rim.ippp.impl.core.protocols.gme.dispatch.message.GmeMessage;
import net.rim.ippp.gme.message.MessageConstants;
import net.rim.ippp.gme.message.MessageHandler;
import net.rim.ippp.util.IdGenerator;
import net.rim.protocol.gme.implementation.GmeProtocol;

public class GmeSession implements MessageHandler, DeliveryListener, MessageConstants, Runnable {
    public PacketRouter router;
    public NotificationRouter notifier;
    /**
     * Status codes parsed from config; they are compared and sent as bytes, so a configured value
     * of 200 becomes -56.
     */
    public int deliveredType;
    public int deliveredAndHandledType;
    public int deliveredNotHandledType;
    public int handledType;
    public DeliveryTracker callbacks;
    public byte[] defaultTarget;
    public byte[] altTarget;
    public Properties properties;
    /**
     * Also the monitor the sender thread waits on in run.
     */
    private QueueManager queue;
    /**
     * Static, so shared by all sessions.
     */
    public static boolean active;
    public static boolean loadTesting;
    private static int loadTestId;

    /**
     * altTarget is set only after the delegated constructor has already started the sender thread.
     */
    public GmeSession(final ThreadGroup group, final byte[] defaultSource, final byte[] alternateSource, final Properties config) {
        this(group, defaultSource, config);
        this.altTarget = alternateSource;
    }

    /**
     * A missing property makes Integer.parseInt throw NumberFormatException. The sender thread
     * starts here, before setRoutes, but it uses router only once it takes a queued message.
     */
    public GmeSession(final ThreadGroup group, final byte[] defaultSource, final Properties config) {
        this.defaultTarget = defaultSource;
        this.properties = config;
        this.deliveredType = Integer.parseInt(config.getProperty("GME.DELIVERED"));
        this.handledType = Integer.parseInt(config.getProperty("GME.HANDLED"));
        this.deliveredAndHandledType = Integer.parseInt(config.getProperty("GME.DELIVEREDANDHANDLED"));
        this.deliveredNotHandledType = Integer.parseInt(config.getProperty("GME.DELIVEREDNOTHANDLED"));
        this.queue = new QueueManager(group);
        new Thread(group, this, "GME::SendToClientThread").start();
    }

    public void setRoutes(final NotificationRouter notes, final PacketRouter dest, final DeliveryTracker ipTable) {
        this.notifier = notes;
        this.router = dest;
        this.callbacks = ipTable;
    }

    public static boolean isActive() {
        return GmeSession.active;
    }

    /**
     * Each callback turns the destination string back into bytes, which NotificationRouter uses as
     * its lookup key.
     */
    @Override
    public void onDelivered(final int id, final String ip) {
        try {
            this.notifier.sendNotification((byte) this.deliveredType, ip.getBytes(), id);
        } catch (final Throwable t) {
            NotificationLog.logException("MessageActions", "messageDelivered", t);
        }
    }

    @Override
    public void onFailed(final int id, final String ip) {
        try {
            this.notifier.sendNotification((byte) this.deliveredAndHandledType, ip.getBytes(), id);
        } catch (final Throwable t) {
            NotificationLog.logException("MessageActions", "messageDeliveredAndHandled", t);
        }
    }

    @Override
    public void onExpired(final int id, final String ip) {
        try {
            this.notifier.sendNotification((byte) this.deliveredNotHandledType, ip.getBytes(), id);
        } catch (final Throwable t) {
            NotificationLog.logException("MessageActions", "messageDeliveredNotHandled", t);
        }
    }

    /**
     * deliveredType completes the tracked id and handledType fails it; any other status is
     * forwarded to the id's recorded destination. The comparison casts the config values to byte
     * the same way the senders do, so codes above 127 still match.
     */
    @Override
    public void onStatus(final byte status, final int id) {
        if (status == (byte) this.deliveredType) {
            this.callbacks.complete(id);
        } else if (status == (byte) this.handledType) {
            this.callbacks.fail(id);
        } else {
            final String destination = this.callbacks.getDestination(id);
            final byte[] ip = destination == null ? null : destination.getBytes();
            // Nothing is forwarded when no destination is recorded or when the destination is the
            // literal GME.
            if (ip != null && !Arrays.equals(ip, "GME".getBytes())) {
                try {
                    this.notifier.sendNotification(status, ip, id);
                } catch (final Throwable t) {
                    NotificationLog.logException("MessageActions", "passNotificationUp", t);
                }
            }
        }
        // Runs after every branch, so the queue learns of each status, tracked or not; an
        // exception from complete or fail skips it.
        this.queue.acknowledge(id);
    }

    public void passDataDown(final GmeMessage msg) {
        try {
            if (GmeSession.loadTesting) {
                LoadTestResults.inc(GmeSession.loadTestId);
            }
            // Routing errors are logged and not rethrown, so the message is not retried.
            this.router.routePacket(msg);
        } catch (final Throwable t) {
            NotificationLog.logException("MessageActions", "passDataDown", t);
        }
    }

    @Override
    public void onPacket(final byte[] origin, final GmeDatagram gdata) {
        final String s_origin = new String(origin);
        this.notifier.sendPacket(s_origin, gdata);
    }

    /**
     * A data message is transformed by the codec chosen by its lower-cased destination and tracked
     * once it has a transaction id.
     */
    @Override
    public void onMessage(final GmeMessage msg) {
        // Zero means no id yet; the new id must exist before track records it below.
        if (msg.getTransactionId() == 0) {
            msg.setTransactionId(IdGenerator.nextId());
        }
        if (msg instanceof GmeDataMessage) {
            final GmeDataMessage smsg = (GmeDataMessage) msg;
            // The codec is chosen by the lower-cased destination, but transform still receives the
            // original bytes.
            smsg.setData(CodecRegistry.getCodec(new String(msg.getDestination()).toLowerCase()).transform(msg.getDestination(), smsg.getData()));
            this.callbacks.track(msg.getTransactionId(), new String(msg.getContentId()), msg.isEncrypted());
        }
        msg.setHandler(this);
        msg.setVersion(32);
        // The label replaces the source only when defaultTarget is non-empty; otherwise the
        // default bytes are used even if a label exists.
        if (this.defaultTarget.length > 0 && msg.getLabel() != null) {
            msg.setSource(msg.getLabel().getBytes());
        } else {
            msg.setSource(this.defaultTarget);
        }
        if (this.altTarget != null) {
            msg.setRoute(this.altTarget);
        }
        // Priority messages leave on the sender thread; the others are routed on the calling
        // thread.
        if (msg.isPriority()) {
            this.queue.submit(msg);
        } else {
            this.passDataDown(msg);
        }
    }

    @Override
    public void run() {
        while (!GmeProtocol.isStopped()) {
            try {
                GmeMessage msg = null;
                synchronized (this.queue) {
                    // Waits up to 5 seconds and takes at most one ready message per wake-up;
                    // passDataDown runs after the block ends, so routing happens without holding
                    // the queue monitor.
                    this.queue.wait(5000L);
                    if (this.queue.readyCount() > 0) {
                        msg = this.queue.takeReady();
                    }
                }
                if (msg != null) {
                    this.passDataDown(msg);
                }
            } catch (final InterruptedException ex) {
            } catch (final Throwable t) {
                // An interrupt only restarts the loop; any other throwable is logged and ends the
                // thread.
                NotificationLog.logException("MessageActions", "run", t);
                return;
            }
        }
    }

    public static void setLoadTesting(final boolean abLoadTesting) {
        GmeSession.loadTesting = abLoadTesting;
    }

    public static void setActive(final boolean state) {
        GmeSession.active = state;
    }

    static {
        // Registered once per class load; every session counts against this one id.
        GmeSession.loadTestId = LoadTestResults.register("GME");
    }
}
