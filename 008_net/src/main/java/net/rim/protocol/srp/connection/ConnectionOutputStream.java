/*
 * Presents a ConnectionInterface as a java.io.OutputStream, passing close, flush and each write to
 * the connection, which may block while it reconnects; none of these methods are synchronized.
 */
package net.rim.protocol.srp.connection;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * This class represents writes to a connection.
 * 
 */
public class ConnectionOutputStream extends OutputStream
{
    protected ConnectionInterface connection;

    private boolean closed;

    public ConnectionOutputStream( ConnectionInterface connection )
    {
        this.connection = connection;
    }

    public void close() throws IOException
    {
        connection.close();

    }

    public void flush() throws IOException
    {
        connection.flush();

    }

    /**
     * Forwards the whole array as one ranged write, so a null array fails here before reaching the
     * connection.
     */
    public void write( byte b[] ) throws IOException
    {
        connection.write( b, 0, b.length );
    }

    public void write( byte b[], int off, int len ) throws IOException
    {
        connection.write( b, off, len );
    }

    public void write( int b ) throws IOException
    {
        connection.write( b );
    }
}
