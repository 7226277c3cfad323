/*
 * Caps how many bytes callers can read from a wrapped stream. setLimit sets the cap and zeroes the
 * count, and every read, skip and available call is measured against limit minus count, reporting
 * end of stream once the cap is reached. ProxyServerSocket sets the cap to each frame's length
 * after a handshake, so a reader sees one frame's body and then -1 while the socket stays open.
 * All methods are synchronized so the count and limit change together.
 */
package net.rim.ippp.transport2;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that reads no more than a set number of bytes from the wrapped stream.
 */
public class LimitedInputStream extends FilterInputStream
{

    /**
     * Both fields start at zero, so until setLimit is called every read returns -1 and available
     * returns 0.
     */
    private int limit;
    /**
     * Bytes consumed since the last setLimit.
     */
    private int count;

    /**
     * Creates a <code>LimitedInputStream</code> that wraps the given stream.
     *
     */
    public LimitedInputStream( InputStream stream )
    {
        super( stream );
    }

    /**
     * Sets the limit to <code>limit</code> and resets <code>count</code> to 0.
     *
     * @param limit
     *            The new limit for the stream
     */
    public synchronized void setLimit( int limit )
    {
        this.limit = limit;
        count = 0;
    }

    public synchronized int available() throws IOException
    {
        int av = super.available();
        // Example: limit 100, count 90 and 50 bytes available in the wrapped stream gives 10.
        if( count >= limit )
        {
            return 0;
        }
        else if( av + count > limit )
        {
            return limit - count;
        }
        else
        {
            return av;
        }
    }

    /**
     * Reads a single byte from the wrapped stream if the stream has not reached the limit. <code>count</code> is then
     * incremented. If not, -1 is returned.
     */
    public synchronized int read() throws IOException
    {
        if( count >= limit )
        {
            return -1;
        }
        else
        {
            int ret = super.read();
            count++;
            return ret;
        }
    }

    /**
     * Invokes <code>read(byte[] b, 0, b.length)</code>. Returns -1 once the limit has been reached.
     *
     * @param b
     *            destination buffer
     */
    public synchronized int read( byte[] b ) throws IOException
    {
        return this.read( b, 0, b.length );
    }

    /**
     * Reads up to <code>len</code> bytes into the buffer <code>b</code> and increments <code>count</code> by the
     * number of bytes read.
     *
     * @return the number of bytes read.
     * @param b
     *            the destination buffer.
     * @param off
     *            the start offset of the destination data.
     * @param len
     *            the number of bytes requested by the client.
     */
    public synchronized int read( byte[] b, int off, int len ) throws IOException
    {
        if( count >= limit )
        {
            return -1;
        }
        else
        {
            int bytes;
            // Shrinking the request keeps the wrapped read from taking bytes past the frame. With
            // limit 100, count 95 and len 20, only 5 bytes are requested.
            if( count + len > limit )
            {
                bytes = limit - count;
            }
            else
            {
                bytes = len;
            }
            int ret = super.read( b, off, bytes );
            // A -1 or 0 from the wrapped stream leaves count unchanged.
            if( ret > 0 )
            {
                count += ret;
            }
            return ret;
        }
    }

    /**
     * Skips <code>n</code> bytes of the wrapped input stream, incrementing <code>count</code> accordingly. If
     * skipping <code>n</code> bytes would cause <code>count</code> to pass <code>limit</code>, only skip up to
     * <code>limit</code>.
     */
    public synchronized long skip( long n ) throws IOException
    {
        if( count >= limit )
        {
            return 0L;
        }
        else
        {
            long skipped = 0L;
            // The wrapped skip may skip fewer bytes than asked, so count grows by the amount it
            // actually reports.
            if( n + count > limit )
            {
                skipped = super.skip( limit - count );
            }
            else
            {
                skipped = super.skip( n );
            }
            count += skipped;
            return skipped;
        }
    }

} // LimitedInputStream.java
