package net.rim.protocol.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reassembles indexed fragments in order. Index i lives in slot i % windowSize, and fragments at
 * or beyond headIndex + windowSize wait in pendingFragments.
 */
public class FragmentedInputStream extends InputStream {
  /**
   * headIndex is the fragment being read, pos is the byte offset into it, and tailIndex is the
   * first index not yet received contiguously.
   */
  int                          headIndex,
                               tailIndex,
                               pos = 0;
  byte                         fragments[][];
  boolean                      fragmentReceived[];
  Vector                       pendingFragments;
  // window size for incoming fragments
  int                          windowSize;
  // timeout in milliseconds to wait for data from remote side
  long                        timeout;
  boolean                      noMoreFragmentsFlag,
                               closed,
                               blocked;
  private FragmentListener fragmentListener;

  public FragmentedInputStream(int windowSize, long timeout) {
    this.windowSize = windowSize;
    // windowSize must be positive, since every slot lookup takes a remainder by it.
    fragments = new byte[windowSize][];
    fragmentReceived = new boolean[windowSize];
    headIndex = 0;
    tailIndex = 0;
    pos = 0;
    this.timeout = timeout;
    noMoreFragmentsFlag = false;
    closed = false;
    blocked = false;
    pendingFragments = new Vector();
  }
  
  /**
   * Allows the InputStream to notify listener when more data is needed.
   *
   * @param listener
   */
  public void setFragmentListener(FragmentListener listener) {
    fragmentListener = listener;
  }

  public synchronized int available() {
    int bytes = 0;

    // Sums whole fragments from head to tail. Example: window 4, head 2, tail 4, with slots of 100
    // and 50 bytes, gives 150.
    for (int index = headIndex;index < tailIndex;index++) {
      bytes += fragments[index % windowSize].length;
    }
    return bytes;
  }

  public synchronized int read() throws IOException {
    int data;
    
    if (closed == true) {
      throw new IOException("Input stream was closed");
    }
    if (headIndex == tailIndex) {
      // End of stream requires both the end signal and no parked fragments.
      if ((noMoreFragmentsFlag == true) && (pendingFragments.size() == 0)) {
        return -1;
      }
      // Block for more data
      try {
        // Set before waiting so that addFragment, noMoreFragments and close know to call notify().
        blocked = true;
        if (fragmentListener != null) {
          fragmentListener.needMoreData();
        }
        // Waits once, for at most timeout ms (0 means no limit), and releases the monitor so
        // addFragment can run.
        wait(timeout);
      } catch (InterruptedException ee) {
        throw new IOException(ee);
      } 
      blocked = false;
      if (closed == true) {
        throw new IOException("Stream has been closed");
      }
      // Still empty after the wait and not finished, so the wait is treated as a timeout.
      if (headIndex == tailIndex) {
        if ((noMoreFragmentsFlag == true) && (pendingFragments.size() == 0)) {
          return -1;
        }
        throw new IOException("Timed out on read");
      }
    }
    data = (int)fragments[headIndex % windowSize][pos];
    // Bytes are signed; this maps them into 0..255, e.g. -1 becomes 255.
    if (data < 0) {
      data = 256 + data;
    }
    pos++;
    // The head fragment is used up, so its slot is freed and refilled from pending. Index
    // headIndex + windowSize maps to the same slot, e.g. window 4, head 5 and index 9 both use
    // slot 1.
    if (pos >= fragments[headIndex % windowSize].length) {
      fragmentReceived[headIndex % windowSize] = false;
      // Check pendingFragments to see if anything fits headIndex + windowSize
      PendingFragment pending;

      for (Enumeration e=pendingFragments.elements() ; e.hasMoreElements();) {
        pending = (PendingFragment)e.nextElement();
        if (pending.index == headIndex + windowSize) {
          fragmentReceived[headIndex % windowSize] = true;
          fragments[headIndex % windowSize] = pending.data;
          pendingFragments.remove(pending);
          break;
        }
      }
      pos = 0;
      headIndex++;
      // advance the tail over contiguously received fragments
      int index = headIndex;
      // The scan is bounded to windowSize slots because every slot may be filled.
      while ((fragmentReceived[index % windowSize] == true) && (index < headIndex + windowSize)) {
        index++;
      }
      tailIndex = index;
    }
    return data;
  }

  public synchronized void addFragment(int index, byte newFragment[]) throws IOException {
    if (closed == true) {
      throw new IOException("Input stream was closed");
    }
    // Fragments already consumed are ignored
    if (index < headIndex) {
      return;
    }
    // Check if it is outside the window
    if (index >= headIndex + windowSize) {
      pendingFragments.add(new PendingFragment(index, newFragment));
      
      // Wake up any waiting threads if a next block is needed and
      // we have data to offer.
      if ((tailIndex > headIndex) && (blocked == true)) {
        notify();
      }
      return;
    }
    // A repeated index inside the window replaces the earlier data in its slot.
    fragments[index % windowSize] = newFragment;
    fragmentReceived[index % windowSize] = true;
    // advance the tail over contiguously received fragments
    int i = headIndex;
    while ((fragmentReceived[i % windowSize] == true) && (i < headIndex + windowSize)) {
      i++;
    }
    tailIndex = i;
    // Check if window is now full
    if (tailIndex - headIndex >= windowSize && fragmentListener != null) {
      fragmentListener.haveEnoughData();
    }
    
    // Wake up any waiting threads if a next block is needed and
    // we have data to offer.
    if ((tailIndex > headIndex) && (blocked == true)) {
      notify();
    }
  }

  public synchronized void noMoreFragments() throws IOException {
    noMoreFragmentsFlag = true;
    if (blocked == true) {
      // Wakes a blocked reader so it can return -1.
      notify();
    }
  }

  public synchronized void close() throws IOException {
    closed = true;
    if (blocked == true) {
      // Wakes a blocked reader, which then throws because the stream is closed.
      notify();
    }
  }

  public synchronized boolean isClosed() {
    return closed;
  }

  public synchronized boolean isBlocked() {
    return blocked;
  }
  
  public synchronized boolean isOverflowing() {
    return (pendingFragments.size() > 0);
  }

  private static class PendingFragment {
    int  index;
    byte data[];
    
    PendingFragment(int index, byte data[]) {
      this.index = index;
      this.data = data;
    }
  }

  /**
   * Interface used by InputStreams to notify a listener at
   * appropriate times.
   *
   */
  public interface FragmentListener {
    /**
     * Signifies that you need more data.
     */
    public void needMoreData();
    
    /**
     * Called when the last addFragment() filled the window of
     * received fragments.
     */
    public void haveEnoughData();
  }
}
