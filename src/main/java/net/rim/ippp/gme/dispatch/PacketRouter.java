/*
 * Chooses the connection for each outgoing message. The connection keyed ETP gets its own Sender.
 * Each other key replaces defaultSender, so with several such keys the one enumerated last wins,
 * in Hashtable order.
 */
package net.rim.ippp.gme.dispatch;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.impl.core.protocols.gme.dispatch.message.GmeMessage;
import net.rim.ippp.gme.message.MessageConstants;

public class PacketRouter implements MessageConstants {
    private Sender defaultSender;
    private Sender etpSender;

    public PacketRouter(final Hashtable s) {
        this.defaultSender = null;
        this.etpSender = null;
        final Enumeration keys = s.keys();
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            final ServiceConnection sc = (ServiceConnection) s.get(key);
            if (key.equals("ETP")) {
                this.etpSender = new Sender(sc);
            } else {
                this.defaultSender = new Sender(sc);
            }
        }
    }

    public void routePacket(final GmeMessage msg) throws Throwable {
        // destinations containing '@' go to the ETP connection when one exists
        if (new String(msg.getDestination()).indexOf(64) != -1 && this.etpSender != null) {
            this.etpSender.send(msg);
        } else {
            // Requires at least one non-ETP connection; with none, defaultSender is null here.
            this.defaultSender.send(msg);
        }
    }
}
