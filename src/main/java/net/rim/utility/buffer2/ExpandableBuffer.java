package net.rim.utility.buffer2;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

import org.apache.mina.common.IoBuffer;

/**
 * Single in-memory buffer channel. Reads go through the ReadView and writes through the
 * BufferWriter, and both are bound to this instance.
 */
public class ExpandableBuffer implements BufferChannel {

  IoBuffer buffer;
  int maxCapacity;
  BufferState state;

  final Lock lock;
  private final ReadView reader;
  private final BufferWriter writer;
  
  public ExpandableBuffer(int minCapacity) { 
    this(minCapacity, minCapacity);
  }

  public ExpandableBuffer(int minCapacity, int maxCapacity) {
    // The range is checked only after the minimum capacity has been allocated. With equal bounds
    // the buffer keeps a fixed size, and auto expand and shrink are turned on only when the
    // maximum exceeds the minimum.
    this.buffer = IoBuffer.allocate(minCapacity);
    this.buffer.clear();
    this.maxCapacity = maxCapacity;
    //Check if maxCapacity is less then minCapacity
    if (maxCapacity < minCapacity) {
      throw new IllegalArgumentException("Maximum capacity cannot be smaller then minimum capacity");
    } 
    else if(maxCapacity > minCapacity){
      //Allow this buffer to automatically expand and shrink
      this.buffer.setAutoExpand(true);
      this.buffer.setAutoShrink(true);
    }
    state = BufferState.WRITING;
    // The reader and writer receive this before lock is assigned, so their constructors must not
    // use the lock.
    reader = new ReadView(this);
    writer = new BufferWriter(this);
    lock = new ReentrantLock();
  }

  @Override
  public MarkableByteSource getSink() {
    return reader;
  }

  @Override
  public ByteSinkBuffer getSource() {
    return writer;
  }

  @Override
  public int getState() {
    return writer.getAvailable();
  }

  @Override
  public void close() {

  }

  @Override
  public void setPriority(int minCapacity) {
    setCapacityRange(minCapacity, minCapacity);
  }

  /**
   * Widens the capacity range of the buffer
   * @param minCapacity The minimum capacity of the buffer is raised to this value
   * @param maxCapacity The maximum capacity of the buffer is raised to this value
   */
  public void setCapacityRange(int minCapacity, int maxCapacity) {
    //Check for correct range
    if (maxCapacity < minCapacity) 
      throw new IllegalArgumentException("Invalid capacity range. " + minCapacity + " - " + maxCapacity);
    //Check for minimum capacity
    if(minCapacity > buffer.minimumCapacity())
      buffer.minimumCapacity(minCapacity);
    //Check for maximum capacity
    if(maxCapacity > this.maxCapacity)
      this.maxCapacity = maxCapacity;
      
  }
  
  /**
   * Guard for operations that are invalid once the state is DONE. It throws IllegalStateException
   * carrying that state's name.
   */
  final void checkNotDone() {
    if (state == BufferState.DONE)
      throw new IllegalStateException(BufferState.DONE.name());
  }
}
