package net.rim.protocol.iplayer.packet.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/** 
 * A Socket that when closed is handed back to its TcpServerSocket for reuse
 * instead of actually being closed. This class is part of a protocol. It
 * should not be used in applications.
 */
public class AcceptedSocket extends Socket
{

    private TcpServerSocket server;

    private LimitedInputStream limitedInput;

    /**
     * Create an instance of AcceptedSocket.
     * 
     * @param in_ServerSocket	for server socket from which this socket was accepted.
     */
    public AcceptedSocket(TcpServerSocket in_ServerSocket)
    {
        super();
        server = in_ServerSocket;
    }

    /* 
     * Reinsert the socket into the server, rather than close it down.
     */
    @Override
    public void close()
    {
        // A closed socket is handshaken again and reappears from accept(). Only closeUnderlying()
        // ends the connection.
        server.releaseSocket(this);
    }

    /* 
     * Get the LimitedInputStream associated with this accepted socket.
     * 	@see java.net.Socket#getInputStream()
     */
    @Override
    public InputStream getInputStream()
    throws IOException
    {
        if (limitedInput == null)
        {
            // One LimitedInputStream serves the socket across all handshakes, and setLimit resets
            // it for each message. Until then its limit is 0 and reads return -1.
            limitedInput = new LimitedInputStream(super.getInputStream());
        }
        return limitedInput;
    }

    /**
     * Get the raw, unlimited, socket input stream.
     * 
     * @return The raw socket input stream.
     */
    InputStream getRawInputStream() throws IOException
    {
        // The handshake reads the header through this stream because the limited one would return
        // -1 before a limit is set.
        return super.getInputStream();
    }

    /*
     * Actually close the socket
     * 
     * @see java.net.Socket#close()
     */
    void closeUnderlying() throws IOException
    {
        super.close();
    }

}
