/*
 * Decodes an HTTP chunked transfer-coded body into plain bytes, reading the whole body eagerly in
 * the constructor. readChunkSize parses each hex size line through readLine, readChunk copies that
 * many bytes, readChunkTerminator consumes the CRLF, and the pieces are stored in chunks.
 * Afterwards read, read(byte[],int,int) and available serve data only from those buffers, with
 * fill moving buf to the next chunk once pos reaches count. close drops the underlying stream and
 * the buffers, after which ensureOpen makes every read fail.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.rim.protocol.iplayer.base.LogHelper;

/**
 * This class that can read from raw chunked streams and do it in an efficient manner. Transforms <code>InputStream</code>
 * into an array of byte buffers and then presents itself as a filter.
 */
public class ChunkedInputStream extends InputStream {
    /** the chunk currently being read */
    private byte[] buf;

    /** chunks of data read from the stream */
    private byte[][] chunks;

    /** index of the next chunk to be read from this stream */
    private int chunkIndex;

    /**
     * Number of valid bytes in buf; the current chunk is used up once pos reaches this value.
     */
    private int count;

    private char[] lineBuffer;

    /**
     * Index in buf of the next byte to return; stays between 0 and count.
     */
    private int pos;

    /** the buffered underlying stream */
    private InputStream in;

    /**
     * Leaves in null, so ensureOpen rejects any read or available call on an instance built this
     * way.
     */
    public ChunkedInputStream() {
    }

    /**
     * Creates form the instream.
     * 
     * @param in the buffered underlying stream
     * @throws IOException
     */
    public ChunkedInputStream(final InputStream in) throws IOException {
        super();
        this.chunkIndex = 0;

        // The underlying stream must be assigned before readChunks, which reads from it; the whole
        // chunked body is consumed here, so construction blocks until the zero-size chunk or the
        // end of the stream.
        this.in = in;
        // read chunks into byte buffers..
        this.readChunks();
    }

    @Override
    public int available() throws IOException {
        // Counts every decoded byte still unread: with count 10, pos 4 and two pending chunks of 5
        // and 7 bytes, the result is 6 + 5 + 7 = 18.
        int bytesInChunks = 0;

        ensureOpen();

        // Add bytes buffered by current chunk
        bytesInChunks += (count - pos);

        // Add bytes buffered by future chunks
        for (int i = chunkIndex; i < chunks.length; i++) {
            bytesInChunks += chunks[i].length;
        }

        return bytesInChunks;
    }

    @Override
    public void close() throws IOException {
        if (in == null) {
            return;
        }

        // in is cleared after closing so a second close returns early and ensureOpen fails for
        // later reads.
        in.close();
        in = null;
        buf = null;
        chunks = null;
    }

    // Check to make sure the stream has not been closed
    private void ensureOpen() throws IOException {
        if (in == null) {
            throw new IOException(LogHelper.getResource("STREAM_CLOSED"));
        }
    }

    /**
     * Fills the read buffer with the next chunk.
     */
    private void fill() {
        // nothing left to fill
        if ((chunks.length == 0) || (chunkIndex >= chunks.length)) {
            // Returning without touching pos and count keeps pos >= count, which both read methods
            // take as end of data.
            return;
        }

        pos = 0;
        buf = chunks[chunkIndex];

        // this chunk will only be used once - release it
        chunks[chunkIndex] = null;

        chunkIndex++;
        // pos was reset to 0 above, so the whole new chunk counts as unread.
        count = buf.length; // the size of the buffer
    }

    /**
     * read the chunks of data from the stream
     * 
     * @throws IOException
     */
    private void readChunks() throws IOException {
        // ArrayList of byte buffers
        ArrayList chunksList = new ArrayList();

        // read the very first chunk size
        int chunkSize = readChunkSize();

        // A size of 0 marks the last chunk; readChunkSize also yields 0 at end of stream, so a
        // body cut off at a size line ends quietly. Trailer lines after the last chunk are left
        // unread in the underlying stream.
        while (chunkSize != 0) {
            // read individual chunk into a byte buffer
            byte[] chunk = this.readChunk(chunkSize);
            // skip the CRLF following the chunk data
            this.readChunkTerminator();
            // add the chunks to the list
            chunksList.add(chunk);

            // read the next chunk size
            chunkSize = readChunkSize();
        }

        // set the total number of buffered chunks
        chunks = new byte[chunksList.size()][];

        // convert the arraylist to a 2 dimension byte array
        chunksList.toArray(chunks);
    }

    @Override
    public int read() throws IOException {
        ensureOpen();

        /*
         * This is where we fill the buffer, if necessary.
         */
        if (pos >= count) {
            this.fill();
            // fill only advances when a next chunk exists, so checking again tells whether any
            // data is left.
            if (pos >= count) {
                // EOF has been reached, no more bytes will be read
                return -1;
            }
        }

        /*
         * Note that access to the buffer is not synchronized. This should be safe, since the only place that could
         * post the buffer for Garbage Collection is the close method, which wouldn't be considered error-free if
         * called mid read.
         */

        // Return the next available byte from the buffer.
        return (buf[pos++] & 0xff);
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        ensureOpen();

        // Perform check on arguments
        if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) {
            // Rejects a negative offset or length, a range past the array end, and an off + len
            // that overflows int and wraps negative.
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        /*
         * Read from the current position in the buffer if there are enough available bytes.
         */
        return this.readBuffered(b, off, len);
    }

