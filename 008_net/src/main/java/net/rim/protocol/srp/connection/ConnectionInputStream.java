/*
 * Presents a ConnectionInterface as a java.io.InputStream by passing each stream call straight to
 * the connection, so standard stream readers work on top of a link that reconnects itself. Every
 * method except markSupported is synchronized on this wrapper, so threads sharing one wrapper take
 * turns.
 */
package net.rim.protocol.srp.connection;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 * This class reads data from a connection.
 *
 */
public class ConnectionInputStream extends InputStream
{
    private ConnectionInterface connection; 
    private boolean closed;
    
    public ConnectionInputStream( ConnectionInterface connection )
    {
        this.connection = connection;
    }
    
    public synchronized int available() throws IOException
    {
        return connection.available();
       
    }

    public synchronized void close() throws IOException
    {
       connection.close();
    }

    public synchronized void mark(int readLimit)
    {
        connection.mark(readLimit);
    }

    public boolean markSupported()
    {
        return connection.markSupported();
    }

    public synchronized int read() throws IOException
    {
        return connection.read();
    }

    public synchronized int read(byte b[]) throws IOException
    {
      return connection.read( b );
    }

    /**
     * Returns whatever the connection returns; with Connection, end of stream never comes back as
     * -1 because it is turned into an EOFException and retried after reconnecting.
     */
    public synchronized int read(byte b[], int off, int len)
        throws IOException
    {
        return connection.read(b, off, len);
  
    }
    
    public synchronized void reset() throws IOException
    {
       connection.reset();
    }
    
    public synchronized long skip( long n ) throws IOException
    {
        return connection.skip( n );
        
    }   
}
