package net.rim.protocol.file;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Provides parts of the FileInputStream interface.
 * Doesn't provide getChannel and skip supports. Users
 * are responsible for invoking the addFragment() methods
 * to add more data.
 */

public class FragmentedFileInputStream extends FileInputStream {
  /**
   * All buffering and blocking is delegated to this stream.
   */
  FragmentedInputStream      fragmentedInput;
  /**
   * totalSize comes from the caller; bytesRead counts every call to read(), including one that
   * returns -1 or throws.
   */
  int                        totalSize,
                               bytesRead;
  boolean                    availableMeansRemaining;
    
  public FragmentedFileInputStream(int totalSize, int windowSize, long timeout) {
    // The descriptor is never read through, because every read, skip, channel and close method is
    // overridden.
    super(new FileDescriptor());
    fragmentedInput = new FragmentedInputStream(windowSize, timeout);
    this.totalSize = totalSize;
  }

  /**
   * By default, available() will return the number of bytes currently
   * buffered and ready to be read.
   * <p>
   * @param flag when true, available() will return the number of bytes
   * remaining to be read.
   */
  public void setAvailableMeansRemaining(boolean flag) {
    availableMeansRemaining = flag;
  }
  
  /**
   * Allows the InputStream to notify listener when more or less data is needed.
   *
   * @param listener
   */
  public void setFragmentListener(FragmentedInputStream.FragmentListener listener) {
    fragmentedInput.setFragmentListener(listener);
  }

  /**
   * This implementation will not block.
   */
  public int available() {
    if (availableMeansRemaining) {
      // Example: totalSize 1000 after 300 reads gives 700.
      return totalSize - bytesRead;
    }
    return fragmentedInput.available();
  }
  
  public int read() throws IOException {
    bytesRead++;
    return fragmentedInput.read();
  }

  public int read(byte b[]) throws IOException {
    return read(b, 0, b.length);
  }

  /**
   * This read(), as compared to the one in InputStream, takes
   * a best-effort philosophy. If it can read size bytes, it will.
   * If a read after the first one throws an exception, the number
   * of bytes successfully read so far is returned.
   */
  public int read(byte b[], int off, int len) throws IOException {
    // Argument checks follow the InputStream contract before any byte is consumed.
    if (b == null) {
      throw new NullPointerException();
    } else if (off < 0 || len < 0 || len > b.length - off) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return 0;
    }
    
    // The first read is outside the try, so a failure before any byte arrives propagates. -1 means
    // end of stream.
    int c = read();
    if (c == -1) {
      return -1;
    }

    int count;
    b[off] = (byte)c;
    count = 1;
    // Once at least one byte is stored, a later IOException ends the loop and the partial count is
    // returned.
    try {
      while (count < len) {
        c = read();
        if (c == -1) {
          break;
        }
        b[off + count] = (byte)c;
        count++;
      }
    } catch (IOException ee) {
    };
    return count;
  }

  /**
   * Currently this is not supported.
   *
   * @throws RuntimeException thrown if invoked
   */
  public long skip(long n) throws IOException {
    throw new RuntimeException("FragmentedFileInputStream does not support skip method");
  }

  /**
   * Currently unsupported
   *
   */
  public FileChannel getChannel() {
    throw new RuntimeException("FragmentedFileInputStream does not support getChannel method");
  }

  /**
   * Closes the fragment stream if the object is collected without close().
   */
  protected void finalize() throws IOException {
    fragmentedInput.close();
  }

  public void close() throws IOException {
    // Only the fragment stream is closed; the superclass FileInputStream is left alone.
    fragmentedInput.close();
  }

  /**
   * Add more data to the stream. Threads trying to read data
   * will be waiting and will be notified when data is added.
   *
   * @param index this is used to help sort the correct fragments
   * @param data the actual fragmented data
   *
   * @throws IOException
   */
  public void addFragment(int index, byte data[]) throws IOException {
    fragmentedInput.addFragment(index, data);
  }

  /**
   * Once a full object has been inserted into this stream, this
   * method should be called to unblock any threads still
   * waiting on input.
   *
   * @throws IOException
   */
  public void noMoreFragments() throws IOException {
    fragmentedInput.noMoreFragments();
  }

  /**
   * Check if the stream has been closed.
   *
   * @return
   */
  public boolean isClosed() {
    return fragmentedInput.isClosed();
  }

  /**
   * Check if the stream is blocked waiting on data.
   *
   * @return
   */
  public boolean isBlocked() {
    return fragmentedInput.isBlocked();
  }

  /**
   * If window is full, check if there is data currently waiting to be added.
   *
   * @return
   */
  public boolean isOverflowing() {
    return fragmentedInput.isOverflowing();
  }

}
