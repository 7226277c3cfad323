/*
 * Decodes an HTTP chunked transfer-encoded body by reading all of it from a wrapped stream when
 * the object is built, then serving the decoded bytes from memory. readAllChunks drives the parse:
 * readChunkSize reads each size line through readLine, readChunk collects that many bytes, and
 * readCrlf consumes the terminator after the data, until a size of zero ends the loop. The stored
 * chunks are then handed out in order by read and readFromChunk, while nextChunk advances the
 * shared cursor (chunk, chunkPos, chunkLength) through chunks at chunkIndex. A null inputStream
 * marks the stream as closed and makes available and both read methods throw.
 */
package net.rim.ippp.http.proxy;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.rim.protocol.iplayer.base.LogHelper;

/**
 * An <code>InputStream</code> implementation that reads in chunked bytes streamed across an HTTP connection and
 * makes them available as a single block of data. A chunked transfer encoding is used when the length of the data
 * cannot be predetermined when the communication starts. Each chunk is preceded by a line holding its length in
 * hexadecimal. Each chunk is stripped down to just its data and stored with all other chunks in this stream, up to
 * the zero-length chunk signifying the end of the data.
 */
public class ChunkedInputStream extends InputStream
{

    /**
     * The InputStream where the chunks are read from.
     */
    private InputStream inputStream;

    /**
     * The array of chunk data.
     */
    private byte[][] chunks;

    /**
     * The index up to which chunks have been read.
     */
    private int chunkIndex;

    /**
     * Working storage for each chunk.
     */
    private byte[] chunk;

    /**
     * The length (in bytes) of each chunk.
     */
    private int chunkLength;

    /**
     * The position, in bytes, of the chunk being read.
     */
    private int chunkPos;

    /**
     * Character buffer; not used.
     */
    private char[] charBuffer;

    /**
     * The largest block read from the underlying stream at a time while collecting a chunk.
     */
    private static final int READ_BLOCK_SIZE = 8192;

    /**
     * Constructs a new <code>ChunkedInputStream</code>.
     */
    public ChunkedInputStream()
    {
    }

    /**
     * Constructs a new <code>ChunkedInputStream</code> that wraps the given <code>InputStream</code>. Then, immediately
     * reads all chunks, leaving the stream open, ready to read.
     */
    public ChunkedInputStream(InputStream in) throws IOException
    {
        // Reading happens here, so construction blocks until the zero-size chunk or end of input,
        // and a malformed size or terminator surfaces as an IOException from the constructor.
        this.chunkIndex = 0;
        this.inputStream = in;
        readAllChunks();
    }

    /**
     * Returns the number of bytes that can be read (or skipped over) from this input stream without blocking by the
     * next caller of a method for this input stream.
     * @return the number of bytes that can be read from this input stream without blocking.
     */
    public int available() throws IOException
    {
        checkOpen();
        // The result is the bytes left in the current chunk plus every stored chunk not yet made
        // current; for stored chunks of 5 and 3 bytes with 2 read from the first, this gives 3 + 3
        // = 6.
        int len = chunkLength - chunkPos;
        // Starting at chunkIndex skips the slots that nextChunk has already set to null.
        for (int i = chunkIndex; i < chunks.length; i++)
        {
            len += chunks[i].length;
        }
        return len;
    }

    /**
     * Closes this input stream and releases any system resources associated with the stream.
     * @exception IOException if an I/O error occurs.
     */
    public void close() throws IOException
    {
        // A second close finds inputStream null and returns without closing the wrapped stream
        // again.
        if (inputStream == null)
        {
            return;
        }
        // Closing also closes the wrapped stream, and clearing the fields afterwards drops the
        // buffered data and makes checkOpen fail from then on.
        inputStream.close();
        inputStream = null;
        chunk = null;
        chunks = null;
    }

    /**
     * Called by all public methods that should fail if <code>close()</code> has been called.
     * @exception IOException if stream has been closed.
     */
    private void checkOpen() throws IOException
    {
        if (inputStream == null)
        {
            throw new IOException(LogHelper.getResource("STREAM_CLOSED"));
        }
    }

