package net.rim.protocol.iplayer.connection.handler.device.pgp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>BufferedLineReader</code> class is used to read ASCII
 * lines of text from an input stream.  This class stores the data
 * read from the stream in an internal buffer of size 1024.  This
 * buffer can be accessed by the getBuffer() method.  However, caution
 * must be used with this method.  <BR><BR> The range of unused data
 * in the buffer is from position location p to buffer length
 * lim. These values can be accessed using getPosition(),
 * setPosition(), getBufferLength(), setBufferLength(), and
 * getRemaining().  The position location p gives the index into the
 * buffer where reading will resume.  Data up to position p-1 has been
 * read. <BR><BR> If you use the above methods to access any portion
 * of the internal buffer, or change the value of the position
 * location p or the buffer length lim of the internal buffer, then
 * the changed value of the length of the unused data in the internal
 * buffer, lim-p, is a lower bound on the total number of bytes that
 * any subsequent call to the readLine() method may access.  If the
 * unused data is insufficient to contain the next line to be read,
 * then the readLine() method will access more bytes from the
 * underlying stream to get the next full line of data to return to
 * the caller. <BR><BR> However, even in this case additional reads
 * from the underlying stream are NOT performed for as long as
 * possible.  Rather, more data is read from the underlying stream as
 * needed to get the requested line of data only.
 * <BR><BR> If <code>readLine()</code> is not called on an instance
 * of this class, then no data will be read from the underlying stream. 
 *
 */
public class BufferedLineReader {

    /**
     * Lines longer than this are joined across several stream reads.
     */
    protected static final int BUFFER_SIZE = 1024;
    protected InputStream stream;
    protected byte buffer[];
    protected int p;
    protected int lim;

    private static final byte CR = 13;
    private static final byte LF = 10;

    /**
     * Constructor of this <code>BufferedLineReader</code>
     * 
     * @param _stream an <code>InputStream</code> object.
     * @exception IllegalArgumentException when <code>_stream</code> is
     * <code>null</code>.
     */
    public BufferedLineReader(InputStream _stream) {
        // Rejected at once so readLine never has to check for a null stream.
        if (_stream == null) {
            throw new IllegalArgumentException();
        }

        stream = _stream;
        buffer = new byte[BUFFER_SIZE];
        p = 0;
        lim = 0;
    }

    public InputStream getStream() {
        return stream;
    }
    
    public byte[] getBuffer() {
        // Returns the internal array itself. Writes through it change what readLine returns.
        return buffer;
    }

    public int getPosition() {
        return p;
    }

    public int getBufferLength() {
        return lim;
    }

    public void setPosition(int _p) {
        // No range check here. readLine assumes 0 <= p <= lim <= BUFFER_SIZE and indexes buffer[p]
        // directly.
        p = _p;
    }

    public void setBufferLength(int _lim) {
        lim = _lim;
    }

    public int getRemaining() {
        return lim - p;
    }

