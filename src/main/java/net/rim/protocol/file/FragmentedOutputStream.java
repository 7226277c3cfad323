/*
 * Collects written bytes into fixed-size buffers and hands each full buffer to the listener, then
 * the partial remainder on close. suspend makes the next write wait up to the timeout for resume;
 * resume clears blocked and notifies, and a write that still finds blocked set after its wait
 * fails with a timeout.
 */
package net.rim.protocol.file;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The FragmentedOutputStream allows the setting of a fragment size, and only
 * pass data to the registered FragmentListener when this size has been
 * matched exactly. If close() is called it is the responsibility of the user
 * to determine whether or not close() was called before or after the final
 * fragment write.
 */

public class FragmentedOutputStream extends OutputStream {
    FragmentListener listener;
    int fragmentSize;
    int writeTimeout;
    boolean blocked;

    byte[] buffer;
    int count;

    boolean isClosed;
    boolean suspend;

    /**
     * The FragmentListener class receives complete fragments of the specified size for
     * output. The final fragment passed on close might not be the specified size.
     */
    public interface FragmentListener {
        public void fragmentReceived(byte[] fragment);
    }

    /**
     * The first buffer is allocated here; later ones are allocated lazily in write after each full
     * buffer is handed over.
     */
    public FragmentedOutputStream(FragmentListener l, int fs, int timeout) {
        listener = l;
        fragmentSize = fs;
        writeTimeout = timeout;

        blocked = false;
        suspend = false;

        buffer = new byte[fragmentSize];
        count = 0;
    }

    /**
     * Stop suspending writes.
     */
    synchronized public void resume() {
        suspend = false;
        if (blocked) {
            // Clearing blocked before notify lets the waiting write tell a resume apart from a
            // timeout.
            blocked = false;
            notify();
        }
    }

    /**
     * Suspend the outgoing stream.
     */
    synchronized public void suspend() {
        suspend = true;
        // don't notify, just block next write
    }

    @Override
    synchronized public void write(int b) throws IOException {
        if (suspend) {
            blocked = true;
            try {
                // A timeout of 0 waits until resume; each suspended write waits only once.
                wait(writeTimeout);
            } catch (InterruptedException ie) {
                throw new IOException("interrupted during write");
            }
            if (blocked) {
                throw new IOException("timeout during write operation");
            }
        }

        if (buffer == null) {
            buffer = new byte[fragmentSize];
        }
        buffer[count++] = (byte)b;
        if (count >= fragmentSize) {
            // The listener receives this very array, not a copy, and the stream drops it so later
            // writes fill a new one. Example: fragment size 4 and 10 bytes written give two 4-byte
            // fragments, then 2 bytes on close.
            listener.fragmentReceived(buffer);
            buffer = null;
            count = 0;
        }
    }

    @Override
    synchronized public void flush() {
    }

    /**
     * Close the stream.
     */
    @Override
    synchronized public void close() {
        isClosed = true;
        // Sends a copy trimmed to count. If the last write exactly filled a buffer, buffer is null
        // and nothing is sent; if nothing was written since construction, a zero-length fragment
        // is sent.
        if (buffer != null) {
            byte[] bufferTmp = new byte[count];
            System.arraycopy(buffer, 0, bufferTmp, 0, count);
            listener.fragmentReceived(bufferTmp);
            buffer = null;
            count = 0;
        }
    }

    /**
     * Return true if the stream is closed.
     */
    synchronized public boolean isClosed() {
        return isClosed;
    }
}
