/*
 * Throttles outgoing packets separately for each device address. enqueue finds or creates that
 * address's SendWindow, adds the packet if the window is under its cap, then dispatches whatever
 * the window releases. dispatch records each sent message id against its address in sentIds.
 * acknowledge uses that record to free the slot in the right window and dispatch again. loadConfig
 * must have run first (the constructor calls it), because it creates both maps and the sender.
 */
package net.rim.ippp.a.b.g.ap.queue;

import java.io.IOException;
import java.util.HashMap;

import net.rim.ippp.proxy.core.protocol.smpp.engine.MessageSender;
import net.rim.ippp.a.b.g.ap.logging.LogKeys;
import net.rim.ippp.a.b.g.ap.logging.ProxyLog;
import net.rim.ippp.smpp.SmppSessionState;
import net.rim.ippp.a.b.g.ap.pdu.SmppPacket;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class FlowControlQueue {
    private MessageSender sender;

    /**
     * Address string to SendWindow, one window per device address.
     */
    private HashMap queues;
    /**
     * Message id (as Integer) to the address it was sent to, so acknowledgements can find their
     * window.
     */
    private HashMap sentIds;
    
    /**
     * Configured default is 5; an unparsable value such as "abc" gives -1, which makes every
     * SendWindow release one untracked packet at a time.
     */
    private int windowSize;
    /**
     * Cap on in-flight plus pending packets for one address.
     */
    private static int maxQueueSize = 300;

    public FlowControlQueue() {
        loadConfig();
    }

    public void acknowledge(int messageId) {
        Integer key = new Integer(messageId);
        // Ids not sent through dispatch are ignored. The entry is removed, so a repeated
        // acknowledgement for the same id does nothing.
        if (sentIds.containsKey(key)) {
            Object pin = sentIds.remove(key);
            if (pin != null) {
                SendWindow window = (SendWindow) queues.get(pin);
                if (window != null) {
                    window.acknowledge(messageId);
                    dispatch(window);
                }
            }
        }
    }

    public HashMap getQueues() {
        return queues;
    }
    
    /**
     * Replaces both maps, so calling it again drops all queued and in-flight state.
     */
    public void loadConfig() {
        queues = new HashMap();
        sentIds = new HashMap();

        try {
            windowSize = Integer.parseInt(SmppSessionState.getProperties().getProperty("SMP.queue.flowcontrol.window.size", "5"));
        } catch (Throwable e) {
            windowSize = -1;
        }

        sender = SmppSessionState.getHandler();
    }

    private void logQueueCreated(String pin) {
		PaneLogAttribute attribute = new PaneLogAttribute();
        attribute.append(LogKeys.event, LogKeys.createdQueue);
        attribute.append(LogKeys.devicePin, pin);
        ProxyLog.logAttribute(4, attribute);
        attribute = null;
    }

    private void logDropped(SmppPacket packet) {
		PaneLogAttribute attribute = new PaneLogAttribute();
        attribute.append(LogKeys.event, LogKeys.dropped);
        packet.appendLogAttributes(attribute);
        ProxyLog.logAttribute(4, attribute);
        attribute = null;
    }

    public void enqueue(SmppPacket packet) {
        SendWindow queue = null;
        // A null packet is ignored; a null address is accepted as a HashMap key and gets its own
        // window.
        if (packet != null) {
            String key = packet.getAddress();
            if (!queues.containsKey(key)) {
                if (SmppSessionState.isLogging())
                    logQueueCreated(key);
                queue = new SendWindow(windowSize);
                synchronized (queues) {
                    queues.put(key, queue);
                }
            } else {
                queue = (SendWindow) queues.get(key);
            }
            if (queue != null) {
                if (queue.size() < maxQueueSize) {
                    queue.enqueue(packet);
                } else {
                    // The rejected packet is only logged, yet dispatch below still runs so that
                    // packets already waiting can go out.
                    logDropped(packet);
                }
                dispatch(queue);
            }
        }
    }

    private void dispatch(SendWindow queue) {
        try {
            SmppPacket packets[] = queue.dequeueBatch();
            if (packets != null) {
                for (int i=0; i<packets.length; i++) {
                    if (packets[i] != null) {
                        // Recorded before sending so that an acknowledgement for this id can be
                        // matched to its address.
                        sentIds.put(new Integer(packets[i].getMessageId()), packets[i].getAddress());
                        sender.send(packets[i]);
                    }
                }
            }
        } catch (IOException ex) {
            // An IOException ends the loop; later packets in this batch are not sent by this call.
            ProxyLog.logException(1, ex);
        }
    }
}
