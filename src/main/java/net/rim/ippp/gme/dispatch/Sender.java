/*
 * Writes one message to a connection's output filter, then logs its destination, id, encoded
 * length, source and route. A failed write propagates before anything is logged, and toBytes runs
 * only for the log entry.
 */
package net.rim.ippp.gme.dispatch;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.notification.log.NotificationLog;
import net.rim.ippp.impl.core.protocols.gme.dispatch.message.GmeMessage;
import net.rim.ippp.gme.message.MessageConstants;

public class Sender implements MessageConstants {
    public ServiceOutputFilter target;

    public Sender(final ServiceConnection sc) {
        this.target = sc.getWriter();
    }

    public void send(final GmeMessage msg) throws Throwable {
        this.target.write(msg);
        NotificationLog.logSentDown(msg.getDestination(), msg.getTransactionId(), msg.toBytes().length, msg.getSource(), msg.getRoute());
    }
}
