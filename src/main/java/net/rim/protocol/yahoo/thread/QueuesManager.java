package net.rim.protocol.yahoo.thread;

import java.util.HashMap;
import java.util.Iterator;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.logging.YahooLogConstants;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.protocol.yahoo.queue.DeviceQueue;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.threading.GeneralThreadGroup;
import net.rim.shared.service.log.LogService;

/**
 * <p>
 * Title:<br>
 * QueuesManager
 * </p>
 * <p>
 * Description:<br>
 * This thread runs periodically to check the flow control timeout. If it has passed,
 * the device queue is removed and all its pending packets are cancelled.
 * </p>
 */
public class QueuesManager extends Thread
{

  //Used For Logging
  private PaneLogAttribute paneLogAttribute;
  /**
   * Timeout in milliseconds, measured against the age of each queue's start time.
   */
  private long             flowcontrolTimeOut;
  private long             timeToSleep;

  /**
   * Constructor for QueuesManager.
   */
  public QueuesManager()
  {
    super(new GeneralThreadGroup("QueuesManagerGroup"), "QueuesManager");
    initialize();
  }

  /**
   * Constructor for QueuesManager.
   * @param g the thread group
   * @param name the thread name
   */
  public QueuesManager(ThreadGroup g, String name)
  {
    super(g, name);
    initialize();
  }

  /**
   * initialize.
   * <p>
   * 1. It Will initialize the members.
   * </p>
   */
  private void initialize()
  {
    flowcontrolTimeOut = YahooSharedData.DEFAULT_FLOWCONTROL_TIMEOUT;
    paneLogAttribute = new PaneLogAttribute();
  }

  /**
   * logRemoved.
   * <p>
   * 1. It Will log a remove event.
   * </p>
   * @param devicePin
   */
  private void logRemoved(String devicePin)
  {
    paneLogAttribute.append(YahooLogConstants.Attribute_EVENT, YahooLogConstants.Value_RemovedQueue);
    paneLogAttribute.append(YahooLogConstants.Attribute_DEVICEPIN, devicePin);
    YahooLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
    // The attribute is shared, so it is reset to start empty for the next event.
    paneLogAttribute.reset();
  }

  /**
   * run.
   * <p>
   * 1. It Will check all devices queues.
   * 2. It Will check for timeout for every device.
   * </p>
   */
  public void run()
  {
    YahooLogger.logThreadStatus(LogService.LEVEL_DEBUG, 
                                Thread.currentThread().getName(), 
                                YahooLogConstants.Value_Started);

    /* run until the layer stops */

    /* sleep interval derived from the flow control time out, at least 50 ms */
    this.timeToSleep = flowcontrolTimeOut / 1000;

    // Sleep is one thousandth of the timeout, with a floor of 50 ms. For example, 60000 ms gives
    // 60 ms, and anything below 50000 ms gives 50 ms.
    if (this.timeToSleep < 50)
      this.timeToSleep = 50;

    DeviceQueue deviceQueue;
    // The map is fetched once. Each pass holds its monitor so that code locking the same map
    // cannot change entries mid-scan.
    HashMap devicesQueues = YahooSharedData.getSendingQueueManager().getDevicesQueues();

    while (!YahooSharedData.isLayerStopping())
    {
      try
      {
        synchronized (devicesQueues)
        {
          for (Iterator it = devicesQueues.keySet().iterator(); it.hasNext();)
          {
            Object key = it.next();
            deviceQueue = (DeviceQueue) devicesQueues.get(key);
            if (deviceQueue != null)
            {
              // A queue times out once its age reaches the timeout; equal counts as expired.
              if ((System.currentTimeMillis() - deviceQueue.getStartTime()) >= flowcontrolTimeOut)
              {
                /* take the pending packets of the timed out queue and remove the queue */
                Object[] pendingArr = deviceQueue.getAllPending();

                // Removal goes through the iterator so the ongoing scan does not throw
                // ConcurrentModificationException. Pending packets are taken first because the
                // queue is dropped here.
                it.remove();
                deviceQueue = null;

                /* cancel all packets on this queue by sending the pending packets */
                if ((pendingArr != null) && (pendingArr.length > 0))
                {

                  DatagramPacketSender de = YahooSharedData.getDatagramPacketSender();
                  YahooPacket datagramPacket;
                  for (int i = 0; i < pendingArr.length; i++)
                  {
                    // Pending entries that are not YahooPacket are skipped without logging.
                    if (pendingArr[i] instanceof YahooPacket)
                    {
                      datagramPacket = (YahooPacket) pendingArr[i];
                      de.send(datagramPacket);

                      if (YahooSharedData.isLoggingOn())
                      {
                        paneLogAttribute.append(YahooLogConstants.Attribute_EVENT, YahooLogConstants.Value_CancelledPacket);
                        // Keys are cast to String as device PINs; a non-String key would throw
                        // here.
                        paneLogAttribute.append(YahooLogConstants.Attribute_DEVICEPIN, (String) key);
                        paneLogAttribute.append(YahooLogConstants.Attribute_TAG, datagramPacket.getId());
                        YahooLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
                        paneLogAttribute.reset();
                      }
                    }
                  }
                }
                if (YahooSharedData.isLoggingOn())
                  logRemoved((String) key);
              }
            }
          }
        }
        try
        {
          // The sleep runs outside the synchronized block, so the map is not held while waiting.
          Thread.sleep(timeToSleep);
        }
        catch (InterruptedException ie)
        {
          // Restores the interrupt flag. The loop still runs until the layer reports it is
          // stopping.
          this.interrupt();
        }
      }
      catch (Throwable e)
      {
        // Any failure, Errors included, is logged and the loop continues, so one bad pass does not
        // end the thread.
        YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
      }
    }
    YahooLogger.logThreadStatus(LogService.LEVEL_DEBUG,
                                Thread.currentThread().getName(),
                                YahooLogConstants.Value_Stopped);
  }

}
