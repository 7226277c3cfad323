package net.rim.web.server.service.push;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.ServiceException2;
import net.rim.web.server.service.push.exception.PushNotReadyException;

/**
 * This class holds messages scheduled for later delivery and hands them
 * to the SuspendedDeliveryThread once their delivery time has come.
 */
public class DelayedDeliveryThread extends Thread
{
    /**
     * Maps delivery time to a list of PendingPush, earliest first. Guarded by this thread's
     * monitor.
     */
    private TreeMap scheduledQueue;
    private boolean stopping = false;
    private PushServiceImpl service;

    public DelayedDeliveryThread(PushServiceImpl service)
    {
        setName("DelayedDeliveryThread");

        this.service = service;
        this.scheduledQueue = new TreeMap();
    }

    /** 
     * This is the thread's main processing loop.  It waits until the earliest
     * scheduled time, or until notified when nothing is scheduled.
     */
    @Override
    public void run()
    {
        try
        {
            while (!stopping)
            {
                synchronized (this)
                {
                    long currentTime = System.currentTimeMillis();
                    Long firstKey = null;

                    try
                    {
                        // firstKey on an empty TreeMap throws rather than returning null, so the
                        // catch stands in for the empty case.
                        firstKey = (Long)scheduledQueue.firstKey();
                    }
                    catch (NoSuchElementException ex)
                    {
                        // nothing to deliver
                    }

                    if (firstKey == null)
                    {
                        wait();
                    }
                    else if (firstKey > currentTime)
                    {
                        long waitTime = firstKey - currentTime;
                        // Waits at most until the earliest time. schedule notifies, so an
                        // earlier time added meanwhile ends this wait early.
                        wait(waitTime);
                    }
                    else
                    {
                        // The whole list is removed before hand-off. If enqueue throws partway
                        // through, the pushIds not yet enqueued are only logged.
                        ArrayList messages = (ArrayList)scheduledQueue.remove(firstKey);

                        try
                        {
                            deliverBatch(messages);
                        }
                        catch (ServiceException2 ex)
                        {
                            SharedLogger.log(LogService.LEVEL_DEBUG, 
                                    SharedLogger.getResource("PUSHSERVICE_FAILED") + " DelayedDeliveryThread: " + ex.toString());
                        }
                    }
                }
            }
        }
        catch (InterruptedException ex)
        {
        }
    }

    /**
     * This method passes all of the messages in the passed ArrayList to the SuspendedDeliveryThread.
     * @param messages
     */
    private void deliverBatch(ArrayList messages) throws PushNotReadyException
    {
        SharedLogger.log(LogService.LEVEL_DEBUG, 
                SharedLogger.getResource("PUSH_PROCESSING_DELAYED_MESSAGES") + messages.size());

        SuspendedDeliveryThread suspendedThread = service.getSuspendedThread();

        // Lock order is this thread, then the suspended thread. Holding the suspended thread's
        // monitor guards its unsynchronized queue, and a single notifyAll wakes it for the whole
        // batch.
        synchronized (suspendedThread)
        {
            for (Iterator it = messages.iterator(); it.hasNext();)
            {
                PendingPush pm = (PendingPush)it.next();
                // Each message is counted here and again when SuspendedDeliveryThread delivers it.
                service.countDelivery();
                // deliverBefore becomes the suspended queue's key, and 0 is replaced there by now
                // plus the flow control timeout.
                suspendedThread.enqueue(pm.deliverBefore, pm.pushId);
            }

            suspendedThread.notifyAll();
        }
    }

    /** 
     * Sets whether this thread should stop.
     * @param stopping
     */
    public synchronized void setStopping(boolean stopping)
    {
        this.stopping = stopping;
        notifyAll();
    }

    /**
     * This method places the pushId in a schedule queue based on the deliverAfter time.
     * @param deliverAfter
     * @param deliverBefore
     * @param pushId
     */
    public synchronized void schedule(long deliverAfter, long deliverBefore, String pushId) throws PushNotReadyException
    {
        // Throws PushNotReadyException before anything is scheduled.
        service.checkQueueLimit();

        ArrayList queueBucket = (ArrayList)scheduledQueue.get(deliverAfter);

        if (queueBucket == null)
        {
            queueBucket = new ArrayList();
            scheduledQueue.put(deliverAfter, queueBucket);
        }

        queueBucket.add(new PendingPush(this,pushId,deliverBefore));
        notifyAll();
    }
}
