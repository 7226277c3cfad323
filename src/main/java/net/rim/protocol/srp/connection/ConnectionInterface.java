/*
 * Declares stream-style operations over a link that can be established and dropped, so
 * ConnectionInputStream and ConnectionOutputStream can wrap any implementation. connect and
 * disconnect control the link, setTimeOut configures it, and the read, write, mark and skip
 * methods mirror java.io stream signatures.
 */
package net.rim.protocol.srp.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * This interface defines stream-like operations over a connection.
 *
 */
public interface ConnectionInterface
{
    public void close() throws IOException;
    
    public void connect() throws IOException;
   
    public void disconnect() throws IOException;
   
    public void flush() throws IOException;
   
    public InputStream getInputStream() throws IOException;
   
    public OutputStream getOutputStream() throws IOException;
   
    public boolean isConnected();
   
    public int read() throws IOException;
   
    public int read( byte[] b ) throws IOException;
   
    public int read( byte[] b, int off, int len ) throws IOException;
   
    public void reset() throws IOException;
   
    /**
     * Connection applies this value only at its next connect.
     */
    public void setTimeOut( long timeOut );
   
    public long skip( long n ) throws IOException ;
   
    public void write( byte[] b ) throws IOException;
   
    public void write( byte[] b, int off, int len ) throws IOException;
   
    public void write( int b ) throws IOException;

    public int available() throws IOException;

    public void mark(int readLimit);

    public boolean markSupported();
}
