/*
 * Decodes an HTTP chunked body by reading every chunk from the wrapped stream at construction,
 * then serves reads from memory. The constructor calls prefill, which loops readChunkSize,
 * readChunk and readCRLF until it gets a zero size or reaches end of input, and stores the chunks
 * in bufs. Reads consume the current chunk through buf, pos and count. When that chunk is used up,
 * fill moves the next entry of bufs into buf and nulls its slot. close drops the wrapped stream
 * and the buffers, after which read and available throw through ensureOpen.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.rim.protocol.iplayer.logging.IPLayerLogger;

/**
 * This is the "chunked" transfer encoding. All chunks are read up front
 * when the stream is created.
 */
public class ChunkedInputStream extends InputStream {

    /**
     * internal InputStream
     */
    private InputStream in;

    /**
     * buffer storing the read chunk
     */
    private byte[] buf;

    /**
     * buffers storing the read chunks
     */
    private byte[][] bufs;

    /**
     * variable containing the last known buffer used
     */
    private int bufIndex = 0;

    /**
     * this position in the buffer is the new location of data that needs to be read
     */
    private int pos;

    /**
     * this buffer's total size is determined by the amount of data read on the latest chunk
     */
    private int count;

    private char[] lineBuffer;

    /**
     * Creates a stream without an underlying InputStream; it behaves as closed.
     */
    public ChunkedInputStream() {
    }

    /**
     * Creates a byte buffer to be used for future reads.
     * The InputStream has already been created at this point.

     * @param in a <code>InputStream</code> value containing the content to be measured
     * @exception IOException if an I/O error occurs
     */
    public ChunkedInputStream(InputStream in) throws IOException {

        // save the ref to the InputStream
        this.in = in;

        // All network reading happens here, so the constructor blocks until the zero-size chunk or
        // end of input, and a malformed size or a missing CRLF makes construction fail with
        // IOException.
        prefill();
    }

    /**
     * Returns the number of bytes that can be read from this input
     * stream without blocking.
     *
     * @return the number of bytes that can be read from this input
     * @exception IOException if an I/O error occurs
     */
    public int available() throws IOException {
        ensureOpen();

        // Counts the bytes left in the current chunk plus every chunk not yet moved into buf;
        // slots before bufIndex were nulled by fill and are skipped. Example: a current chunk of
        // 10 with pos 4, plus pending chunks of 5 and 7, gives 6 + 12 = 18.
        int avail = count - pos;
        for (int index = bufIndex; index < bufs.length; index++) {
            avail += bufs[index].length;
        }
        return avail;
    }

    /**
     * Close the input stream, including the underlying input stream,
     * and release the buffered chunks.
     */
    public void close() throws IOException {
        // A second close, or close on a stream built with the no-argument constructor, returns
        // without doing anything.
        if (in == null) {
            return;
        }
        in.close();
        in = null;
        // Dropping both references lets the buffered chunks be collected, and ensureOpen keeps the
        // methods that would touch them from running afterwards.
        buf = null;
        bufs = null;
    }

    /**
     * Checks to ensure that the InputStream hasn't been closed already.
     * @exception IOException when the InputStream has been closed already
     */
    private void ensureOpen() throws IOException {
        if (in == null) {
            throw new IOException(IPLayerLogger.getResource("STREAM_CLOSED"));
        }
    }

    /**
     * Ensures there is data in the byte[] to read
     * @exception IOException if there's an I/O error
     */
    private void fill() throws IOException {
        // When every chunk has been handed out, pos and count are left unchanged, so the callers'
        // pos >= count test still holds and they report end of stream.
        if (bufs.length == 0 || bufIndex >= bufs.length) {
            return;
        }
        pos = 0;
        buf = bufs[bufIndex];
        // Clearing the slot releases the chunk from bufs once it becomes the current buffer, and
        // available skips it because it starts counting at bufIndex.
        bufs[bufIndex] = null;
        bufIndex++;
        count = buf.length;
    }

    /**
     * Used in the constuctor to prefill the byte[] array list
     * @exception IOException if an IOexception occurs
     */
    private void prefill() throws IOException {
        ArrayList byteArrays = new ArrayList();

        // Stops at the last-chunk marker of size zero. readChunkSize also returns zero at end of
        // input, so a body that ends between chunks stops quietly instead of failing. Lines after
        // the zero chunk are not consumed.
        for (;;) {
            int chunkSize = readChunkSize();
            if (chunkSize == 0) {
                break;
            }

            byte[] buffer = readChunk(chunkSize);
            // Each chunk's data must be followed by CR LF; anything else throws IOException.
            this.readCRLF();
            byteArrays.add(buffer);
        }

        bufs = new byte[byteArrays.size()][];
        byteArrays.toArray(bufs);
    }

    /**
     * Reads one chunk of the given size, growing the buffer as the data arrives
     * @param chunkSize the declared size of the chunk
     * @return the bytes of the chunk
     * @exception IOException if an I/O error occurs
     */
    private byte[] readChunk(int chunkSize) throws IOException {
        // Reads in pieces of at most 8192 bytes, so a large declared size does not allocate its
        // full length up front. A 20000-byte chunk takes reads of 8192, 8192 and 3616 bytes when
        // each read fills its request.
        int pieceSize = Math.min(chunkSize, 8192);
        ByteArrayOutputStream chunk = new ByteArrayOutputStream(pieceSize);
        byte[] piece = new byte[pieceSize];
        int remaining = chunkSize;
        while (remaining > 0) {
            int readLen = in.read(piece, 0, Math.min(remaining, piece.length));
            // The wrapped stream ended before the declared chunk size was reached.
            if (readLen < 0) {
                throw new EOFException();
            }
            chunk.write(piece, 0, readLen);
            remaining -= readLen;
        }
        return chunk.toByteArray();
    }

