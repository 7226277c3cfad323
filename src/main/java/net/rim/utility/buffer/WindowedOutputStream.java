/*
 * Caps how many written bytes may be unacknowledged: each write first reserves room in a window of
 * windowSize bytes, splitting large writes into chunks and blocking while the window is full.
 * acknowledge frees room and wakes blocked writers once the in-flight count falls to lowWatermark;
 * fail records an error that the next reservation turns into a closed stream and an IOException.
 * close also wakes waiters, which then throw "Closed".
 */
package net.rim.utility.buffer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Output stream that limits the number of unacknowledged bytes to a window;
 * writers block until {@link #acknowledge(int)} frees room in the window.
 */
public class WindowedOutputStream extends OutputStream {
  private final OutputStream out;
  private final int lowWatermark;
  private final int windowSize;
  /**
   * Bytes reserved by writes and not yet acknowledged; updated by compare-and-set, not under the
   * lock.
   */
  private final AtomicInteger inFlight;
  /**
   * Writers currently blocked in reserve; acknowledge signals only when this is above 0.
   */
  private final AtomicInteger waiters;
  private final Lock lock;
  private final Condition ackSignal;
  private final AtomicReference error;
  private final AtomicBoolean closed;

  /**
   * Negative, the default, means wait for an acknowledgement without limit.
   */
  private long timeoutMillis = -1;
  private boolean flushEachWrite;

  public WindowedOutputStream(final OutputStream actualStream, final int lowWatermark, final int windowSize) {
    this.out = actualStream;
    this.lowWatermark = lowWatermark;
    this.windowSize = windowSize;
    this.lock = new ReentrantLock();
    this.ackSignal = lock.newCondition();
    this.inFlight = new AtomicInteger(0);
    this.waiters = new AtomicInteger(0);
    this.closed = new AtomicBoolean(false);
    this.error = new AtomicReference();
  }

  @Override
  public void write(byte[] data, int off, int len) throws IOException {
    while (len > 0) {
      // Writes as much as the window allows: window 100 with 80 in flight writing 50 sends 20,
      // then waits for room for the other 30.
      final int count = reserve(len);
      out.write(data, off, count);
      if (flushEachWrite) {
        out.flush();
      }
      off += count;
      len -= count;
    }
  }

  @Override
  public void write(final int b) throws IOException {
    reserve(1);
    out.write(b);
    if (flushEachWrite) {
      out.flush();
    }
  }

  @Override
  public void flush() throws IOException {
    out.flush();
  }

  @Override
  public void close() throws IOException {
    // Only the first close wakes waiters and closes the wrapped stream.
    if (closed.compareAndSet(false, true)) {
      signalWaiters();
      out.close();
    }
  }

  public void acknowledge(int byteCount) {
    if (closed.get()) {
      return;
    }
    // Window 100, watermark 40, 100 in flight: acknowledging 70 leaves 30 and wakes waiters, while
    // acknowledging 50 leaves 50 and wakes none.
    int curCount = inFlight.addAndGet(-byteCount);
    if (curCount <= lowWatermark && waiters.get() > 0) {
      signalWaiters();
    }
  }

  public void fail(final Throwable e) {
    if (closed.get()) {
      return;
    }
    if (e == null) {
      throw new IllegalArgumentException();
    }
    // Only the first error is kept; a later one is ignored.
    if (error.compareAndSet(null, e)) {
      signalWaiters();
    }
  }

  public void setTimeout(final long timeout, final TimeUnit unit) {
    timeoutMillis = TimeUnit.MILLISECONDS.convert(timeout, unit);
  }

  public void setFlushEachWrite(boolean flushEachWrite) {
    this.flushEachWrite = flushEachWrite;
  }

  private final void signalWaiters() {
    lock.lock();
    try {
      ackSignal.signalAll();
    }
    finally {
      lock.unlock();
    }
  }

  // Reserves up to len bytes of the window, waiting for acknowledgements while it is full.
  private final int reserve(final int len) throws IOException {
    while (true) {
      if (closed.get()) {
        throw new IOException("Closed");
      }
      final Throwable e = (Throwable) error.get();
      if (e != null) {
        close();
        throw new IOException("ACK error", e);
      }
      final int current = this.inFlight.get();
      final int free = windowSize - current;
      if (free > 0) {
        final int count = Math.min(free, len);
        // Another writer may have moved the count since it was read; a failed compare-and-set
        // loops and tries again.
        if (inFlight.compareAndSet(current, current + count)) {
          return count;
        }
      }
      else {
        lock.lock();
        waiters.incrementAndGet();
        try {
          // waiters was raised before this re-read, so an acknowledgement after it sees a waiter,
          // and its signal, which needs the lock, comes only once await releases it; a change
          // before it is caught here.
          if (inFlight.get() != current) {
            continue;
          }
          if (timeoutMillis < 0) {
            ackSignal.await();
          }
          else {
            // The timeout covers one wait; each wake that still finds the window full starts a new
            // full wait.
            if (!ackSignal.await(this.timeoutMillis, TimeUnit.MILLISECONDS)) {
              throw new IOException("Timed out waiting for ACK");
            }
          }
          continue;
        }
        catch (InterruptedException e2) {
          throw new IOException(e2);
        }
        finally {
          // Runs on every exit, including continue, timeout and interrupt, so the waiter count
          // stays exact.
          waiters.decrementAndGet();
          lock.unlock();
        }
      }
    }
  }

}
