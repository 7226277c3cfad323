package net.rim.ippp.a.b.g.z.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.ippp.server.core.connection.PortWriter;
import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.session2.SessionState;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.a.b.g.z.envelope.Message;
import net.rim.ippp.a.b.g.z.envelope.RoutingMessage;
import net.rim.ippp.app.common.util.format.ByteFormat;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Acknowledges a whole datagram. The packet consists of the datagram id byte only.
 */
public class DatagramAck extends AcknowledgeablePacket {

    /**
     * A datagram ack is a single byte with a nonzero id, which is how the parser recognises it.
     */
    public void logAttributes(PaneLogAttribute attribute) {
        attribute.append(LogKeys.type, "DatagramAck");
        attribute.append(LogKeys.referenceId, this.getDatagramId());
        attribute.append(LogKeys.moreFlag, this.getAckRequested());
    }

	/** The datagram is removed from the token map and its status is reported to the associated session. */
    public void process(Message message) {
        try {
            // only a RoutingMessage is handled
            if (message instanceof RoutingMessage) {
                // look up the datagram by sender
				String sender = ByteFormat.toDottedDecimal(getPayload()).toString();
                String key = sender + ":" + getDatagramId();
                Hashtable tokens = SessionState.getTokens();
                Datagram datagram = (Datagram) tokens.get(key);
                if (datagram != null) {
                    // The datagram is marked sent before the destination check, so it stays marked
                    // even when the property is missing and the token is kept.
                    datagram.setSent(true);
                    // report the session id and status on the session's DatagramStatus pipe
                    int sessionId = datagram.getSessionId();
                    short sourceRoutingPoint = datagram.getSourcePoint();

                    // The property keyed by the source routing point names the session that
                    // receives the status.
                    String destination = SessionState.getService().getProperties().getProperty("MDP.associate.routing.point.value." + sourceRoutingPoint);

                    if (destination != null) {
                        PortWriter portInput = ((ServiceConnection) SessionState.getSessions().get(destination)).openPipe("DatagramStatus").getWriter();
                        Integer iS = new Integer(sessionId);
                        Byte k = new Byte((byte) 1);
                        // The status goes out as a pair: the session id first, then the status 1.
                        portInput.write(iS);
                        portInput.write(k);
                        // take off the token list
                        if (tokens.containsKey(key)) {
                            // The token is removed only after the status has been written. If the
                            // writes throw, it stays in the table.
                            tokens.remove(key);
                        }
                        // The handler is notified only after the token is gone.
                        SessionState.getHandler().notifyAcknowledged(sender);
                    } else {
                        StringBuffer b = new StringBuffer();
                        b.append("MDP.associate.routing.point.value.");
                        b.append(sourceRoutingPoint);
                        b.append(" is missing");
                        LogUtil.logMessage(b.toString());
                    }
                } else {
                    LogUtil.logMessage(LogUtil.format("EV_ACK_NON_EXISTING_DATAGRAM"));
                }
            } else {
                LogUtil.logMessage(LogUtil.format("EV_WRONG_ENV_TO_EXECUTE_ON"));
            }
        } catch (Throwable t) {
            LogUtil.logException(t);
        }
    }

    public int getLength() {
        return 0;
    }

    public void readBody(InputStream in) throws IOException {
    // nothing to be done
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
    // nothing else to be done
    }
}
