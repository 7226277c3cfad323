/*
 * Decodes an HTTP chunked transfer-encoded body by reading every chunk from the wrapped stream in
 * the constructor, then serving the bytes from memory. readChunks uses readChunkSize, readLine and
 * readChunkTerminator to collect each chunk as its own byte array. read, read(byte[],int,int) and
 * available then walk those arrays through fill, which moves the next chunk into buf and advances
 * chunkIndex. pos, count, buf, chunks and chunkIndex are shared cursor state. close nulls in, buf
 * and chunks, so later calls fail in ensureOpen. An instance built with the no-argument
 * constructor has a null in, so its reads and available throw the closed-stream exception.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.rim.protocol.iplayer.logging.IPLayerLogger;

/**
 * Reads a chunked-encoded body from the underlying stream completely at construction
 * and serves its data from memory. Access is not synchronized.
 */
public class ChunkedInputStream extends InputStream {
    /**
     * Read cursor into buf, the chunk currently being served; when pos reaches count, buf is used
     * up and fill must supply the next chunk.
     */
    private int pos;
    /**
     * Number of valid bytes in buf; it stays 0 until the first fill, so the first read always
     * triggers fill.
     */
    private int count;
    private byte[] buf;
    private char[] lineBuffer;
    /**
     * Decoded chunks in arrival order; fill sets each slot to null as it moves it into buf, so
     * only indices from chunkIndex on still hold data.
     */
    private byte[][] chunks;
    private int chunkIndex;
    private InputStream in;

    /**
     * The default constructor
     */
    public ChunkedInputStream() {
    }

    /**
     * Create a concrete input stream of the chunked input stream
     * @param in the InputStream
     * @throws IOException I/O exception occurred
     */
    public ChunkedInputStream(InputStream in) throws IOException {
        chunkIndex = 0;
        this.in = in;

        // The whole body is consumed here, so construction blocks until the zero-size chunk or end
        // of stream, and a bad size or missing CRLF surfaces as an IOException from the
        // constructor.
        readChunks();
    }

    /**
     * @return returns the available number of bytes in the stream without blocking
     * @throws IOException I/O exception occurred
     */
    public int available() throws IOException {
        ensureOpen();

        // Adds what is left in the current chunk to every chunk not yet moved into buf; e.g. 3
        // unread bytes in buf and remaining chunks of 10 and 5 give 18.
        int n = count - pos;

        for (int i = chunkIndex; i < chunks.length; ++i) {
            n += chunks[i].length;
        }

        return n;
    }

    /**
     * Closes the stream
     * @throws IOException I/O exception occurred
     */
    public void close() throws IOException {
        // Only the first call closes the wrapped stream; later calls see in == null and return at
        // once.
        if (in == null)
            return;

        in.close();
        in = null;
        buf = null;
        chunks = null;
    }

    /**
     * Check if stream is open
     * @throws IOException
     */
    private void ensureOpen() throws IOException {
        if (in == null)
            throw new IOException(IPLayerLogger.getResource("STREAM_CLOSED"));
    }

    /**
     * Fill the byte array
     */
    private void fill() {
        // When no chunk remains, pos and count are left unchanged, which read and readFromBuffer
        // treat as end of stream.
        if (chunks.length == 0 || chunkIndex >= chunks.length) {
            return;
        }

        // Iterate through the chunks one by one
        pos = 0;
        buf = chunks[chunkIndex];
        // Clearing the slot means the array is reachable only through buf and is no longer counted
        // by available.
        chunks[chunkIndex] = null;
        chunkIndex++;
        count = buf.length;
    }

    /**
     * Read the data and chunks into the ArrayList 'ary'
     * @throws IOException I/O exception occurred
     */
    private void readChunks() throws IOException {
        ArrayList ary = new ArrayList();
        int cnt;

        // Read the data and chunks into the ArrayList 'ary' until cnt == 0
        for (;;) {
            // The loop also ends when readChunkSize returns 0 because the stream ended with no
            // size line.
            cnt = readChunkSize();

            if (cnt == 0)
                break;

            // Grow with the bytes actually received rather than the announced size
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // Reads through a buffer of at most 4096 bytes, so memory grows only as data arrives;
            // a size of 1a (26) uses a 26-byte piece.
            byte[] piece = new byte[Math.min(cnt, 4096)];
            int remaining = cnt;

            while (remaining > 0) {
                int n = in.read(piece, 0, Math.min(remaining, piece.length));

                // End of stream inside a chunk is an EOFException rather than a short chunk.
                if (n < 0)
                    throw new EOFException();
                data.write(piece, 0, n);
                remaining -= n;
            }

            // Each chunk's data must be followed by CR LF before the next size line is read.
            readChunkTerminator();
            ary.add(data.toByteArray());
        }

        // If the first size line is 0, chunks is empty and the first read returns -1.
        chunks = new byte[ary.size()][];
        ary.toArray(chunks);
    }

