package net.rim.protocol.iplayer.packet.tcp;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 
 * An InputStream that counts the number of bytes read and is limited to a
 * certain number of bytes. Calling setLimit resets the count and sets the new
 * limit. Once the number of bytes read reaches the limit, then -1 is always
 * returned for the remainder of the stream.
 */
public class LimitedInputStream extends FilterInputStream
{

    /**
     * The limit starts at 0, so a fresh stream reads as ended until setLimit is called. A zero or
     * negative limit also makes it read as ended at once.
     */
    private int limit;

    private int count;

    /**
     * Create a new instance of LimitedInputStream that wraps the given input stream.
     *
     */
    protected LimitedInputStream(InputStream in)
    {
        super(in);
    }

    /**
     * Reset the count and set the new limit.
     * 
     * @param in_int - limit of the number of bytes for this stream
     */
    public synchronized void setLimit(int in_int)
    {
        // Called once per handshake with the byte count from the header. The count restarts, so
        // each message gets its own budget on the same wrapped stream.
        limit = in_int;
        count = 0;
    }

    /**
     * Check that the current count is not beyond the set limit.
     * Returns the number of remaining bytes before that limit is reached.
     * 
     * @return - remaining bytes before the limit count.
     */
    @Override
    public synchronized int available() throws IOException
    {
        // Example: limit 10, count 7 and 5 bytes available below. Since 5 + 7 > 10, only 3 is
        // reported.
        int toRead = super.available();

        if (count >= limit)
        {
            return 0;
        }
        else if ((toRead + count) > limit)
        {
            return limit - count;
        }
        return toRead;
    }

    /**
     * Read next single byte, incrementing count.
     * 
     * @return the next byte of data, or -1 if the end of the stream is reached.	
     */
    @Override
    public synchronized int read() throws IOException
    {
        if (count >= limit)
        {
            return -1;
        }
        int obtained = super.read();
        ++count;
        return obtained;
    }

    /**
     * Read into given byte array, starting at the beginning of the array.
     * 
     * @param buffer	the buffer into which the data is read
     * 
     * @return	the number of bytes read, or -1 if the end of the stream is reached.
     */
    @Override
    public synchronized int read(byte buffer[]) throws IOException
    {
        return this.read(buffer, 0, buffer.length);
    }

    /**
     * Read bytes into given byte array, starting at offset, for length bytes.
     * 
     * @param buffer	the buffer into which the data is read
     * @param offset	the start offset of the data
     * @param length	the maximum number of bytes to read
     * 
     * @return	the number of bytes read, or -1 if the end of the stream is reached.
     */
    @Override
    public synchronized int read(byte buffer[], int offset, int length) throws IOException
    {
        if (count >= limit)
        {
            return -1;
        }
        int toRead = length;
        if ((count + length) > limit)
        {
            // Example: limit 10, count 7 and length 5 ask the wrapped stream for only 3 bytes,
            // which leaves the next message's bytes unread.
            toRead = limit - count;
        }
        int amountRead = super.read(buffer, offset, toRead);
        // A -1 from the wrapped stream is passed on without changing count.
        if (amountRead > 0)
        {
            count += amountRead;
        }
        return amountRead;
    }

    /**
     * Skip only as many bytes as the current limit allows.
     * 
     * @return	the actual number of bytes skipped.
     */
    @Override
    public synchronized long skip(long n) throws IOException
    {
        if (count >= limit)
        {
            return (long)0;
        }
        long toRead = n;
        // Skipping is capped at limit - count. The count then grows by the number of bytes
        // actually skipped, which can be fewer.
        if ((count + n) > limit)
        {
            toRead = super.skip(limit - count);
        }
        else
        {
            toRead = super.skip(n);
        }
        count += toRead;
        return toRead;
    }

}
