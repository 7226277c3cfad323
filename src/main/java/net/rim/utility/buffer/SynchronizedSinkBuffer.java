/*
 * Forwards each write, under the lock, to a delegate given at construction or later through
 * setDelegate, then reports the byte count to an optional ValueCallback. The byte order is
 * remembered so a delegate attached later receives it. After close the delegate is dropped and
 * writes no longer reach anything: input from buffers, streams and sources is still consumed,
 * while array and single-byte writes just return. Calls that need the delegate throw
 * IllegalStateException, saying "Not initialized" before setDelegate and "Closed" afterwards.
 */
package net.rim.utility.buffer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.locks.Lock;

import net.rim.utility.executor.NoopLock;

/**
 * Provides thread-safe access to a {@link ByteSinkBuffer} by synchronizing every operation through an injected {@link Lock}.
 *
 */
public class SynchronizedSinkBuffer extends AbstractByteBuffer {
  private ByteSinkBuffer sink;
  private final Lock lock;
  private boolean closed;
  private ValueCallback callback;
  /**
   * Taken from the constructor's delegate or from setOrder; setDelegate pushes it to a delegate
   * attached later.
   */
  private ByteOrder byteOrder;

  public SynchronizedSinkBuffer() {
    this(null, NoopLock.getInstance());
  }

  public SynchronizedSinkBuffer(Lock lock) {
    this(null, lock);
  }

  public SynchronizedSinkBuffer(ByteSinkBuffer delegate) {
    this(delegate, NoopLock.getInstance());
  }

  public SynchronizedSinkBuffer(ByteSinkBuffer delegate, Lock lock) {
    if (lock == null) {
      throw new IllegalArgumentException("Lock cannot be null");
    }
    this.lock = lock;
    if(delegate!=null) {
      byteOrder = delegate.order();
      this.sink = delegate;
    }
  }

  public void setCallback(ValueCallback callback) {
    this.callback = callback;
  }

  @Override
  public void setOrder(ByteOrder byteOrder) {
    lock.lock();
    try {
      this.byteOrder = byteOrder;
      if(sink!=null) {
        sink.setOrder(byteOrder);
      }
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public ByteOrder order() {
    lock.lock();
    try {
      // Unlike remaining, which reports 0 with no delegate, order throws "Not initialized" before
      // setDelegate even if setOrder was already called.
      return requireSink().order();
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public int remaining() {
    lock.lock();
    try {
      return sink!=null ? sink.remaining() : 0;
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void writeBuffer(ByteBuffer buffer, int length) {
    lock.lock();
    try {
      // A closed sink still advances the caller's buffer past length bytes, as an open one would,
      // and throws the same underflow when too few remain.
      if (closed) {
        int position = buffer.position();
        if (position + length > buffer.limit()) {
          throw new BufferUnderflowException();
        }
        buffer.position(position + length);
      }
      else {
        requireSink().writeBuffer(buffer, length);
        // The callback gets the requested length only after the delegate returns without throwing;
        // the closed paths never notify.
        notifyCallback(length);
      }
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void write(InputStream inputStream, int length) throws IOException {
    lock.lock();
    try {
      if (closed) {
        // Closed: input is read and thrown away rather than left in the stream.
        Buffers.DISCARD_SINK.write(inputStream, length);
      }
      else {
        requireSink().write(inputStream, length);
        notifyCallback(length);
      }
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void transferFrom(ByteSource source, int length) {
    lock.lock();
    try {
      if (closed) {
        source.skip(length);
      }
      else {
        requireSink().transferFrom(source, length);
        notifyCallback(length);
      }
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void write(byte[] data, int off, int len) {
    lock.lock();
    try {
      if (closed) {
        return;
      }
      requireSink().write(data, off, len);
      notifyCallback(len);
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void writeByte(byte next) {
    lock.lock();
    try {
      if (closed) {
        return;
      }
      requireSink().writeByte(next);
      notifyCallback(1);
    }
    finally {
      lock.unlock();
    }
  }

  public void setDelegate(ByteSinkBuffer sink) {
    lock.lock();
    try {
      if (this.sink != null) {
        // A delegate can be attached once; after close it is null again, so the closed check below
        // stops re-attaching.
        throw new IllegalStateException("Already initialized");
      }

      if (closed) {
        throw new IllegalStateException("Closed");
      }
      this.sink = sink;
      if(this.byteOrder!=null) {
        this.sink.setOrder(byteOrder);
      }
    }
    finally {
      lock.unlock();
    }
  }

  public void close() {
    lock.lock();
    try {
      closed = true;
      // Clearing the delegate makes requireSink throw "Closed" and remaining report 0.
      this.sink = null;
    }
    finally {
      lock.unlock();
    }
  }

  public final Lock getLock() {
    return lock;
  }

  protected void notifyCallback(int bytesCount) {
    // setCallback takes no lock, so the field is read once into a local; the callback runs while
    // the caller still holds the lock.
    ValueCallback cb = this.callback;
    if (cb != null) {
      cb.onValue(bytesCount);
    }
  }

  protected ByteSinkBuffer requireSink() {
    ByteSinkBuffer ret = this.sink;
    if (ret == null) {
      if (closed) {
        throw new IllegalStateException("Closed");
      }
      else {
        throw new IllegalStateException("Not initialized");
      }
    }
    return ret;
  }

}