    /**
     * Makes the next stored chunk the current one, if any remain.
     */
    private void nextChunk() throws IOException
    {
        // When no stored chunk remains, chunkPos and chunkLength are left unchanged, so callers
        // re-check them and see the stream as exhausted.
        if (chunks.length == 0 || chunkIndex >= chunks.length)
        {
            return;
        }
        chunkPos = 0;
        chunk = chunks[chunkIndex];
        // Dropping the array's reference means only chunk still holds a consumed chunk once it has
        // become current.
        chunks[chunkIndex] = null;
        ++chunkIndex;
        chunkLength = chunk.length;
    }

    /**
     * De-chunk and read all data into an array.
     */
    private void readAllChunks() throws IOException
    {
        int len;
        ArrayList list = new ArrayList();
        byte[] buffer;
        // The loop ends on a size of zero, and also on end of input before a size line, since
        // readChunkSize returns 0 for both; any lines after the last size line stay unread in the
        // wrapped stream.
        while ((len = readChunkSize()) != 0)
        {
            buffer = readChunk(len);
            // Each chunk's data must be followed by CR LF; otherwise the whole read fails.
            readCrlf();
            list.add(buffer);
        }

        // Set remaining data in the chunks list
        chunks = new byte[list.size()][];
        list.toArray(chunks);
    }

