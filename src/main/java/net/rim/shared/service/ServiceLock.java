package net.rim.shared.service;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Lock used to serialize tasks run against the services.
 * 
 * 
 */
public class ServiceLock {
  private Lock lock = new ReentrantLock();

  public void acquire() {
    // tryLock is attempted first so contention is logged before the thread blocks.
    if (!lock.tryLock()) {
      SharedLogger.log(LogService.LEVEL_DEBUG, "Service Lock in use");

      // An interrupt does not end the wait, and the thread's interrupt status is kept.
      lock.lock();
    }

    SharedLogger.log(LogService.LEVEL_DEBUG, "Service Lock taken");
  }

  public void release() {
    SharedLogger.log(LogService.LEVEL_DEBUG, "Service Lock released");

    // Unlocking from a thread that does not hold the lock throws IllegalMonitorStateException.
    lock.unlock();
  }
}