    /**
     * @return returns the next byte or -1 at the end of stream
     * @throws IOException
     */
    public int read() throws IOException {
        ensureOpen();

        if (pos >= count) {
            fill();

            if (pos >= count)
                return -1;
        }

        // Masking to 0..255 returns byte 0xFF as 255 rather than -1, which would signal end of
        // stream.
        return (buf[pos++] & 255);
    }

    /**
     * Reads bytes from the stream
     * @param b the byte array
     * @param off offset position
     * @param len amount of bytes
     * @return returns the number of bytes read or -1 at the end of stream
     * @throws IOException I/O exception occurred
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
        ensureOpen();

        // The sum checks also catch int overflow: off 10 with len Integer.MAX_VALUE wraps
        // negative.
        if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) > b.length) || ((off + len) < 0))
            throw new IndexOutOfBoundsException();

        if (len == 0)
            return 0;

        // Returns at most the rest of the current chunk, so one call never spans two chunks and
        // may return fewer than len bytes.
        return (readFromBuffer(b, off, len));
    }

    /**
     * Read from byte array
     * @param b the byte array
     * @param off offset position
     * @param len amount of bytes
     * @return returns the number of bytes read or -1 at the end of stream
     */
    private int readFromBuffer(byte[] b, int off, int len) {
        int avail = count - pos;

        if (avail <= 0) {
            fill();
            avail = count - pos;

            if (avail <= 0)
                return -1;
        }

        // Copies the smaller of what the chunk holds and what was asked for; e.g. 5 left and len 8
        // gives 5.
        int cnt = (avail < len) ? avail : len;

        System.arraycopy(buf, pos, b, off, cnt);
        pos += cnt;
        return cnt;
    }

    /**
     * @return returns the size of the chunk being read currently
     * @throws IOException I/O exception occurred
     */
    private int readChunkSize() throws IOException {
        int result = -1;

        try {
            String s = readLine();

            if (s == null) {
                result = 0; // Done with reading
            } else {
                // Chunk extensions after ';' are dropped; "1a;name=x" parses as 26.
                int semi = s.indexOf(';');

                if (semi != -1) {
                    s = s.substring(0, semi);
                }

                // A blank or non-hex size line fails parseInt and is reported as a bogus size.
                result = Integer.parseInt(s.trim(), 16);
            }
        } catch (NumberFormatException ex) {
            throw new IOException(IPLayerLogger.getResource("BOGUS_SIZE"));
        }

        return result;
    }

    /**
     * Check if there is a chunk terminator found
     * @throws IOException I/O exception occurred
     */
    private void readChunkTerminator() throws IOException {
        // Exactly two bytes are read; a -1 from end of stream also fails the check.
        if (in.read() != '\r') {
            throw new IOException("CRLF " + IPLayerLogger.getResource("MISSING"));
        }

        if (in.read() != '\n') {
            throw new IOException("CRLF " + IPLayerLogger.getResource("MISSING"));
        }
    }

    /**
     * Read the fully length of the inputstream into the byte array
     * @param bArray the byte array
     * @param off offset position
     * @param len amount of bytes
     * @throws IOException I/O exception occurred
     */
    public void readFully(byte[] bArray, int off, int len)
            throws IOException {
        // Reads straight from the wrapped stream, not from the decoded chunks, and loops until len
        // bytes have arrived or throws EOFException.
        int n = 0;

        while (n < len) {
            int count = in.read(bArray, off + n, len - n);

            if (count < 0)
                throw new EOFException();
            n += count;
        }
    }

    /**
     * Reads a line up to line feed, skipping carriage returns
     * @return returns the line read without the line terminator
     * @throws IOException I/O exception occurred
     */
    private String readLine() throws IOException {
        // CR is dropped anywhere in the line and LF ends it; each byte becomes one char with no
        // charset decoding.
        StringBuffer buffer = new StringBuffer();
        int ch = in.read();

        while (ch != -1) {
            switch (ch) {
                case '\r': break;

                case '\n':
                    return buffer.toString();

                default:   buffer.append((char)ch);
            }

            ch = in.read();
        }

        // A last line with no LF is still returned; null is returned only when the stream ended
        // with nothing buffered.
        if (buffer.length() > 0) {
            return buffer.toString();
        }

        return null;
    }
}
