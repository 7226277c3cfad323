/*
 * Reassembles byte fragments that may arrive out of order, identified by sequence number, into one
 * ordered byte stream. Producers call addFragment and finally noMoreFragments; a consumer calls
 * read, which waits on this object's monitor until the fragment at head is present. Slots hold
 * fragments head to head + windowSize - 1 at index number mod windowSize, while later fragments
 * wait in a pending list. A listener, if set, is told when the reader is starved and when a full
 * window is buffered.
 */
package net.rim.protocol.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An input stream where a set of byte arrays are feeded into the stream asynchronously. The sequence
 * of fragment is used to decide the ordering so that when they are read into the stream they will be
 * in the correct order.
 * <p>
 * Fragments are held in a circular window of {@code windowSize} slots. Fragments whose sequence number lies
 * beyond the window are kept pending until the window advances far enough to take them.
 */
public class FragmentedInputStream extends InputStream {
    
    /**
     * Sequence number of the fragment being read now; every fragment below it has been consumed.
     */
    int head;
    /**
     * One past the last fragment of the unbroken run starting at head; when it equals head nothing
     * is readable yet.
     */
    int contiguousEnd;
    /**
     * Offset of the next byte inside the head fragment.
     */
    int pos;
    
    int windowSize;
    byte[][] windows;
    /**
     * Marks which slots hold data; a slot is cleared once its fragment is fully read, so it can
     * take fragment head + windowSize.
     */
    boolean[] windowReady;
    /**
     * Fragments numbered head + windowSize or higher, kept in arrival order until read moves them
     * in.
     */
    Vector pendingFragments;

    long timeout;
    
    boolean finished;
    boolean closed;
    /**
     * True only while a reader waits in read; producers notify only when it is set.
     */
    boolean blocked;
    
    /**
     * C'tor.
     */
    public FragmentedInputStream(int windowsize, long timeout) {
        pos = 0;
        
        this.windowSize = windowsize;
        this.windows = new byte[windowSize][];
        this.windowReady = new boolean[windowSize];
        this.head = 0;
        this.contiguousEnd = 0;
        this.pos = 0;
        this.timeout = timeout;
        
        this.finished = false;
        this.closed = false;
        this.blocked = false;
        
        this.pendingFragments = new Vector();
    }
    
    /** The FragmentListener.  */
    public interface FragmentListener {
        /** The data request is not currently satisfied. */
        void needMoreData();
        
        /** The data received has been buffered sufficently and flushing is recommended at an appropriate time. */
        void haveEnoughData();
    }
    
    /** The fragment listening object.  */
    private FragmentListener fragmentListener;

    /**
     * Adds a new fragment to this stream.
     *
     * @param block  Sequence number of the fragment.
     * @param buffer  The given fragment.
     * @throws IOException if the stream was closed.
     */
    public synchronized void addFragment(int block, byte[] buffer) throws IOException {
        if (closed) {
            throw new IOException("Input stream was closed");
        }
        
        // fragments already read are ignored
        if (block < head) {
            return;
        }
        
        // are we contiguous, if not store away in a fragment until tail catches up, if it ever does
        if(block >= head + windowSize) {
            // Pending fragments are not checked for duplicates, and read moves at most one of them
            // into the window per finished fragment.
            pendingFragments.add( new Fragment(this, block, buffer));
            
            // Wakes the reader only if data is already readable; an out-of-window fragment by
            // itself cannot end a wait.
            if(contiguousEnd > head && blocked == true) {
                notify();
            }
            return;
        }
        
        // A duplicate number inside the window overwrites that slot's data. Example: windowSize 4
        // puts block 6 in slot 2.
        windows[block%windowSize] = buffer;
        windowReady[block%windowSize] = true;
        
        // advance contiguous end
        int newContiguousEnd = head;
        // Scans from head until the first empty slot or a full window. Example: windowSize 4, head
        // 5, fragments 5 and 6 present and 7 missing gives contiguousEnd 7.
        while(windowReady[newContiguousEnd%windowSize] && newContiguousEnd < head + windowSize) { newContiguousEnd++; }
        this.contiguousEnd = newContiguousEnd;
        
        // notify the listener how much recv has been saved up
        if((contiguousEnd - head) >= windowSize && this.fragmentListener != null) { this.fragmentListener.haveEnoughData(); }
        
        // wake up the reader as needed
        if(contiguousEnd > head && blocked == true) {
            notify();
        }
    }

