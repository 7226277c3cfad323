/*
 * Holds push IDs until a wake-up time and then passes them to the service's egress thread.
 * schedule takes a delivery queue slot and files the push under its wake-up time in a sorted map.
 * run holds this object's lock and sleeps until the earliest key is due, then removes that key's
 * whole batch and delivers it. During delivery each push frees its slot and is suspended on the
 * egress thread with its delivery time. setStopped ends the loop, and an interrupt ends the
 * thread.
 */
package net.rim.ippp.proxy.core.server.broker.mds.push;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import net.rim.ippp.services.ServiceException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushServiceUnavailableException;
import net.rim.shared.SharedLogger;

/** This thread is responsible for scheduling submitted push messages
  * for future delivery.
  */
public class DelayedDeliveryThread extends Thread
{
    private PushServiceImpl service;
    /**
     * Maps a wake-up time in milliseconds to every push due then; pushes for the same millisecond
     * share one list, e.g. schedule(1000, 5000, "a") and schedule(1000, 6000, "b") put two
     * elements under key 1000, delivered as one batch.
     */
    private TreeMap<Long, ArrayList<MapElement>> scheduled;
    private boolean stopped = false;

    public DelayedDeliveryThread(PushServiceImpl service)
    {
        setName("DelayedDeliveryThread");
        this.service = service;
        scheduled = new TreeMap<Long, ArrayList<MapElement>>();
    }

    @Override
    public void run()
    {
        try
        {
            while(!stopped)
            {
                synchronized(this)
                {
                    long now = System.currentTimeMillis();

                    Long wakeup = null;
                    // firstKey throws on an empty map; the catch leaves wakeup null, so the thread
                    // waits with no timeout until notified, as setStopped does.
                    try { wakeup = (Long) scheduled.firstKey(); } catch(NoSuchElementException e) {}

                    if(wakeup == null)
                        wait();
                    else if(wakeup.longValue() > now)
                        wait(wakeup.longValue() - now);
                    else
                    {
                        // The batch leaves the map before delivery, so when a ServiceException is
                        // logged the removed pushes are not put back.
                        try { deliver((ArrayList) scheduled.remove(wakeup)); }
                        catch(ServiceException e)
                        {
                            SharedLogger.log(4, SharedLogger
                                    .getResource("PUSHSERVICE_FAILED")
                                    + " DelayedDeliveryThread: " + e.toString());
                        }
                    }
                }
            }
        }
        catch(InterruptedException e) {}
    }

    private void deliver(ArrayList pushes)
            throws ServiceException
    {
        SharedLogger.log(4, SharedLogger
                .getResource("PUSH_PROCESSING_DELAYED_MESSAGES")
                + pushes.size());

        // Holding the egress thread's lock while suspending every push, then calling notifyAll
        // once, lets the whole batch be added before that thread wakes to look at it.
        SuspendedDeliveryThread egressThread = service.getEgressThread();
        synchronized(egressThread)
        {
            for(Iterator i = pushes.iterator(); i.hasNext();)
            {
                MapElement element = (MapElement) i.next();
                // Frees the slot that schedule acquired for this push.
                service.releaseQueueSlot();
                egressThread.suspend(element.deliverTime, element.pushId);
            }
            egressThread.notifyAll();
        }
    }

    public synchronized void setStopped(boolean value)
    {
        // notifyAll wakes run if it is waiting, so the loop rechecks the flag at once rather than
        // at the next wake-up time.
        stopped = value;
        notifyAll();
    }

    /** Registers a push to be handed to the egress thread at wakeupTime.
      * The deliveryTime is passed on together with the push ID at that time.
      */
    public synchronized void schedule(long wakeupTime, long deliveryTime, String pushId)
            throws PushServiceUnavailableException
    {
        /* Take a delivery queue slot for this push; it is released again when
         * the push is handed to the egress thread.                             */
        service.acquireQueueSlot();

        Long wakeup = new Long(wakeupTime);
        ArrayList list = (ArrayList) scheduled.get(wakeup);

        if(list == null)
        {
            list = new ArrayList();
            scheduled.put(wakeup, list);
        }
        list.add(new MapElement(pushId, deliveryTime));
    }

    private class MapElement
    {
        public String pushId;
        public long deliverTime;

        public MapElement(String pushId, long deliverTime)
        {
            this.pushId = pushId;
            this.deliverTime = deliverTime;
        }
    }
}
