/*
 * Holds push ids until their deliver-after time, then passes them to the suspended delivery
 * thread. addId files each id with its deliver-before time in a TreeMap bucket keyed by the
 * deliver-after time and increments the service's queued count. run waits on this object's monitor
 * until the earliest key is due, removes that whole bucket, and hands each entry on, decrementing
 * the queued count for each. All map access happens under this object's lock.
 */
package net.rim.web.server.service.push;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;
import net.rim.web.server.service.push.exception.PushServiceUnavailableException;

public class DelayedDeliveryThread extends Thread {
  // Map<deliverAfter, ArrayList<MapElement>>
  private TreeMap<Long, ArrayList<MapElement>> delayedMap;

  private boolean stopping = false;
  private PushServiceImpl pushService;

  private class MapElement {
    public String pushId;
    public long deliverBeforeTime;

    public MapElement(String pushId, long deliverBeforeTime) {
      this.pushId = pushId;
      this.deliverBeforeTime = deliverBeforeTime;
    }
  }

  public DelayedDeliveryThread(PushServiceImpl pushService) {
    setName("DelayedDeliveryThread");
    this.pushService = pushService;
    delayedMap = new TreeMap<Long, ArrayList<MapElement>>();
  }

  public void run() {
    try {
      while (!stopping) {
        synchronized (this) {
          long now = System.currentTimeMillis();
          Long nextTime = null;
          try {
            // firstKey throws on an empty map, which leaves nextTime null so the loop waits with
            // no timeout.
            nextTime = delayedMap.firstKey();
          } catch (NoSuchElementException e) {}
          if (nextTime == null) {
            wait();
          } else if (nextTime > now) {
            // Timed wait wakes exactly when the earliest bucket is due; e.g. key 2000 at now 1500
            // waits 500 ms and then loops to re-check.
            wait(nextTime - now);
          } else {
            try {
              // Only the single due bucket is removed per pass; later buckets are handled on later
              // loop passes.
              processMessages(delayedMap.remove(nextTime));
            } catch (ServiceException e) {
              SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_FAILED") + " DelayedDeliveryThread: " + e.toString());
            }
          }
        }
      }
    } catch (InterruptedException e) {}
  }

  private void processMessages(ArrayList<MapElement> messages) throws ServiceException {
    SharedLogger.log(4, SharedLogger.getResource("PUSH_PROCESSING_DELAYED_MESSAGES") + messages.size());
    SuspendedDeliveryThread suspendedThread = pushService.getSuspendedDeliveryThread();
    // Takes the suspended thread's lock while already holding this one, so lock order is this
    // object first, then the suspended thread.
    synchronized (suspendedThread) {
      for (MapElement element:messages) {
        pushService.decrementQueued();
        suspendedThread.addId(element.deliverBeforeTime, element.pushId);
      }
      suspendedThread.notifyAll();
    }
  }

  /**
   * notifyAll wakes run so it re-tests the stopping flag instead of sleeping on.
   */
  public synchronized void setStopping(boolean stopping) {
    this.stopping = stopping;
    notifyAll();
  }

  /*
    * Queues a pushId for delivery once deliverAfterTime has passed.
    */
  public synchronized void addId(long deliverAfterTime, long deliverBeforeTime, String pushId) throws PushServiceUnavailableException {
    pushService.incrementQueued();
    ArrayList<MapElement> messages = delayedMap.get(deliverAfterTime);
    if (messages == null) {
      messages = new ArrayList<MapElement>();
      delayedMap.put(deliverAfterTime, messages);
    }
    messages.add(new MapElement(pushId, deliverBeforeTime));
  }

}
