/*
 * Wraps a MarkableByteSource so each read, skip, mark and reset runs under one lock, telling an
 * optional CapacityListener how many bytes each successful read or skip consumed. The source may
 * come later through setSource, which accepts one source only, and the byte order set earlier is
 * pushed to it then. close drops the source for good: reads then throw "Closed", while skip does
 * nothing and remaining reports 0. Before a source is attached, calls that need it throw "Not
 * initialized".
 */
package net.rim.utility.buffer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.locks.Lock;

import net.rim.utility.executor.NoopLock;

public class SynchronizedSourceBuffer extends AbstractReadableBuffer {

  private MarkableByteSource source;
  private final Lock lock;
  private boolean closed;
  private CapacityListener listener;
  /**
   * Taken from the constructor's source or from setOrder, so a source attached later through
   * setOrder's value is kept in step.
   */
  private ByteOrder byteOrder;

  public SynchronizedSourceBuffer() {
    this(null, NoopLock.getInstance());
  }

  public SynchronizedSourceBuffer(MarkableByteSource source) {
    this(source, NoopLock.getInstance());
  }

  public SynchronizedSourceBuffer(Lock lock) {
    this(null, lock);
  }

  public SynchronizedSourceBuffer(MarkableByteSource source, Lock lock) {
    if (lock == null) {
      throw new IllegalArgumentException("Lock cannot be null");
    }
    this.lock = lock;
    if(source!=null) {
      this.byteOrder = source.order();
      this.source = source;
    }
  }

  public void setListener(CapacityListener listener) {
    this.listener = listener;
  }

  @Override
  public void setOrder(ByteOrder byteOrder) {
    lock.lock();
    try {
      this.byteOrder = byteOrder;
      if(this.source!=null) {
        this.source.setOrder(byteOrder);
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
      return requireSource().order();
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public MarkableByteSource mark() {
    lock.lock();
    try {
      return requireSource().mark();
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public MarkableByteSource clearMark() {
    lock.lock();
    try {
      return requireSource().clearMark();
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public MarkableByteSource reset() {
    lock.lock();
    try {
      return requireSource().reset();
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void getBuffer(ByteBuffer data, int length) {
    // A zero or negative length returns before the lock or the closed check, so it never throws,
    // even after close.
    if (length <= 0) {
      return;
    }
    lock.lock();
    try {
      // Checked before requireSource so a closed buffer reports "Closed" even where a source is
      // still set.
      checkOpen();
      requireSource().getBuffer(data, length);
      // The listener learns the length only after the source read succeeded, and runs while the
      // lock is held.
      notifyResize(length);
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void transferToStream(OutputStream outputStream, int length) throws IOException {
    if (length <= 0) {
      return;
    }
    lock.lock();
    try {
      checkOpen();
      requireSource().transferToStream(outputStream, length);
      notifyResize(length);
    }
    finally {
      lock.unlock();
    }

  }

  @Override
  public void transferTo(ByteOutput sink, int length) {
    if (length <= 0) {
      return;
    }
    lock.lock();
    try {
      checkOpen();
      requireSource().transferTo(sink, length);
      notifyResize(length);
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void readInto(byte[] dest, int off, int len) {
    if (len <= 0) {
      return;
    }
    lock.lock();
    try {
      checkOpen();
      requireSource().readInto(dest, off, len);
      notifyResize(len);
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public byte readByte() {
    lock.lock();
    try {
      checkOpen();
      byte ret = requireSource().readByte();
      notifyResize(1);
      return ret;
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void skip(int bytes) {
    if (bytes <= 0) {
      return;
    }
    lock.lock();
    try {
      // Unlike the reads, a skip after close is quietly ignored instead of throwing.
      if (closed) {
        return;
      }
      requireSource().skip(bytes);
      notifyResize(bytes);
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public int remaining() {
    lock.lock();
    try {
      // Closed reports 0, but before setSource requireSource throws "Not initialized".
      return closed ? 0 : requireSource().remaining();
    }
    finally {
      lock.unlock();
    }
  }

  public void setSource(MarkableByteSource source) {
    lock.lock();
    try {
      // The closed check comes first, so a closed buffer reports "Closed" rather than "Already
      // initialized".
      checkOpen();
      if (this.source != null) {
        throw new IllegalStateException("Already initialized");
      }
      this.source = source;
      if(this.byteOrder!=null) {
        this.source.setOrder(byteOrder);
      }
    }
    finally {
      lock.unlock();
    }
  }

  public void close() {
    final Lock ll = this.lock;
    ll.lock();
    try {
      this.closed = true;
      this.source = null;
    }
    finally {
      ll.unlock();
    }
  }

  public final Lock getLock() {
    return lock;
  }

  protected MarkableByteSource requireSource() {
    MarkableByteSource ret = this.source;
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

  private final void checkOpen() {
    if (closed) {
      throw new IllegalStateException("Closed");
    }
  }

  protected void notifyResize(int delta) {
    // setListener takes no lock, so the field is read once into a local before use.
    CapacityListener l = this.listener;
    if (l != null) {
      l.resize(delta);
    }
  }

}
