/*
 * Throttles outgoing messages per destination and turns acknowledgements into status reports.
 * dispatch keeps one SendWindow per destination, queues the message unless the window is full, and
 * calls drain. drain sends whatever batch the window releases through the MessageSender. Before
 * each send it records the transaction id in pendingAcks. acknowledge uses that record to free the
 * window slot, drain again, and enqueue a status report on the route for the content id. init must
 * run before the other methods, and the constructor calls it.
 */
package net.rim.ippp.flowcontrol;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import net.rim.ippp.core.base.gme.messaging.transport.message.Message2;
import net.rim.ippp.mobile.data.server.relay.SrpHandler;
import net.rim.ippp.mobile.data.server.relay.logging.EventLog;
import net.rim.ippp.mobile.data.server.relay.logging.LogKeys;
import net.rim.ippp.mobile.data.server.relay.routing.MessageSender;
import net.rim.ippp.mobile.data.server.relay.routing.Route;
import net.rim.ippp.protocol.packet.StatusReportHeader;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.mobile.data.server.srp.packet.fields.IntegerField;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class FlowControl {
    /**
     * Maps a destination string to its SendWindow; entries are created on the first dispatch to
     * that destination and this class never removes them.
     */
    private HashMap sessions;
    /**
     * Maps a transaction id to "source:contentId:destination"; drain adds entries, and acknowledge
     * or a failed send removes them.
     */
    private Hashtable pendingAcks;
    /**
     * Per-destination in-flight limit, default 5; zero or less makes each window release one
     * message per drain without tracking it in flight.
     */
    private int windowSize;
    
    private MessageSender sender;   
    /**
     * Caps queued plus in-flight messages per destination; with 5 in flight and 295 queued, the
     * next message is dropped because 5 + 295 = 300.
     */
    private static int maxQueueSize = 300;

    public FlowControl() {
        init();
    }

    public void init() {
        sessions = new HashMap();
        pendingAcks = new Hashtable();
        try {
            this.windowSize = Integer.parseInt(SrpHandler.getProperties().getProperty("SRPH.queue.flowcontrol.window.size", "5"));
        }
        catch (Throwable t) {
            // Any failure reading or parsing the property falls back to the single-message mode.
            this.windowSize = -1;
        }
        this.sender = SrpHandler.getFactory();
    }

    public void acknowledge(int ack, int resultCode) {
        Integer key = new Integer(ack);
        if (pendingAcks.containsKey(key)) {
            String session = (String) pendingAcks.remove(key);
            if (session != null) {
                String contentId = null;
                String destination = null;

                session.indexOf(':');

                // entry format: source:contentId:destination
                StringTokenizer st = new StringTokenizer(session, ":");
                // The first token is the source and is skipped; the content id finds the route and
                // the destination finds the window.
                st.nextToken();
                contentId = st.nextToken();
                destination = st.nextToken();

                SendWindow sw = (SendWindow) sessions.get(destination);
                if (sw != null) {
                    // Freeing the slot first lets drain send more for this destination in the same
                    // call; with window 5, all 5 in flight and 3 queued, one acknowledgement sends
                    // 1 more.
                    sw.acknowledge(ack);
                    drain(sw);
                }
                // The report is sent whenever a route exists, even without a window, and carries a
                // status header, the transaction id and the result code in that order.
                Route r = SrpHandler.findRoute(contentId);
                if (r != null) {
                    SrpPacket statusReport = new SrpPacket();
                    statusReport.setType((byte) 1);
                    statusReport.addField(StatusReportHeader.create());
                    statusReport.addField(new IntegerField(ack));
                    statusReport.addField(new IntegerField(resultCode));
                    
                    r.enqueue(statusReport);
                }
            }
        }
    }

    public HashMap getSessions() {
        return sessions;
    }

    public void dispatch(byte[] source, Message2 message) {
        SendWindow sw = null;
        if (message != null) {
            String destination = new String(message.getDestination());
            if (destination != null) {
                if (!sessions.containsKey(destination)) {
                	if( SrpHandler.isShutdown() ) {
                		logNewSession(destination);
                	}
                	
                    sw = new SendWindow(this.windowSize);
                    synchronized (sessions) {
                        sessions.put(destination, sw);
                    }
                }
                else {
                    sw = (SendWindow) sessions.get(destination);
                }
                if (sw != null) {
                    // The drain still runs after a drop so that already queued messages keep
                    // moving.
                    if( sw.size() < maxQueueSize ) {
                        sw.enqueue(message);
                    } else {
                    	logDropped(message);
                    }
                    this.drain(sw);
                }
            }
        }
    }

    /**
     * takeBatch has already taken the batch out of the queue, so each message must either reach
     * the sender or be released in the catch block.
     */
    private void drain(SendWindow sw) {
        Message2[] toSend = null;
        int i = 0;
        try {
            toSend = sw.takeBatch();
            if (toSend != null) {
                for (i = 0; i < toSend.length; i++) {
                    if (toSend[i] == null) {
                        continue;
                    }
                    // remember where to report the ack for this transaction
                    Integer key = new Integer(toSend[i].getTransactionId());
                    String requestor = new String(toSend[i].getSource());
                    String contentId = new String(toSend[i].getContentId());
                    String destination = new String(toSend[i].getDestination());
                    pendingAcks.put(key, (requestor + ":" + contentId + ":" + destination));

                    sender.enqueue(toSend[i]);
                }
            }

        }
        catch (IOException ioex) {
            // The rest of the batch is not sent, and those messages have already left the queue;
            // their slots and pending acks are released and each is logged as dropped.
            EventLog.logException(1, ioex);
            // Starting at i includes the message whose enqueue threw; a batch of 4 failing at
            // index 2 releases messages 2 and 3 while 0 and 1 stay pending.
            for (int j = i; toSend != null && j < toSend.length; j++) {
                if (toSend[j] == null) {
                    continue;
                }
                pendingAcks.remove(new Integer(toSend[j].getTransactionId()));
                sw.acknowledge(toSend[j].getTransactionId());
                logDropped(toSend[j]);
            }
        }
    }

    private void logNewSession(String destination) {
        PaneLogAttribute attribute = new PaneLogAttribute();
        attribute.setAttribute(LogKeys.EVENT, LogKeys.NEW_SESSION);
        attribute.setAttribute(LogKeys.DESTINATION, destination);
        EventLog.logAttribute(4, attribute);
        attribute = null;
    }

    private void logDropped(Message2 message) {
        PaneLogAttribute attribute = new PaneLogAttribute();
        attribute.setAttribute(LogKeys.EVENT, LogKeys.MESSAGE_DROPPED);
        EventLog.logAttribute(4, attribute);
        attribute = null;
    }
}
