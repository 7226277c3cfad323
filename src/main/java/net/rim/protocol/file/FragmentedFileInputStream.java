/*
 * Presents a FragmentedInputStream as a FileInputStream, so fragment-fed data can be passed
 * wherever a file stream is expected. Producers call addFragment and then noMoreFragments;
 * consumers read, which always goes through the single-byte read of the inner stream. The position
 * counter lets available report the bytes still expected overall instead of only the bytes
 * buffered now. Skip and channel access throw, since no real file stands behind the descriptor.
 */
package net.rim.protocol.file;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Class FragmentedFileInputStream contains a FragmentedInputStream, a length, and a set of methods.
 */
public class FragmentedFileInputStream extends FileInputStream {

    FragmentedInputStream stream;
    
    int length;
    int position;
    /**
     * When true, available reports the bytes still expected in the whole stream rather than the
     * bytes buffered right now.
     */
    boolean availableMeansRemaining;

    /**
     * C'tor.
     */
    public FragmentedFileInputStream(int length, int windowSize, long timeout) {
        // The superclass gets a fresh, unconnected descriptor; every read method is overridden, so
        // data always comes from the fragment stream.
        super(new FileDescriptor());
        stream = new FragmentedInputStream(windowSize, timeout);
        this.length = length;
    }

    /**
     * Set the Available Means Remaining.
     */
    public void setAvailableMeansRemaining(boolean b) {
        availableMeansRemaining = b;
    }

    /**
     * Set the Fragment listener.
     */
    public void setFragmentListener(FragmentedInputStream.FragmentListener fl) {
        stream.setFragmentListener(fl);
    }

    /**
     * Available method.
     */
    @Override
    public int available() {
        if (availableMeansRemaining) {
            // Example: length 1000 after 300 bytes read gives 700, even when only 50 bytes are
            // buffered.
            return length-position;
        } else {
            return stream.available();
        }

    }

    /**
     * Read method.
     */
    @Override
    public int read() throws IOException {
        // The counter goes up on every call, including one that returns -1 or throws.
        position++;
        return stream.read();
    }

    /**
     * Read method.
     */
    @Override
    public int read(byte[] b) throws IOException {
        return read(b,0,b.length);
    }
    
    /**
     * Read method.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int c;

        if (b == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (off > b.length) || (len < 0) ||
                   ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        // The first byte is read outside the try, so a timeout or closed stream before any data
        // arrives reaches the caller as an IOException; -1 here means end of stream.
        c = read();
        if (c == -1) {
            return -1;
        }
        b[off] = (byte)c;

        int i = 1;
        try {
            // Once at least one byte is stored, an IOException such as a read timeout just ends
            // the loop and the bytes read so far are returned. Example: len 10 with a timeout
            // after 4 bytes returns 4.
            for (; i < len ; i++) {
                c = read();
                if (c == -1) {
                    break;
                }
                b[off + i] = (byte)c;
            }
        } catch (IOException ee) {
        }
        // Counts the bytes stored into b, at least 1 on this path.
        return i;
    }

    /**
     * Skip method, not supported.
     */
    @Override
    public long skip(long n) {
        throw new RuntimeException("FragmentedFileInputStream does not support skip method");
    }

    /**
     * FileChannel method, not supported.
     */
    @Override
    public FileChannel getChannel() {
        throw new RuntimeException("FragmentedFileInputStream does not support getChannel method");
    }

    /**
     * Close the resources used by this FragmentedFileInputStream.
     */
    @Override
    protected void finalize() {
        // Marks the inner stream closed, which also wakes a reader blocked in it.
        stream.close();
    }

    /**
     * Close the resources used by this FragmentedFileInputStream.
     */
    @Override
    public void close() {
        stream.close();
    }

    /**
     * Add data fragment to this FragmentedFileInputStream.
     */
    public void addFragment(int id, byte[] data) throws IOException {
        stream.addFragment(id, data);
    }
    
    /**
     * Indicate no more fragments to the FragmentedFileInputStream.
     */
    public void noMoreFragments() {
        stream.noMoreFragments();
    }
    
    /**
     * Check is the FragmentedFileInputStream is closed.
     */
    public boolean isClosed() {
        return stream.isClosed();
    }
    
    /**
     * Check is the FragmentedFileInputStream is blocked.
     */
    public boolean isBlocked() {
        return stream.isBlocked();
    }
    
    /**
     * Check is the FragmentedFileInputStream is overflowing.
     */
    public boolean isOverflowing() {
        return stream.isOverflowing();
    }
}
