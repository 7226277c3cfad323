/*
 * Sends statuses and datagrams to higher-layer connections. The constructor builds two tables
 * keyed like the given connections: one of output filters for datagrams, and one of writers to
 * each connection's DatagramStatus pipe for statuses. Both send methods look up the id string and
 * fall back to the SRPH entry. They drop the item silently when neither exists.
 */
package net.rim.ippp.gme.dispatch;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.ippp.bridge.PipedOutput;
import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.gme.GmeDatagram;
import net.rim.ippp.notification.log.NotificationLog;
import net.rim.ippp.gme.message.MessageConstants;

public class NotificationRouter implements MessageConstants {
    public Hashtable handlers;
    public Hashtable statusHandlers;
    public Properties settings;

    /**
     * Each connection gets a DatagramStatus pipe opened here; ThreadPair opens a pipe of the same
     * name to read from.
     */
    public NotificationRouter(final Hashtable connections, final Properties config) {
        this.handlers = new Hashtable();
        this.statusHandlers = new Hashtable();
        this.settings = config;
        final Enumeration keys = connections.keys();
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            final ServiceConnection sc = (ServiceConnection) connections.get(key);
            final ServiceOutputFilter gout = sc.getWriter();
            this.handlers.put(key, gout);
            this.statusHandlers.put(key, sc.openPipe("DatagramStatus").getWriter());
        }
    }

    /**
     * Synchronized so the id and status written by one call stay adjacent, since
     * IncomingNotificationThread reads them in pairs.
     */
    public synchronized void sendNotification(final byte status, final byte[] id, final int code) {
        try {
            final String sid = new String(id);
            PipedOutput pipe = (PipedOutput) this.statusHandlers.get(sid);
            if (pipe == null) {
                pipe = (PipedOutput) this.statusHandlers.get("SRPH");
            }
            if (pipe != null) {
                pipe.write(new Integer(code));
                pipe.write(new Byte(status));
            }
            // The key uses the signed decimal byte, so status -56 looks up GME.NOTIFICATION.-56;
            // without a tag the status is logged in binary form.
            final String tag = this.settings.getProperty("GME.NOTIFICATION." + status);
            if (tag != null) {
                NotificationLog.logStringEvent(tag, code, id);
            } else {
                NotificationLog.logBinaryEvent(status, code, id);
            }
        } catch (final Throwable t) {
            NotificationLog.logException("OutputToHigherLayers", "sendNotification", t);
        }
    }

    public void sendPacket(final String id, final GmeDatagram gdata) {
        try {
            ServiceOutputFilter gout = (ServiceOutputFilter) this.handlers.get(id);
            if (gout == null) {
                gout = (ServiceOutputFilter) this.handlers.get("SRPH");
            }
            if (gout != null) {
                gout.write(gdata);
            }
        } catch (final Throwable t) {
            NotificationLog.logException("OutputToHigherLayers", "sendPacket", t);
        }
        // This log call sits outside the try, so it runs even when no handler was found, and
        // anything it throws reaches the caller.
        NotificationLog.logReceivedWithGuid(gdata.getSourceBytes(), gdata.getDigestBytes(), gdata.getTargetBytes(), gdata.getFlags(), gdata.getKeyBytes(), gdata.isSecure(), gdata.getIvBytes().length);
    }
}
