/*
 * Splits bytes written one at a time into fixed-size chunks, passes each full chunk to the
 * listener as soon as it fills, and has close pass the final partial chunk. suspend and resume let
 * another thread pause writers: a suspended write waits on this stream's monitor until resume
 * notifies it or writeTimeout elapses. Every method synchronizes on the stream, and the wait
 * releases the monitor so resume can run.
 */
package net.rim.protocol.file;

import java.io.IOException;
import java.io.OutputStream;

public class FragmentedOutputStream extends OutputStream {
        FragmentListener         fragmentListener;
        int                      fragmentSize,
                                 writeTimeout;
        /**
         * Set by a suspended write before it waits and cleared only by resume, so a write still
         * finding it true after waking has timed out rather than been resumed.
         */
        boolean                  blocked;
        byte                     buffer[];
        int                      bufferCount;
        boolean                  isClosed,
                                 suspend;

        public FragmentedOutputStream(FragmentListener fragmentListener, int fragmentSize, int writeTimeout) {
                super();
                this.fragmentListener = fragmentListener;
                this.fragmentSize = fragmentSize;
                this.writeTimeout = writeTimeout;
                blocked = false;
                suspend = false;
                buffer = new byte[fragmentSize];
                bufferCount = 0;
        }

        public synchronized void resume() {
                suspend = false;
                if (blocked == true) {
                        blocked = false;
                        notify();
                }
        }

        public synchronized void suspend() {
                suspend = true;
        }

        public synchronized void write(int value) throws IOException {
                if (suspend == true) {
                        blocked = true;
                        try {
                                // With a writeTimeout of 0, Object.wait has no time limit and
                                // waits until resume calls notify.
                                wait(writeTimeout);
                        } catch (InterruptedException ee) {
                                throw new IOException("interrupted during write");
                        }
                        if (blocked == true) {
                                throw new IOException("timeout during write operation");
                        }
                }
                // A full buffer is passed to the listener and then dropped, so a new array is
                // allocated here rather than overwriting bytes the listener still holds.
                if (buffer == null) {
                        buffer = new byte[fragmentSize];
                }
                buffer[bufferCount++] = (byte)value;
                // With fragmentSize 4, ten writes pass two 4-byte fragments here and leave two
                // bytes for close.
                if (bufferCount >= fragmentSize) {
                        fragmentListener.fragmentReceived(buffer);
                        buffer = null;
                        bufferCount = 0;
                }
        }

        public synchronized void flush() throws IOException{
        }

        public synchronized void close() throws IOException{
                isClosed = true;
                // A null buffer means the last write just passed on a full fragment, so close
                // sends nothing more.
                if (buffer != null) {
                        // Copies only the filled bytes so the last fragment has its exact length,
                        // such as 2 bytes rather than 4.
                        byte temp[] = new byte[bufferCount];
                        System.arraycopy(buffer, 0, temp, 0, bufferCount);
                        fragmentListener.fragmentReceived(temp);
                        buffer = null;
                        bufferCount = 0;
                }
        }

        public synchronized boolean isClosed() {
                return isClosed;
        }

        /**
         * Interface used by OutputStreams to notify a listener that
         * a block has been completed.
         *
         */
        public interface FragmentListener {
                /**
                 * Provide actual fragmented output.
                 * 
                 * @param data fragmented data.
                 */
                public void fragmentReceived(byte data[]);
        }
}
