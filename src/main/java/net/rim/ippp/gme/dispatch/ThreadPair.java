/*
 * Bundles the two reader threads for one lower-layer connection, both feeding the same sink. One
 * reads headers from the connection's reader and one reads status pairs from its DatagramStatus
 * pipe. Neither runs until start, which may be called only once.
 */
package net.rim.ippp.gme.dispatch;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.gme.message.MessageConstants;
import net.rim.ippp.gme.message.MessageHandler;

public class ThreadPair implements MessageConstants {
    public IncomingLowerThread incomingLower;
    public IncomingNotificationThread notifications;

    public void start() {
        this.incomingLower.start();
        this.notifications.start();
    }

    public ThreadPair(final ThreadGroup group, final MessageHandler sink, final ServiceConnection sc) {
        this.incomingLower = new IncomingLowerThread(group, sink, sc.getReader());
        this.notifications = new IncomingNotificationThread(group, sink, sc.openPipe("DatagramStatus").getReader());
    }
}
