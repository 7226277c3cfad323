/*
 * Puts the output of several writers onto one stream in a fixed order. getOutputStream hands out
 * segments numbered in creation order, and only the segment at currentIndex writes and flushes
 * straight through. Writes to a later segment go into that segment's buffer. When the current
 * segment closes, buffered segments are copied out in order until one that is still open is
 * reached, and that one becomes the direct writer.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class MultiplexedOutputStream {
    /**
     * Index of the segment that writes through; segments below it are finished, and any write,
     * flush or close for them throws IllegalStateException.
     */
    private int currentIndex;
    private OutputStream out;
    private Vector segments;

    public MultiplexedOutputStream(OutputStream out) {
        this.out = out;
        this.currentIndex = 0;
        this.segments = new Vector();
    }

    /**
     * The new segment's index is its position in segments, so the first segment gets index 0 and
     * starts as the direct writer.
     */
    public OutputStream getOutputStream() {
        OutputStream segment = new SegmentStream(this, this.segments.size());
        this.segments.addElement(segment);
        return segment;
    }

    /**
     * A later segment must still be writable; once it has been closed, further writes throw
     * IllegalStateException.
     */
    void writeToSegment(int index, byte[] buf, int off, int len) throws IOException {
        if (index > this.currentIndex) {
            SegmentStream segment = (SegmentStream) this.segments.elementAt(index);
            if (segment.isWritable()) {
                segment.getBuffer().write(buf, off, len);
                return;
            }
            throw new IllegalStateException();
        } else if (index == this.currentIndex) {
            this.out.write(buf, off, len);
        } else {
            throw new IllegalStateException();
        }
    }

    void flushSegment(int index) throws IOException {
        if (index > this.currentIndex) {
            SegmentStream segment = (SegmentStream) this.segments.elementAt(index);
            if (segment.isWritable()) {
                segment.getBuffer().flush();
                return;
            }
            throw new IllegalStateException();
        } else if (index == this.currentIndex) {
            this.out.flush();
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Closing a later segment only clears its writable flag, which tells the drain loop its buffer
     * is complete. Closing the current segment flushes the stream, advances currentIndex and
     * reports completion before draining.
     */
    void close(int index) throws IOException {
        if (index <= this.currentIndex) {
            if (index == this.currentIndex) {
                this.out.flush();
                this.currentIndex++;
                onSegmentComplete();
                // Copy out the segments that were buffered while earlier ones were still open.
                while (this.currentIndex < this.segments.size()) {
                    SegmentStream segment = (SegmentStream) this.segments.elementAt(this.currentIndex);
                    ExposedByteArrayOutputStream buffer = segment.getBuffer();
                    buffer.flush();
                    this.out.write(buffer.getByteArray(), 0, buffer.size());
                    buffer.close();
                    segment.setBuffer(null);
                    // A segment that is still open stops the drain and becomes current; its later
                    // writes pass the index == currentIndex test and go straight to the stream.
                    if (segment.isWritable()) {
                        segment.setWritable(false);
                        return;
                    }
                    onSegmentComplete();
                    this.currentIndex++;
                }
                return;
            }
            throw new IllegalStateException();
        }
        ((SegmentStream) this.segments.elementAt(index)).setWritable(false);
    }

    /**
     * Closes the underlying stream only; the segments are left untouched.
     */
    public void close() throws IOException {
        this.out.close();
    }

    // Called each time a segment has been fully written; does nothing by default.
    public void onSegmentComplete() {
    }
}
