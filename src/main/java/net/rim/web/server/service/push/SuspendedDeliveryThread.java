package net.rim.web.server.service.push;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.push.PushConnectionManager;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.ServiceException2;
import net.rim.web.server.service.push.exception.PushNotReadyException;

/**
 * This class delivers queued messages in batches whenever enough
 * push connection slots are available.
 */
public class SuspendedDeliveryThread extends Thread
{
    /**
     * Keyed by delivery time, so batches are taken earliest first, and each list keeps enqueue
     * order. Guarded by this thread's monitor; enqueue itself is not synchronized, so callers hold
     * that monitor.
     */
    private TreeMap queue;
    private boolean stopping = false;
    private PushServiceImpl service;
    /**
     * Number of queued pushIds: enqueue increments it and run decrements it.
     */
    private int count = 0;
    /**
     * Read once at class load. The default is 600000 ms, ten minutes.
     */
    private static long flowControlTimeout = 
        RimPublicProperties.getInstance().getLongProperty
            ("IPPP.queue.flowcontrol.timeout", 600000L );

    private int getFetchSize()
    {
        // Read on every pass and capped at push.max.connections. Example: fetchsize 50 with 20
        // connections gives 20.
        int count = RimPublicProperties.getInstance().getIntProperty("push.suspended.fetchsize", 10);

        int maxconns = RimPublicProperties.getInstance().getIntProperty("push.max.connections", 1000);

        // make sure fetch size never exceeds the max. # of conns
        if (count > maxconns)
            count = maxconns;

        return count;
    }

    public SuspendedDeliveryThread(PushServiceImpl service)
    {
        setName("SuspendedDeliveryThread");

        this.service = service;
        this.queue = new TreeMap();
    }

    /**
     * This method checks whether the queue has a message to deliver.
     * @return True if the queue has a message to deliver, otherwise false
     */
    public boolean hasPending()
    {
        return queue.size() > 0;
    }

    /** 
     * This is the thread's main processing loop.  It waits until notified
     * whenever there is nothing to deliver or not enough free slots.
     */
    @Override
    public void run()
    {
        try
        {
            while (!stopping)
            {
                ArrayList messages = null;

                synchronized (this)
                {
                    int fetchSize = getFetchSize();

                    // Nothing is sent until a full batch's worth of slots is free. Otherwise the
                    // thread waits for a notify, so a freed slot alone does not wake it.
                    if (hasPending() && (PushConnectionManager.getInstance().getAvailableSlots() >= fetchSize))
                    {
                        messages = new ArrayList(fetchSize);

                        for (Iterator it = queue.keySet().iterator(); it.hasNext();)
                        {
                            Long ts = (Long)it.next();
                            ArrayList plist = (ArrayList)queue.get(ts);

                            for (Iterator it2 = plist.iterator(); it2.hasNext() && messages.size() < fetchSize;)
                            {
                                messages.add(it2.next());
                                // Removed before delivery. A batch that fails is logged and not
                                // queued again.
                                it2.remove(); // don't process twice
                                count--;
                            }

                            if (plist.size() == 0)
                                it.remove();

                            // A batch may span several delivery times. A time's list is dropped
                            // only once it is empty.
                            if (messages.size() == fetchSize)
                                break;
                        }

                        try
                        {
                            // Runs while holding this monitor, so callers locking this thread to
                            // enqueue block until the batch is loaded.
                            deliverBatch(messages);
                        }
                        catch (ServiceException2 ex)
                        {
                            SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PUSHSERVICE_FAILED") + " SuspendedDeliveryThread: " + ex.toString());
                        }
                    }
                    else
                        wait();
                }
            }
        }
        catch (InterruptedException ex)
        {
        }
    }

    /**
     * This method delivers messages in the order that they were queued.
     * @param messages
     */
    private void deliverBatch(ArrayList messages) throws ServiceException2
    {
        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PUSH_PROCESSING_SUSPENDED_MESSAGES") + messages.size());

        // count each message as a delivery for flow control
        for (Iterator it = messages.iterator(); it.hasNext();)
        {
            String pri = (String)it.next(); 
            service.countDelivery();            
        }

        service.getDataAccess().loadMessages(messages);
    }

    /** 
     * Sets whether this thread is being stopped.
     * @param stopping
     */
    public synchronized void setStopping(boolean stopping)
    {
        this.stopping = stopping;
        notify();
    }

    /**
     * Queues the pushId for delivery under the given time.  A time of 0
     * is replaced by the current time plus the flow control timeout.
     * @param deliverAfter Requested delivery time
     * @param pushId Memory cache key
     */
    public void enqueue(long deliverAfter, String pushId) throws PushNotReadyException
    {
        // Throws PushNotReadyException before anything is queued.
        service.checkQueueLimit();

        // 0 means no requested time. Example: at 1,000,000 ms with the default timeout, the key
        // becomes 1,600,000.
        if ( deliverAfter == 0L )
            deliverAfter = System.currentTimeMillis() + flowControlTimeout;

        ArrayList queueBucket = (ArrayList)queue.get(deliverAfter);

        if (queueBucket == null)
        {
            queueBucket = new ArrayList();
            queue.put(deliverAfter, queueBucket);
        }

        queueBucket.add(pushId);
        count++;
    }
}
