package net.rim.shared.service;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.shared.SharedLogger;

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
      SharedLogger.log(4, "Service Lock in use");

      // An interrupt does not end the wait, and the thread's interrupt status is kept.
      lock.lock();
    }

    SharedLogger.log(4, "Service Lock taken");
  }

  public void release() {
    SharedLogger.log(4, "Service Lock released");

    // Unlocking from a thread that does not hold the lock throws IllegalMonitorStateException.
    lock.unlock();
  }
}
