/*
 * Periodically drops the send window of any connection that has gone longer than the expiry time
 * without an acknowledgement. Windows come from the shared flow controller's map, keyed by device
 * id. For each expired one the unacknowledged packets are taken, the window removed, and each
 * NullRecordWriter among them sent through the shared message sender, with trace logging of each
 * such packet and of the removed queue.
 */
package net.rim.ippp.im.service;

import java.util.HashMap;
import java.util.Iterator;

import net.rim.ippp.im.ImContext;
import net.rim.protocol.im.logging.LogTags;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.g.w.queue.SendWindow;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.NullRecordWriter;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class QueueCleanerThread extends Thread
{
  private long expiryMs;
  private long sleepMs;
  private PaneLogAttribute logAttribute;

  public QueueCleanerThread()
  {
    // With no arguments the thread runs in its own logging thread group.
    super(new LoggingThreadGroup("QueuesManagerGroup"), "QueuesManager");
    init();
  }

  public QueueCleanerThread(ThreadGroup s, String s1)
  {
    super(s, s1);
    init();
  }

  private void init()
  {
    expiryMs  = ImContext.EXPIRY_MS;

    logAttribute = new PaneLogAttribute();
  }


  private void logExpired(String pin)
  {
    // log the event...
    logAttribute.append(LogTags.EVENT, LogTags.REMOVED_QUEUE);
    logAttribute.append(LogTags.DEVICE_PIN, pin);
    LogUtil.logAttributes(4, logAttribute);
    logAttribute.reset();
  }


  public void run()
  {

    LogUtil.logAttribute(4, Thread.currentThread().getName(), LogTags.THREAD_STARTED);

    // The scan interval is a thousandth of the expiry time, at least 50 ms: the 24-hour default
    // gives 86,400 ms.
    sleepMs = expiryMs/1000;
    if (sleepMs < 50) sleepMs = 50;

    HashMap map =  ImContext.getStatusHandler().getWindows();

    NullRecordWriter record;
    SendWindow window;
    Object connId;

    while (!ImContext.isStopped())
    {

      try
      {
        // Holding the map's lock keeps other users of the same map out during the scan and while
        // packets are sent.
        synchronized (map)
        {
          Iterator itr = map.keySet().iterator();

          while (itr.hasNext())
          {
            connId = itr.next();
            window = (SendWindow)map.get(connId);

            // remove any queues that have expired...
            if (window != null  && System.currentTimeMillis() - window.getLastAckTime()   >= expiryMs)
            {

              // take the unacknowledged packets before the window is dropped
              Object[] packets = window.takeUnacked();

              // Removing through the iterator allows deletion during the key-set walk without a
              // ConcurrentModificationException.
              itr.remove();

              NullRecordWriter nullRecord = null;

              if (packets != null && packets.length > 0)
              {
                ImMessageSender sender = ImContext.getMessageSender();

                for (int i=0; i<packets.length; i++)
                {
                  // Only NullRecordWriter packets are sent; any other objects in the window are
                  // dropped with it.
                  if (packets[i] instanceof NullRecordWriter)
                  {
                    record = (NullRecordWriter)packets[i];
                    sender.sendMessage(record);

                    if (ImContext.isTraceEnabled())
                    {
                      logAttribute.append(LogTags.EVENT, LogTags.CANCELLED_PACKET);
                      logAttribute.append(LogTags.DEVICE_PIN, (String)connId);
                      logAttribute.add(LogTags.TAG, record.getTag());
                      LogUtil.logAttributes(4, logAttribute);

                      logAttribute.reset();
                    }
                  }
                }
              }

              // log the event...
              if (ImContext.isTraceEnabled())
              {
                logExpired((String)connId);
              }
            }
          }
        }

        try
        {
          Thread.sleep(sleepMs);
        }
        catch (InterruptedException e)
        {
          // Restores the interrupt flag; the loop keeps running until the stop flag is set.
          interrupt();
        }
      }
      catch (Throwable t)
      {
        // A failure during a scan skips that pass's sleep, and the loop starts another scan at
        // once.
        LogUtil.logException(1, t);
      }

    }

    LogUtil.logAttribute(4, Thread.currentThread().getName(), LogTags.THREAD_STOPPED);
  }
}
