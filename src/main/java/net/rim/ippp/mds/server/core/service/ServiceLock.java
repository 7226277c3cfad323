package net.rim.ippp.mds.server.core.service;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * ServiceLock is the mutex lock to protect a range of operation that can be
 * run once each time. It makes sure that at most one thread owns the lock
 * at a singe time. A Lock is implemented by the acquire and release method:
 * <p>  
 * lock.acquire();<br>
 * try {<br>
 *   // range of operation that can be run once each time<br>  
 * } finally {<br>
 *   lock.release();<br>
 * }<br>
 * </p>
 *
 */
public class ServiceLock {
  
  private boolean locked;
  
  public synchronized void acquire() {
    // A loop rather than a single check, because wait can return spuriously or after another
    // thread has already taken the lock.
    while (locked) {
      try {
        SharedLogger.log(LogService.LEVEL_DEBUG, "Service Lock in use");
        wait();
      } catch (InterruptedException e) {
      }
    }
    SharedLogger.log(LogService.LEVEL_DEBUG, "Service Lock taken");
    locked = true;
  }
  
  public synchronized void release() {
    SharedLogger.log(LogService.LEVEL_DEBUG, "Service Lock released");
    locked = false;
    // Wakes one waiter only, since only one thread can hold the lock at a time.
    notify();
  }
  
}
