/*
 * Sends outgoing IM packets to the PacketSender, metering them through each user's
 * FlowControlQueue window, or skipping the queues entirely when improxy.senddirect is set. enqueue
 * adds a packet, creating the user's queue on first use and dropping the packet once the queue is
 * full, then flushes. flushQueue drains whatever the window allows, records each packet id against
 * its user, and sends it. acknowledgePacket frees a window slot and flushes again, so sending
 * proceeds as acknowledgements arrive.
 */
package net.rim.ippp.proxy.queue;

import java.io.IOException;
import java.util.HashMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.imsession.PacketSender;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.proxy.logging.LogAttributeKeys;
import net.rim.ippp.proxy.ConnectionManager;
import net.rim.ippp.messaging.protocol.IMPacket2;
import net.rim.protocol.im.queue.DeviceQueue;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Keeps one FlowControlQueue per user name. packetKeys maps each sent packet id to its user name
 * so that acknowledgements reach the right queue. Both maps are guarded by the queues lock.
 */
public class DeviceQueueManager {
    
    private HashMap<String, DeviceQueue> queues;
    private HashMap<Integer, String> packetKeys;
    /**
     * Read from improxy.queue.flowcontrol.window.size, default 5, and set to -1 when the value
     * cannot be parsed. With -1, each flush releases at most one packet and does not wait for
     * acknowledgements.
     */
    private int windowSize;
    private PacketSender sender;

    /**
     * Limit on a queue's size, which counts in-flight plus pending entries. A packet arriving when
     * the size is already at the limit is dropped and logged.
     */
    private static int maxQueueSize = 300;
    
    private boolean directSend;
    
    public DeviceQueueManager() {
        initialize();
    }
    
    /**
     * The id is looked up and removed while holding the lock, but the acknowledgement and flush
     * happen outside it. Ids never recorded by flushQueue are ignored, which includes every packet
     * sent directly.
     */
    public void acknowledgePacket(int packetID) {
        FlowControlQueue sendQueue = null;
        synchronized(queues) {
            String uname = packetKeys.remove(packetID);
            if (uname != null) {
                //Retrieve queue from map
                sendQueue = (FlowControlQueue) queues.get(uname);
            }
        }
        // Null when the id was unknown or the user's queue was already removed. removeQueue leaves
        // packetKeys entries in place, and such leftover ids are simply discarded here.
        if (sendQueue != null) {
            //confirm that the queue exists, then acknowledge the packet
            sendQueue.acknowledge(packetID); 
            //Cycling the queue will send any outstanding packets that may be in the queue but unsent
            flushQueue(sendQueue);
        }
    }
    
    /** Simple method to remove a key from the pending acknowledgements map
     */
    public void removeAcknowledged(int packetID) {
        synchronized(queues) {
            packetKeys.remove(packetID);
        }
    }
    
    /**
     * Returns the live map. The methods here synchronize on this same map object.
     */
    public HashMap<String, DeviceQueue> getQueues() {
        return queues;
    }
    
    /**
     * Replaces both maps, so calling it again discards every existing queue and every pending
     * acknowledgement.
     */
    public void initialize() {
        queues = new HashMap<String, DeviceQueue>();
        packetKeys = new HashMap<Integer, String>();
        
        directSend = RimPublicProperties.getInstance().getBooleanProperty("improxy.senddirect", false);
        
        try {
            windowSize =  Integer.parseInt(ConnectionManager.getProperties().getProperty("improxy.queue.flowcontrol.window.size", "5"));
        } catch (Throwable t) {
            windowSize = -1;
        }
        
        sender = ConnectionManager.getPacketSender();
    }
    
    private void logNewQueue(String pin) {
        PaneLogAttribute payload = new PaneLogAttribute();

        payload.append(LogAttributeKeys.EVENT_KEY,LogAttributeKeys.CREATED_QUEUE);
        payload.append(LogAttributeKeys.DEVICE_PIN,pin);

        ProxyLog.logAttributes(4, payload);
        payload = null;
    }