    /**
     * Reads exactly <code>len</code> bytes of chunk data, growing storage only as data arrives.
     */
    private byte[] readChunk(int len) throws IOException
    {
        // Capping the block at READ_BLOCK_SIZE keeps a large declared size from allocating its
        // full length up front; for len 20000 the loop reads at most 8192, 8192 and then 3616
        // bytes.
        int blockSize = Math.min(len, READ_BLOCK_SIZE);
        ByteArrayOutputStream out = new ByteArrayOutputStream(blockSize);
        byte[] block = new byte[blockSize];
        int remaining = len;
        while (remaining > 0)
        {
            // read may return fewer bytes than asked for, so the loop counts remaining down until
            // exactly len bytes are stored.
            int n = inputStream.read(block, 0, Math.min(remaining, block.length));
            if (n < 0)
            {
                // End of input in the middle of a chunk is reported instead of returning a short
                // chunk.
                throw new EOFException();
            }
            out.write(block, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Reads the next byte of data from the ChunkedInputStream. The value byte is returned as an <code>int</code> in the
     * range <code>0</code> to <code>255</code>. If no byte is available because the end of the stream has been reached,
     * the value <code>-1</code> is returned.
     * @return the next byte of data, or <code>-1</code> if the end of the stream is reached.
     */
    public int read() throws IOException
    {
        checkOpen();
        // When the current chunk is used up, one move to the next chunk is tried; if the cursor is
        // still at its end, no chunks remain.
        if (chunkPos >= chunkLength)
        {
            nextChunk();
            if (chunkPos >= chunkLength)
            {
                return -1;
            }
        }
        // Masking with 0xFF turns a negative byte such as -1 into 255, keeping -1 free to mean end
        // of stream.
        return (((int) chunk[chunkPos++]) & 0xFF);
    }

    /**
     * Reads up to <code>len</code> bytes of data from this input stream and copies them into an array, starting with at
     * offset <i>off</i> in the given array <i>b</i>.<br><br>
     *
     * If the first argument is <code>null</code>, a <code>NullPointerException</code> is thrown.
     * @param b     the buffer into which the data is read
     * @param off   the start offset of the data
     * @param len   the maximum number of bytes to read
     * @return the total number of bytes read into the buffer, or <code>-1</code> if there is no more data because the end
     *         of the stream has been reached.
     * @exception NullPointerException     If <code>b</code> is <code>null</code>.
     * @exception IndexOutOfBoundsException If <code>off</code> is negative, <code>len</code> is negative, or
     *                                      <code>len</code> is greater than <code>b.length - off</code>.
     * @exception IOException              If this input stream has been closed by invoking its <code>close()</code> method,
     *                                      or an I/O error occurs.
     */
    public int read(byte b[], int off, int len) throws IOException
    {
        checkOpen();
        // The (off + len) < 0 test catches int overflow when off and len are both large.
        if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0))
        {
            throw new IndexOutOfBoundsException();
        }
        // A zero-length request returns 0 even at end of stream.
        if (len == 0)
        {
            return 0;
        }
        return readFromChunk(b, off, len);
    }

    /**
     * Reads as much raw bytes as possible, up to a maximum specified by the buffer length.
     * @param buf  the buffer to read into
     * @param off  the start offset of the data
     * @param len  the maximum number of bytes to read
     * @return the total number of bytes read into the buffer, or -1 if there is no more data because the end of
     *         the stream has been reached.
     * @exception IOException if stream is closed, or an I/O error occurs.
     */
    private int readFromChunk(byte buf[], int off, int len) throws IOException
    {
        int available = chunkLength - chunkPos;
        if (available <= 0)
        {
            nextChunk();
            available = chunkLength - chunkPos;
            if (available <= 0)
            {
                return -1;
            }
        }

        // Copy no more than the current chunk holds
        available = (available >= len) ? len : available;
        // A single call never crosses into the next chunk, so it can return fewer than len bytes
        // while data remains; with 3 bytes left and len 10 it returns 3, and the next call moves
        // to the following chunk.
        System.arraycopy(chunk, chunkPos, buf, off, available);

        chunkPos += available;
        return available;
    }

    /**
     * Reads first hexadecimal value from next line, then returns this value as an <code>int</code>.
     * @return an <code>int</code> representing the value of the next line.
     */
    private int readChunkSize() throws IOException
    {
        int semi = -1;
        try
        {
            String len = readLine();
            // A missing size line is treated like the zero-size last chunk and ends the body.
            if (len == null)
            {
                return 0;
            }
            semi = len.indexOf(';');
            if (semi != -1)
            {
                len = len.substring(0, semi);
            }
            int size = Integer.parseInt(len.trim(), 16);
            // parseInt accepts a leading minus sign, so a line such as -5 parses and has to be
            // rejected here.
            if (size < 0)
            {
                throw new IOException(LogHelper.getResource("BOGUS_SIZE"));
            }
            return size;
        }
        catch (NumberFormatException e)
        {
            // Empty or non-hexadecimal size lines, and values beyond int range, produce the same
            // IOException as a negative size.
            throw new IOException(LogHelper.getResource("BOGUS_SIZE"));
        }
    }

    /**
     * Reads a CRLF pair from the stream, advancing past the end of a chunk.
     */
    private void readCrlf() throws IOException
    {
        // The two bytes must be exactly CR and then LF; a lone LF or end of input fails.
        if (inputStream.read() != '\r')
        {
            throw new IOException("CRLF " + LogHelper.getResource("MISSING"));
        }
        if (inputStream.read() != '\n')
        {
            throw new IOException("CRLF " + LogHelper.getResource("MISSING"));
        }
    }

    /**
     * Reads exactly <code>len</code> bytes from the input stream, blocking until all bytes are read.
     * @param buff     the buffer into which the data is read
     * @param off      the start offset of the data
     * @param len      the maximum number of bytes to read
     * @exception IOException on error
     */
    public void readFully(byte buff[], int off, int len) throws IOException
    {
        // Reads from the wrapped stream, not from the decoded chunks, so after construction it
        // returns whatever follows the zero-size line; the loop repeats because one read may
        // return fewer bytes than asked for.
        int done = 0;
        while (done < len)
        {
            int newlen = inputStream.read(buff, off + done, len - done);
            if (newlen < 0)
            {
                // End of input before len bytes raises EOFException, and the bytes already copied
                // into buff stay there.
                throw new EOFException();
            }
            done += newlen;
        }
    }

    /**
     * Reads a complete line of data from the ChunkedInputStream, returning it as a String. The line terminator is
     * line feed <code>'\n'</code>; carriage returns are dropped. The returned String does not contain the terminator.
     * Returns <code>null</code> if the stream ends before any character is read.
     */
    private String readLine() throws IOException
    {
        StringBuffer lineBuffer = new StringBuffer();
        // Reading byte by byte leaves the wrapped stream right after the LF, which is where
        // readChunk expects the chunk data to begin.
        int character = inputStream.read();
        while (true)
        {
            switch (character)
            {
                case '\n':
                    return lineBuffer.toString();
                case '\r':
                    // Every CR is dropped, not only one just before the LF, so the bytes a, CR, b,
                    // LF yield "ab".
                    break;
                case -1:
                    // A final line without an LF is still returned; null comes only when end of
                    // input arrives before any character.
                    if (lineBuffer.length() > 0)
                    {
                        return lineBuffer.toString();
                    }
                    return null;
                default:
                    // Each byte is cast straight to a char, so size lines are handled as
                    // single-byte text.
                    lineBuffer.append((char) character);
                    break;
            }
            character = inputStream.read();
        }
    }

}
