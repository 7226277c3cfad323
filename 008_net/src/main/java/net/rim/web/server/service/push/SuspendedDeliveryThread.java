/*
 * Holds the ids of suspended push messages, grouped by timeout in a TreeMap, and releases them in
 * ascending timeout order. addId counts each id into the service's queued total and files it under
 * its timeout. The run loop sleeps until it is notified, and it forwards a batch only when there
 * are ids and enough push connections are free. Each forwarded id is taken off the queued count,
 * and the batch goes to the message store.
 */
package net.rim.web.server.service.push;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.push.PushSender;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;
import net.rim.web.server.service.push.exception.PushServiceUnavailableException;

/**
  * This thread is used to handle messages that were suspended because one or more devices was in flow control.
  */
public class SuspendedDeliveryThread extends Thread {

  private TreeMap  <Long, ArrayList <String>> suspendedMap;
  private boolean  stopping = false;
  private PushServiceImpl pushService;
  private int count = 0;
  /**
   * Read once at class load, in milliseconds; with the property unset it is 600000, ten minutes.
   */
  private static long DEFAULT_OFFSET = RimPublicProperties.getInstance().getLongProperty("IPPP.queue.flowcontrol.timeout", 10*60*1000);
  private int getFetchSize() {
    int retVal = RimPublicProperties.getInstance().getIntProperty("push.suspended.fetchsize", 10);
    int maxSize = RimPublicProperties.getInstance().getIntProperty("push.max.connections", 1000);

    // The batch never exceeds the connection limit; for example, a fetch size of 2000 with a
    // maximum of 1000 gives 1000.
    if(retVal > maxSize) retVal = maxSize;

    return retVal;
  }

  public SuspendedDeliveryThread(PushServiceImpl ps) {
    setName("SuspendedDeliveryThread");
    pushService = ps;

    suspendedMap = new TreeMap<Long, ArrayList <String>>();
  }
  public boolean areSuspendedMessages() {
    return suspendedMap.size() > 0;
  }

  /**
    * Hands suspended message ids to the message store in batches while enough push connections are available.
    */
  public void run() {
    try {
      while (!stopping) {
        ArrayList <String> ids = null;
        synchronized (this) {
          int fetchSize = getFetchSize();
          // The full fetch size of connections must be free, not just one, or the thread waits
          // instead.
          if (areSuspendedMessages() && PushSender.availablePushConnections() >= fetchSize) {
            ids = new ArrayList <String>(fetchSize);
            Iterator it = suspendedMap.keySet().iterator();
            while (it.hasNext()) {
              long   l = ((Long)it.next()).longValue();
              ArrayList <String> listIds = (ArrayList <String>)suspendedMap.get(l);
              Iterator  itIDs = listIds.iterator();
              // Drains the earliest timeouts first; with {100:[a,b,c], 200:[d]} and a fetch size
              // of 2, it takes a and b, and [c] stays under key 100.
              while (itIDs.hasNext() && (ids.size() < fetchSize)) {
                ids.add((String)itIDs.next());
                itIDs.remove();
                count--;
              }
              if (listIds.size() == 0) {
                // Empty List
                it.remove();
              }
              if (ids.size() == fetchSize) {
                // batch is full
                break;
              }
            }
            // Runs while holding this object's lock, so calls to setStopping wait until the batch
            // has been handed off.
            try {
              processMessages(ids);
            } catch (ServiceException e) {
              SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_FAILED") + " SuspendedDeliveryThread: " + e.toString());
            }
          }
          else {
            // Released only by notify; an interrupt leaves the loop through the outer catch and
            // ends the thread.
            wait();
          }
        }
      }
    } catch (InterruptedException e) {

    }
  }
  private void processMessages(ArrayList<String> ids) throws ServiceException {
    SharedLogger.log(4, SharedLogger.getResource("PUSH_PROCESSING_SUSPENDED_MESSAGES") + ids.size());
    Iterator  it = ids.iterator();
    while (it.hasNext()) {
      it.next();
      // One decrement per id, balancing the increment made in addId.
      pushService.decrementQueued();
    }

    // Get messages from storage
    pushService.getMessageStore().processSuspendedMessages(ids);
  }
  
  public synchronized void setStopping(boolean f) {
    stopping = f;

    notify();
  }

  public void addId(long timeout, String id) throws PushServiceUnavailableException {
    pushService.incrementQueued();
    // A timeout of 0 means the id gets an absolute deadline of the current time plus
    // DEFAULT_OFFSET.
    if (timeout == 0)
      timeout = System.currentTimeMillis() + DEFAULT_OFFSET;

    // Ids with the same timeout share one list, so duplicates under one key are kept in insertion
    // order.
    ArrayList <String> listId = (ArrayList <String>)suspendedMap.get(timeout);
    if (listId == null) {
      listId = new ArrayList<String>();
      suspendedMap.put(timeout, listId);
    }
    listId.add(id);

    count++;
  }
}