    /**
     * Reads the next byte of data; throws an exception if the stream is closed
     * @return the next byte, or -1 at the end of the stream
     * @exception IOException if there's an I/O error
     */
    public int read() throws IOException {
        ensureOpen();
        // Once fill has no further chunk, pos stays at count, so this call and every later one
        // return -1.
        if (pos >= count) {
            fill();
            if (pos >= count) {
                return -1;
            }
        }
        // Masking maps the signed byte to 0..255 as InputStream.read requires, so a 0xFF byte
        // yields 255 rather than -1, which would mean end of stream.
        return buf[pos++] & 0xff;
    }

    /**
     * Reads data from the specified bounded part of the InputStream.
     * @param b byte[] b
     * @param off starting offset in the byte[]
     * @param len data to read in the byte[] len
     * @return number of bytes that were read in
     * @exception IOException if there's an I/O error
     */
    public int read(byte b[], int off, int len) throws IOException {
        ensureOpen();

        // The off + len < 0 test catches int overflow when both values are large.
        if ((off < 0) || (off > b.length) || (len < 0)
                || ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }

        // A zero-length request returns 0 even at end of stream, as the InputStream contract
        // requires.
        if (len == 0) {
            return 0;
        }

        return read1(b, off, len);
    }

    /**
     * low-level byte reading, basically converting bytes and referencing cache + buffer
     * @param b byte[]
     * @param off offset
     * @param len length
     * @return amount of bytes read in
     * @exception IOException if an I/O error occurs
     */
    private int read1(byte b[], int off, int len) throws IOException {
        int avail = count - pos;
        if (avail <= 0) {
            fill();
            avail = count - pos;
            if (avail <= 0) {
                return -1;
            }
        }
        // Copies at most what is left in the current chunk, so one call never spans two chunks. A
        // request for 100 bytes with 30 left returns 30, and the next call starts on the next
        // chunk.
        int copyLength = avail >= len ? len : avail;
        System.arraycopy(buf, pos, b, off, copyLength);
        pos += copyLength;
        return copyLength;
    }

    /**
     * Private utility method to parse Chunk size out a <code>String</code>
     * @exception IOException if there's an I/O error
     * @return the chunk size
     */
    private int readChunkSize() throws IOException {
        String line;
        int result = -1;

        try {
            line = readLine();
            if (line == null) {
                return 0;
            }
            // Chunk extensions after ';' are dropped before parsing. Example: "1a;name=value"
            // parses "1a" as hex 26.
            int semiPos = line.indexOf(';');
            if (semiPos != -1) {
                line = line.substring(0, semiPos);
            }

            // An empty or non-hex line, or a size above Integer.MAX_VALUE, throws
            // NumberFormatException and is reported as a bad size.
            result = Integer.parseInt(line.trim(), 16);
        } catch (NumberFormatException e) {
            throw new IOException(IPLayerLogger.getResource("BOGUS_SIZE"));
        }
        // Integer.parseInt accepts a leading minus sign, so a size such as "-5" would parse; it is
        // rejected here.
        if (result < 0) {
            throw new IOException(IPLayerLogger.getResource("BOGUS_SIZE"));
        }
        return result;
    }

    /**
     * Reads and checks the CRLF that ends a chunk
     * @exception IOException if there's an I/O error or the CRLF is missing
     */
    private void readCRLF() throws IOException {
        // sanity check
        if (in.read() != 13) {
            // 13 and 10 are CR and LF. A -1 at end of input fails these checks too.
            throw new IOException("CRLF " + IPLayerLogger.getResource("MISSING"));
        }
        if (in.read() != 10) {
            throw new IOException("CRLF " + IPLayerLogger.getResource("MISSING"));
        }
    }

    /**
     * Utility method that reads exactly the given number of bytes from the stream into the byte array
     * @param buffer the byte[] we're reading into
     * @param offset offset of the array
     * @param length length of the array
     * @exception IOException if an I/O error occurs
     */
    public void readFully(byte[] buffer, int offset, int length) throws IOException {
        // Loops on the wrapped stream until length bytes have arrived, throwing EOFException if
        // the stream ends first; it does not touch the chunk buffers.
        int readData = 0;
        int readLen = 0;
        while (readData < length) {
            readLen = in.read(buffer, offset + readData, length - readData);
            if (readLen < 0) {
                throw new EOFException();
            }
            readData += readLen;
        }
    }

    /**
     * Each byte is taken as one character; carriage returns are skipped.
     * @exception IOException if an I/O error occurs
     * @return Reads a line of character from the input stream and returns them as <code>String</code>
     */
    private String readLine() throws IOException {
        StringBuffer buffer = new StringBuffer();
        // Each byte value 0..255 becomes the char of the same code. A CR anywhere in the line is
        // dropped and LF ends the line, so both "a\r\n" and "a\n" give "a".
        for (int readChar = in.read(); readChar != -1; readChar = in.read()) {
            switch (readChar) {
                case '\r':
                    break;
                case '\n':
                    return buffer.toString();
                default:
                    buffer.append((char) readChar);
            }
        }
        // At end of input, text without a final LF is still returned. null means nothing was left,
        // and readChunkSize treats that as size zero.
        return buffer.length() > 0 ? buffer.toString() : null;
    }
}
