/*
 * Periodically drops idle queues from the shared registry. A queue whose last acknowledgement is
 * idleTimeoutMs old or older is removed, and its unacknowledged packets are sent back through the
 * shared PacketSender, with optional log entries for each packet and for the queue. Each scan
 * holds the lock on the registry's queues map. The registry and sender must already be registered
 * in YahooSharedData when run() starts.
 */
package net.rim.ippp.yahoo.threads;

import java.util.HashMap;
import java.util.Iterator;

import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.ippp.gateway.core.services.yahoo.logging.LogHelper;
import net.rim.ippp.gateway.core.services.yahoo.queue.WindowedQueue;
import net.rim.ippp.a.b.g.yahoo.YahooSharedData;
import net.rim.ippp.packet.BasePacket;
import net.rim.ippp.threading.LoggingThreadGroup;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 *
 * Runs periodically and removes queues from registry if they have not been active for a certain period.
 */
public class QueueExpiryThread extends Thread {

    /**
     * Copied once at construction, so later changes to idleTimeoutMs do not reach a running
     * thread.
     */
    private long expiryMillis;
    private long sleepMillis;
    /**
     * Filled, written and reset by both logging paths in run(), always on this thread.
     */
    private PaneLogAttribute log = new PaneLogAttribute();
    
    public QueueExpiryThread() {
        // The no-argument form builds its own LoggingThreadGroup.
        super(new LoggingThreadGroup("QueuesManagerGroup"), "QueuesManager");
        initTimeout();
    }

    public QueueExpiryThread(ThreadGroup group, String name) {
        super(group, name);
        initTimeout();
    }

    private void initTimeout() {
        expiryMillis = YahooSharedData.idleTimeoutMs;
    }
    
    /**
     * Appends the event and key, writes the entry, then resets so nothing carries into the next
     * entry.
     */
    private void logExpired(String key) {
        log.append(ResourceKeys.eventKey, ResourceKeys.removedQueueKey);
        log.append(ResourceKeys.devicePinKey, key);
        LogHelper.logAttribute(4, log);
        log.reset();
    }
    
    @Override
    public void run() {
        LogHelper.logTagged(4, Thread.currentThread().getName(), ResourceKeys.threadStartedKey);
                
        // Poll at a thousandth of the expiry period, but no more often than every 50 ms
        sleepMillis = expiryMillis / 1000;
        
        // An expiry of 300000 ms gives 300 ms. An expiry of 20000 ms gives 20 ms, which is raised
        // to 50.
        if(sleepMillis < 50) {
            sleepMillis = 50;
        }
        
        // Fetched once, and this same map object serves as the lock for each scan.
        HashMap queues = YahooSharedData.getRegistry().getQueues();
        
        while(!YahooSharedData.isOnline()) {
            try {               
                // Set consistency
                synchronized(queues) {
                    // Removing through it.remove() rather than queues.remove(key) keeps this
                    // iterator valid during the scan.
                    Iterator it = queues.keySet().iterator();
                    while(it.hasNext()) {                        
                        Object key = it.next();
                        
                        WindowedQueue q = (WindowedQueue) queues.get(key);
                        if (q == null) {
                            continue;
                        }

                        // With the last ack at 10000 and the current time at 15000, the gap of
                        // 5000 is below an expiry of 20000, so the queue stays.
                        if ((System.currentTimeMillis() - q.getLastAckTime()) < expiryMillis) {
                            continue;
                        }

                        // Send back cancelled
                        Object[] packets = q.drainUnacked();
                        // The queue leaves the map before its drained packets are sent back.
                        it.remove();                        
                        if (packets != null && packets.length > 0) {
                            PacketSender sender = YahooSharedData.getLookup();                        
                            for(int i=0; i<packets.length; i++) {
                                // Entries that are not BasePacket are skipped without sending or
                                // logging.
                                if(packets[i] instanceof BasePacket) {
                                    BasePacket p = (BasePacket) packets[i];
                                    // Sending happens inside the lock on the queues map. An
                                    // IOException ends the scan in the outer catch, and the next
                                    // scan starts without the sleep.
                                    sender.send(p);
                                    
                                    if(YahooSharedData.isLoggingEnabled()) {
                                        log.append(ResourceKeys.eventKey, ResourceKeys.cancelledPacketKey);
                                        log.append(ResourceKeys.devicePinKey, (String) key);
                                        log.add(ResourceKeys.tagKey, p.getPacketId());
                                        LogHelper.logAttribute(4, log);
                                        log.reset();   
                                    }
                                }
                            }
                        }                        
                        
                        if(YahooSharedData.isLoggingEnabled()) {
                            logExpired((String) key);
                        }
                    }
                }     
                
                try {
                    // Sleeps between scans with the lock released, so other users of the map can
                    // get it.
                    Thread.sleep(sleepMillis);
                } catch (InterruptedException err) {
                    interrupt();
                }
                
            } catch (Throwable err) {
                LogHelper.logException(1, err);
            }
        }
        LogHelper.logTagged(4, Thread.currentThread().getName(), ResourceKeys.threadStoppedKey);
    }
}