    /**
     * Indicates that no more fragments will be added.
     */
    public synchronized void noMoreFragments() {
        // Lets read return -1 once the buffered and pending fragments are exhausted instead of
        // waiting or timing out.
        finished = true;
        if (blocked) {
            notify();
        }
    }
    
    /**
     * Assigns the given listener to this stream.
     */
    public void setFragmentListener(FragmentListener fl) {
        this.fragmentListener = fl;
    }
    
    /**
     * The number of bytes that can be read (or skipped over) from this input stream immediately.
     */
    @Override
    public synchronized int available() {
        // return from head to contiguousEnd
        int sum = 0;
        for (int i=head; i<contiguousEnd; i++) {
            sum += windows[i%windowSize].length;
        }
        return sum;
    }
    
    /**
     * Close the stream.
     */
    @Override
    public synchronized void close() {
        // A waiting reader is woken, sees closed and throws; later addFragment and read calls also
        // throw.
        closed = true;
        if (blocked == true) {
            notify();
        }
        
    }
    
    /**
     * Return true is the stream is closed.
     * @return true iff close() called
     */
    public synchronized boolean isClosed() {
        return closed;
    }
    
    /**
     * Return true if the stream is blocked.
     */
    public synchronized boolean isBlocked() {
        return blocked;
    }
    
    /**
     * Return true if the stream is overflowing.
     */
    public synchronized boolean isOverflowing() {
        return pendingFragments.size() > 0;
    }

    /**
     * Reads the next byte of data from the input stream.
     *
     * @return the next byte of data, or -1 if end of stream reached
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public synchronized int read() throws IOException {
        // if no contiguous data is buffered, wait until more arrives, the stream is finished or the read times out
        if (this.closed) { throw new IOException("Input stream was closed"); }
        if (head == contiguousEnd) {
            // not closed but blocked, can't go forward
            if (finished && pendingFragments.size() == 0) {
                return -1;
            }
            else {
                try {
                    blocked = true;
                    if (this.fragmentListener != null) { this.fragmentListener.needMoreData(); }
                    // Rechecked after the listener call, which can add fragments on this thread
                    // because the monitor is reentrant. wait releases the monitor so producers and
                    // close can run; a timeout of 0 waits until notified.
                    if (head == contiguousEnd) { wait(this.timeout); }
                }
                catch (InterruptedException intex) {
                    throw new IOException(intex);
                }
                blocked = false;
                if (closed) { throw new IOException("Stream has been closed"); }
                
                // either timeout or no more data
                if (head == contiguousEnd) {
                    if(finished && pendingFragments.size() == 0) {
                        return -1;
                    }
                    else {
                        throw new IOException("Timed out on read");
                    }
                }
            }
        }
        
        // guaranteed to have at least one satisfying byte to read
        int res = windows[head%windowSize][pos];
        // Maps the signed byte into 0 to 255, for example -1 becomes 255, so only end of stream
        // yields -1.
        if (res < 0) res = 256+res;
        pos++;
        if (pos >= windows[head%windowSize].length) {
            // reached end of current window, release it and properly increment to the next window
            
            // go to the next one
            windowReady[head%windowSize] = false;
            
            // advance the next one if possible
            for (Enumeration e = pendingFragments.elements(); e.hasMoreElements();) {
                Fragment f = (Fragment)e.nextElement();
                // Freeing the head slot makes room for exactly one number, head + windowSize, the
                // only pending fragment that now maps into the window.
                if(f.index == (head + windowSize)) {
                    // this guy gets inserted
                    windowReady[head%windowSize] = true;
                    windows[head%windowSize] = f.data;
                    pendingFragments.remove(f);
                    break;
                }
            }
            
            // increment head position, etc
            pos = 0;
            head++;
            // Recomputed from the new head. Example: windowSize 4, head 5 finishes, pending
            // fragment 9 moves into slot 1 and head becomes 6; with 6, 7 and 8 present,
            // contiguousEnd becomes 10.
            int newContiguousEnd = head;
            while(windowReady[newContiguousEnd%windowSize] && newContiguousEnd < head + windowSize) { newContiguousEnd++; }
            this.contiguousEnd = newContiguousEnd;
        }
        
        // return byte read
        return res;
    }
    
}
