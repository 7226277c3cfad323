/*
 * Applies per-destination flow control in front of a single ready queue. submit finds or creates
 * the MessageWindow for a message's destination, enqueues the message and flushes the window; each
 * released message is recorded in inFlight under its transaction ID as destination, colon, content
 * ID, and is appended to readyQueue. acknowledge looks the tag up in inFlight, frees the matching
 * window slot and flushes again. Meanwhile the background thread started by the constructor
 * removes windows idle for the timeout and puts their pending placeholders back on the ready
 * queue.
 */
package net.rim.ippp.gme.dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.notification.log.NotificationLog;
import net.rim.ippp.gme.message.GmeMessage;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.protocol.gme.implementation.GmeProtocol;

public class QueueManager implements Runnable {
    private ArrayList readyQueue;
    private HashMap sessions;
    private Hashtable inFlight;
    private int windowSize;
    /**
     * Shared by all instances: once a window holds this many queued plus pending messages, further
     * submissions to it are silently dropped.
     */
    private static int maxQueueLength = 300;
    private int timeout;

    public QueueManager(ThreadGroup group) {
        RimPublicProperties props = RimPublicProperties.getInstance();
        windowSize = props.getIntProperty("GME.queue.flowcontrol.window.size", 5);
        timeout = props.getIntProperty("GME.queue.flowcontrol.timeout", 600000);
        int minTimeout = props.getIntProperty("GME.queue.flowcontrol.timeout.min", 60000);
        int maxTimeout = props.getIntProperty("GME.queue.flowcontrol.timeout.max", 1800000);

        // An out-of-range timeout is reset to the default rather than clamped: a configured 30000
        // with a minimum of 60000 becomes 600000, not 60000.
        if ((timeout < minTimeout) || (timeout > maxTimeout))
            timeout = 600000;

        sessions = new HashMap();
        inFlight = new Hashtable();
        readyQueue = new ArrayList();

        // The thread is started last, after every field it reads has been assigned.
        new Thread(new LoggingThreadGroup(group, "QueuesManagerGroup"), this, "GME::QueuesManager").start();
    }

    public void submit(GmeMessage m) {
        MessageWindow w = null;
        if (m != null) {
            String destinationId = new String(m.getDestination());
            if (destinationId != null) {
                synchronized(sessions) {
                    if (!sessions.containsKey(destinationId)) {
                        w = new MessageWindow(windowSize);
                        sessions.put(destinationId, w);
                    } else {
                        w = (MessageWindow)sessions.get(destinationId);
                    }
                }
            }
            
            if (w != null) { 
                // The window is flushed even when the message was dropped, so a full window still
                // releases whatever its free slots allow.
                if (w.pendingCount() < maxQueueLength)
                    w.enqueue(m);

                flushWindow(w, destinationId);
            }
        }
    }

    private void flushWindow(MessageWindow w, String destinationId) {
        GmeMessage[] vals = w.takeSendable();
        if (vals != null) {
            for (int i = 0; i < vals.length; ++i) {
                if (vals[i] != null) {
                    inFlight.put(new Integer(vals[i].getTransactionId()),
                                 destinationId + ':' + new String(vals[i].getContentId()));

                    enqueueReady(vals[i]);
                }
            }
        }
    }

    public void enqueueReady(GmeMessage m) {
        synchronized(this) {
            readyQueue.add(m);
            // Wakes one thread waiting on this object's monitor; holding the lock makes the add
            // and the wake-up a single step.
            this.notify();
        }
    }

    public void acknowledge(int tag) {
        Integer key = new Integer(tag);
        if (inFlight.containsKey(key)) {
            String idPair = (String)inFlight.remove(key);
            if (idPair != null) {
                // The entry is split at the first colon, so the destination part is everything
                // before it.
                int split = idPair.indexOf(':');
                String destinationId = idPair.substring(0, split);
                String contentId = idPair.substring(split + 1);

                MessageWindow w = null;
                synchronized(sessions) {
                    w = (MessageWindow)sessions.get(destinationId);
                }
                
                if (w != null) {
                    w.acknowledge(tag);
                    flushWindow(w, destinationId);
                }
            }
        }
    }

    public int readyCount() {
        return readyQueue.size();
    }

    /**
     * Removes the oldest ready message and throws IndexOutOfBoundsException when the queue is
     * empty, so readyCount should be checked first.
     */
    public GmeMessage takeReady() {
        return (GmeMessage)readyQueue.remove(0);
    }

    /**
     * Periodically drops windows idle for at least the timeout and hands
     * their pending messages back to the ready queue.
     */
    public void run() {
        // Polls at a hundredth of the timeout but waits at least five seconds: the default 600000
        // gives 6000 ms, while 60000 would give 600 and is raised to 5000.
        int delay = timeout / 100;

        if (delay < 5000)
            delay = 5000;

        while(!GmeProtocol.isStopped()) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
            
            long now = System.currentTimeMillis();
            synchronized(sessions) {
                for (Iterator i = sessions.keySet().iterator(); i.hasNext();) {
                    Object key = i.next();
                    MessageWindow w = (MessageWindow)sessions.get(key);
                    if (w != null) {
                        // lastActivity changes only at creation and on an acknowledgement, so a
                        // window that keeps receiving messages but no acknowledgements still
                        // expires; messages still in its queue are not drained and go away with
                        // the window.
                        if ((now - w.getLastActivity()) >= timeout) {
                            Object[] vals = w.drainExpired();
                            i.remove();
                            if (vals != null) {
                                for (int j = 0; j < vals.length; ++j) {
                                    NotificationLog.logError("Packet timed out:", Integer.toString(((GmeMessage)vals[j]).getTransactionId()));
                                    enqueueReady((GmeMessage)vals[j]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
