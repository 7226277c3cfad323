/*
 * Adapts a ByteSource to java.io.InputStream, reading straight from the source and returning -1
 * once remaining() reaches zero. A closed flag makes reads and skips throw IOException and makes
 * available() return 0, while the source itself is left untouched by close.
 */
package net.rim.utility.buffer;

import java.io.IOException;
import java.io.InputStream;

public class BufferInputStream extends InputStream {

    private static final int EOF = -1;
    private final ByteSource source;
    private boolean closed;

    public BufferInputStream( ByteSource source ) {
        this.source = source;
    }

    @Override
    public int read( byte[] a_buf, int a_off, int a_len ) throws IOException {
        if ( closed ) {
            throw new IOException( "InputStream is closed" );
        }
        if ( a_len <= 0 ) {
            return 0;
        }
        int r = source.remaining();
        if ( r <= 0 ) {
            return EOF;
        }
        // Reads at most what the source holds, so a request of 100 bytes with 30 remaining returns
        // 30 instead of underflowing.
        r = Math.min( a_len, r );
        source.readInto( a_buf, a_off, r );
        return r;
    }

    @Override
    public int read() throws IOException {
        if ( closed ) {
            throw new IOException( "InputStream is closed" );
        }
        // Masking maps the signed byte into 0..255, so only end of data can return -1.
        return source.remaining() > 0 ? 0xff & source.readByte() : EOF;
    }

    @Override
    public int available() {
        if ( closed ) {
            return 0;
        }
        return source.remaining();
    }

    @Override
    public long skip( long n ) throws IOException {
        if ( closed ) {
            throw new IOException( "InputStream is closed" );
        }
        if ( n <= 0 ) {
            return 0;
        }
        int r = source.remaining();
        if ( r <= 0 ) {
            return EOF;
        }
        // The cast cannot truncate, because the minimum is at most the int remaining count.
        r = (int)Math.min( n, r );
        source.skip( r );
        return r;
    }

    @Override
    public void close() {
        closed = true;
    }
}