    /**
     * Read the next line of data from the stream.
     * 
     * @return a byte array containing the line of data from the stream.
     * @exception IOException from the underlying stream.
     * @exception EOFException when the end of the stream has been reached
     * before any data of the next line could be read.
     */
    public byte[] readLine() throws IOException {

        byte[] result = new byte[0];
        boolean endedInCr = false;
        int start;
        byte currByte;

        // An empty buffer is refilled before scanning. A read of zero or fewer bytes is treated as
        // end of stream, and nothing of a line has been read yet.
        if (p == lim) {
            p = 0;
            lim = stream.read(buffer, 0, BUFFER_SIZE);
            if (lim <= 0) {
                lim = 0;
                throw new EOFException();
            }
        }

        // start marks where the unread part of the current line begins in the buffer. Bytes before
        // it are already in result or belong to earlier lines.
        start = p;

        for (;;) {
            currByte = buffer[p++];

            // End of line is identified by any of the following sequences
            // in a stream:
            //
            //     CR LF
            //     LF
            //     CR (when not at the end of the stream)
            //
            if (currByte == CR) {
                // A CR at the very end of the buffer cannot be judged yet. Whether an LF follows
                // is known only after the next read.
                if (p != lim) {
                    // Not at the end of the stream so check if the next
                    // character is an LF.
                    if (buffer[p] == LF) {
                        p++; // Consume the LF at the end of the line.

                        // Append the contents of the buffer before the CR LF
                        // sequence to the result. If result was not previously
                        // empty, then the partial line is now complete so 
                        // return it. Otherwise, the end of the line has
                        // been reached.
                        if (result.length == 0) {
                            // p has passed both CR and LF. Example: "ab\r\n" with start 0 leaves p
                            // at 4, giving a length of 4-2-0 = 2, which is "ab".
                            result = copyRange(buffer, start, p - 2 - start);
                            return result;
                        } else {
                            result = appendSlice(result, buffer, start, p - 2 - start);
                            return result;
                        }
                    } else {
                        // Not at the end of the stream, but no LF follows.
                        // Append the contents of the buffer before the CR
                        // to the result. If result was not previously
                        // empty, then the partial line is now complete so
                        // return it. Otherwise, the end of the line has been
                        // reached.
                        if (result.length == 0) {
                            // Here p has passed only the CR, so the length drops one byte. The
                            // byte after the CR stays unread for the next call.
                            result = copyRange(buffer, start, p - 1 - start);
                            return result;
                        } else {
                            result = appendSlice(result, buffer, start, p - 1 - start);
                            return result;
                        }
                    }
                }

                // At the end of the data currently in the stream buffer and
                // have not found an end of line character sequence. Set the
                // end of file on a CR flag, and append the remaining buffer
                // data to result.
                endedInCr = true;
            } else if (currByte == LF) {
                // End of line identified; append remaining buffer to result.
                // If result was not previously empty, then return it too.
                // Otherwise, the end of the line had been reached.
                if (result.length == 0) {
                    // The LF alone ends the line and is excluded from the result.
                    result = copyRange(buffer, start, p - 1 - start);
                    return result;
                } else {
                    result = appendSlice(result, buffer, start, p - 1 - start);
                    return result;
                }
            } else if (p < lim) {
                // End of line not identified; continue processing at the next
                // buffer position.
                continue;
            }

            // At the end of the data in this stream buffer without having 
            // found the line separator sequence of characters. Append
            // whatever line data exists in the buffer now to what was
            // already in the result. Then read the next block of data from
            // the stream into the buffer and continue searching.
            int curLen = result.length;
            // The line continues past the buffer, so everything from start through the current
            // byte is saved first. This includes a trailing CR, which is trimmed later.
            result = copyResized(result, result.length + p - start);
            System.arraycopy(buffer, start, result, curLen, p - start);

            start = 0;            // Start the next find at the next block.
            p = 0;
            // The buffer is reused from the start, so saving the partial line above must come
            // first.
            lim = stream.read(buffer, 0, BUFFER_SIZE);

            // If we reach the end of the stream, we don't have to look for 
            // a line separator sequence any more. So just return what was 
            // actually read.
            if (lim < 0) {
                // At end of stream the partial line is returned as is, minus a trailing CR. The
                // next call then throws EOFException.
                lim = 0;
                if (endedInCr) {
                    // Get rid of the last CR character.
                    result = copyRange(result, 0, result.length - 1);
                }
                return result;
            } else if (endedInCr) {
                // We have read the next block of data from the stream. First
                // check to see if there is an LF following the CR.
                // Consume it if found.
                if (buffer[p] == LF) {
                    // A CR split from its LF across two reads is still one line end. The LF is
                    // consumed so the next line does not start empty.
                    p++;
                }

                // Trim the trailing CR character.
                result = copyRange(result, 0, result.length - 1);
                return result;
            }
        }
    }

    // Utility to return a copy of the concatenation of _a[] and a[start]..
    // a[start+length-1].
    private byte[] appendSlice(byte[] _a, byte[] a, int start, int length) {
        int curLen = _a.length;

        // A new array is allocated on every append. A line spanning k buffers is copied about k
        // times.
        _a = copyResized(_a, _a.length + length);
        System.arraycopy(a, start, _a, curLen, length);
        return _a;
    }

    // Utility to allocate a new array object and copy new elements from the
    // original elements. If the length of the array is reduced/increased,
    // then the elements at the removed/added indexes are lost/zero.
    private static byte[] copyResized(byte[] _a, int newLength) {
        int copyLength;
        byte[] newArray;

        // Shrinking drops the tail and growing leaves zeros, as the next copy takes only the
        // smaller length.
        if (_a.length < newLength) {
            copyLength = _a.length;
        } else {
            copyLength = newLength;
        }

        newArray = new byte[newLength];
        System.arraycopy(_a, 0, newArray, 0, copyLength);
        return newArray;
    }

    // Utility to copy the elements of a[start]..a[start+length-1] to a
    // newly allocated array object to return.
    private static byte[] copyRange(byte[] a, int start, int length) {
        byte result[] = new byte[length];
        System.arraycopy(a, start, result, 0, length);
        return result;
    }
}