    private void logDroppedPacket(IMPacket2 packet1) {
        PaneLogAttribute payload = new PaneLogAttribute();

        payload.append(LogAttributeKeys.EVENT_KEY,LogAttributeKeys.DROPPED);
        packet1.fillLogAttributes(payload);

        ProxyLog.logAttributes(4, payload);
        payload = null;
    }

    private void logRemovedQueue(String uname) {
        PaneLogAttribute payload = new PaneLogAttribute();

        payload.append(LogAttributeKeys.EVENT_KEY,LogAttributeKeys.REMOVED_SEND_QUEUE);
        payload.append(LogAttributeKeys.DEVICE_PIN,uname);
        // Logged after the removal, so this is the number of queues remaining, not a packet count.
        payload.append(LogAttributeKeys.QUEUE_SIZE,queues.size());

        ProxyLog.logAttributes(4, payload);
        payload = null;
    }

    /**
     * Clears the user's pending and in-flight packets before removing the queue from the map. A
     * null name or an unknown user does nothing.
     */
    public void removeQueue(String uName) {
        if (uName != null) {
            synchronized(queues) {
                FlowControlQueue sendQueue = (FlowControlQueue) queues.get(uName);

                if (sendQueue != null) {
                    sendQueue.clear();
                    queues.remove(uName);

                    if (ConnectionManager.isLogEnabled()) {
                        logRemovedQueue(uName);
                    }
                }
            }
        }
    }

    public void enqueue(IMPacket2 packet1) {
        
        // Sends immediately, with no queue, window or packetKeys tracking. A null packet is passed
        // straight to the sender here, whereas the queued branch ignores it.
        if (directSend) {
            try {
                sender.sendPacket(packet1);
            } catch (IOException e) {
                ProxyLog.logException(4, e);
            }
        } else {
            FlowControlQueue sendQueue = null;

            if (packet1 != null) {
                String uname = packet1.getUserName();

                synchronized(queues) {
                    if (!queues.containsKey(uname)) {

                        if (ConnectionManager.isLogEnabled()) {
                            logNewQueue(uname);
                        }

                        // The map's values are typed as DeviceQueue, so the raw cast below is what
                        // stores a FlowControlQueue. Each read in this class casts the value back.
                        sendQueue = new FlowControlQueue(windowSize);
                        ((HashMap) queues).put(uname,sendQueue);
                    } else {
                        //Retrieve the queue from map
                        sendQueue = (FlowControlQueue) queues.get(uname);
                    }
                    // For example, with a window of 5, if 5 packets are in flight and 295 are
                    // pending, the next packet is dropped. Small packets packed into one pending
                    // entry count only once toward this limit.
                    if (sendQueue.size() < maxQueueSize) {
                        //enqueue the packet!
                        sendQueue.enqueue(packet1);
                    } else {
                        logDroppedPacket(packet1);
                    }
                }

                // Runs outside the lock, and runs even when the packet was dropped, so anything
                // the window allows still goes out.
                flushQueue(sendQueue);
            }
        }
    }
    
    /**
     * Each id is recorded in packetKeys before its packet is sent, so an acknowledgement that
     * arrives right after sending can still be matched.
     */
    private void flushQueue(FlowControlQueue sendQueue) {
        try {
            IMPacket2[] packetArray = sendQueue.drainPending();
            
            if (packetArray != null) {
                for(int i=0; i < packetArray.length; i++) {
                    // When windowing is off and nothing is pending, drainPending returns a
                    // one-element array holding null.
                    if (packetArray[i] != null) {
                        synchronized(queues) {
                            packetKeys.put(packetArray[i].getPacketId(),packetArray[i].getUserName());
                        }
                        sender.sendPacket(packetArray[i]);   
                    }
                }
            }
        } catch (IOException e) {
            ProxyLog.logException(4, e);
        }
    }
}
