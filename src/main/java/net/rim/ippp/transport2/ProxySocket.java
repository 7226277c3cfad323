/*
 * A client connection owned by ProxyServerSocket. Its input is exposed through a single
 * LimitedInputStream that the server's handshake re-limits to each frame, while the raw stream is
 * used only to read the frame header. close() hands the socket back to the server for its next
 * handshake; only closeSocket() really closes the connection.
 */
package net.rim.ippp.transport2;

import java.io.IOException;
import java.io.InputStream;

/**
 * A socket accepted by a <code>ProxyServerSocket</code>. Closing it hands it back to the server socket.
 */
public class ProxySocket extends java.net.Socket
{

    /**
     * The owning server socket, used by close() to hand this socket back.
     */
    private ProxyServerSocket mess;

    /**
     * Variable <code>lis</code> is a reference to our custom InputStream wrapper for the socket's InputStream.
     */
    private LimitedInputStream lis;

    /**
     * Constructs a new <code>ProxySocket</code> that managed by the given parent server socket.
     *
     * @param server
     *            The <code>ProxyServerSocket</code> that manages this socket.
     */
    public ProxySocket( ProxyServerSocket server )
    {
        mess = server;
    }

    /**
     * Return the socket to the ServerSocket for resuming its recycle phase.
     */
    public void close() throws IOException
    {
        mess.resumeSocket( this );
    }

    /**
     * Returns a <code>LimitedInputStream</code> that reads from the underlying socket. <code>getInputStream()</code>
     * always returns the same stream and the returned stream maybe used across handshakes.
     *
     * @throws IOException
     */
    public InputStream getInputStream() throws IOException
    {
        if( lis == null )
        {
            // Created once and kept, so the limit set by each handshake applies to the stream the
            // user already holds.
            lis = new LimitedInputStream( super.getInputStream() );
        }
        return lis;
    }

    /**
     * Returns the <code>InputStream</code> that corresponds to the underlying socket.
     *
     * @throws IOException
     */
    public InputStream getRawInputStream() throws IOException
    {
        return super.getInputStream();
    }

    /**
     * Close the underlying socket.
     */
    public void closeSocket() throws IOException
    {
        // Bypasses the hand-back in close() and closes the TCP connection itself.
        super.close();
    }
}