    /**
     * Reads data from the current buffer position, if there are enough bytes available. If not, we fill the buffer and
     * read the data from there.
     * 
     * @param b byte array to read data
     * @param off offset into the buffer to read bytes
     * @param len maximum size of the data to read
     * @return the number of bytes read
     */
    private int readBuffered(final byte[] b, final int off, final int len) {
        int capacity;
        int bytesRead;
        // Starts as the number of bytes left in the current chunk.
        bytesRead = (count - pos);

        if (bytesRead <= 0) {
            // We don't have enough data available to do this read.
            this.fill();
            bytesRead = (count - pos);
            if (bytesRead <= 0) {
                // -1 signals end of data, as the InputStream contract requires.
                return -1; // no data will be read
            }
        }
        // A read never crosses a chunk boundary: with a 10-byte chunk, pos 6 and len 8 it copies 4
        // bytes and returns 4, leaving the next chunk for the next call.
        capacity = (bytesRead >= len) ? len : bytesRead;

        // Internal code already checked the array of the destination
        // buffer, so we can use System.arraycopy().
        System.arraycopy(buf, pos, b, off, capacity);

        // Increment the pos to reflect the data that was read.
        pos += capacity;
        // Return the size in bytes actually read, not necessarily what
        // was requested.
        return capacity;
    }

    /**
     * parse the chunk size line
     * 
     * @return the size of the chunk
     * @throws IOException
     */
    private int readChunkSize() throws IOException {

        // read the chunk-size, chunk-extension (if any) and CRLF
        // get the chunk-size part (ignore chunk-extension)
        int chunkSize = -1;
        try {
            String chunkHeader = this.readLine();
            if (null != chunkHeader) {
                // Anything after ';' is a chunk extension and is dropped before parsing.
                int colonIdx = chunkHeader.indexOf(';');
                if (colonIdx != -1) {
                    chunkHeader = chunkHeader.substring(0, colonIdx);
                }
                // Parsed as hexadecimal, so a line "1a;name=v" gives 26; parseInt accepts a
                // leading minus sign, which the check below turns into an IOException.
                chunkSize = Integer.parseInt(chunkHeader.trim(), 16);
                if (chunkSize < 0) {
                    throw new IOException(LogHelper.getResource("BOGUS_SIZE"));
                }
            } else {
                // End of stream where a size line was expected is treated like the final zero-size
                // chunk.
                chunkSize = 0;
            }
        } catch (NumberFormatException e) {
            // Non-hex text is reported as an IOException, so callers see one failure type for a
            // malformed size.
            throw new IOException(LogHelper.getResource("BOGUS_SIZE"));
        }
        return chunkSize;
    }

    /**
     * Reads the data of one chunk, growing the buffer only as bytes actually arrive.
     * 
     * @param size the announced size of the chunk
     * @return the chunk data
     * @throws IOException
     */
    private byte[] readChunk(final int size) throws IOException {
        // The scratch buffer is capped at 8192 bytes so a large announced size is not allocated up
        // front; memory grows only with the bytes actually received, e.g. a size of 20000 needs at
        // least three reads into an 8192-byte piece.
        byte[] piece = new byte[Math.min(size, 8192)];
        ByteArrayOutputStream chunk = new ByteArrayOutputStream(piece.length);
        int remaining = size;
        while (remaining > 0) {
            int x = this.in.read(piece, 0, Math.min(remaining, piece.length));
            if (x < 0) {
                // The stream ending before the announced size is reached fails the whole
                // construction.
                throw new EOFException();
            }
            chunk.write(piece, 0, x);
            remaining -= x;
        }
        return chunk.toByteArray();
    }

    /**
     * Read through the chunk terminator CR LF <br>
     * each chunk is followed by a terminator, which is CRLF
     */
    private void readChunkTerminator() throws IOException {
        // The CR (13) and LF (10) after each chunk's data must both be present; any other byte,
        // including end of stream (-1), is a format error.
        if (this.in.read() != 13) {
            throw new IOException("CRLF " + LogHelper.getResource("MISSING"));
        }
        if (this.in.read() != 10) {
            throw new IOException("CRLF " + LogHelper.getResource("MISSING"));
        }
    }

    /**
     * Reads exactly <code>len</code> bytes from the underlying stream into <code>b</code>, throwing an
     * <code>EOFException</code> if the stream ends first.
     */
    public void readFully(final byte[] b, final int off, final int len) throws IOException {
        int total = 0;
        while (total < len) {
            // Reads straight from the underlying stream, not from the decoded chunks, looping
            // because one read may return fewer bytes than asked.
            int x = this.in.read(b, off + total, len - total);

            if (x >= 0) {
                total += x;
            } else {
                throw new EOFException();
            }
        }
    }

    /**
     * Reads a line of text. A line is terminated by a linefeed; carriage returns are dropped.
     * 
     * @return A String containing the contents of the line, not including any line termination characters, or null if
     *         the end of the stream has been reached
     */
    private String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        int ch;

        // Each byte is cast to a char on its own, so only single-byte text such as the hex size
        // lines is decoded as written.
        ch = this.in.read();
        while (ch != -1) {
            switch (ch) {
                case '\r':
                    // A CR is discarded wherever it occurs, so CRLF and a bare LF both end a line.
                    break;
                case '\n':
                    return sb.toString();
                default:
                    // add the line to the string
                    sb.append((char) ch);
                    break;
            }
            ch = this.in.read();
        }

        // At end of stream a partial line without LF is still returned; null comes back only when
        // nothing was read, which readChunkSize takes as the end of the body.
        if (sb.length() > 0) {
            return sb.toString();
        } else {
            return null;
        }
    }

}
