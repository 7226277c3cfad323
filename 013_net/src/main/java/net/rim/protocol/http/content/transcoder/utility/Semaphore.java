/*
 * Counting semaphore on the object's monitor, where release adds a permit and wakes one waiter.
 */
package net.rim.protocol.http.content.transcoder.utility;

public final class Semaphore {
  private int permits;

  public Semaphore() {
    this(0);
  }

  public Semaphore(int initial) {
    if (initial < 0) {
      throw new IllegalArgumentException();
    }
    permits = initial;
  }

  public synchronized void release() {
    permits++;
    notify();
  }

  public synchronized void acquire() {
    // Rechecks after every wakeup and ignores interrupts, so acquire returns only after taking a
    // permit.
    while (permits <= 0) {
      try {
        wait();
      } catch (InterruptedException ignored) {}
    }
    permits--;
  }
}
