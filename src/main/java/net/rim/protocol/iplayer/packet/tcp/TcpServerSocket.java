package net.rim.protocol.iplayer.packet.tcp;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.service.log.LogService;

/**
 * A ServerSocket that manages persistent TCP connections. Sockets returned by
 * accept are not actually closed when they're closed. Instead, they are
 * handshaken again and provided in response to future requests to accept.
 */
public class TcpServerSocket extends ServerSocket
{
    // Magic that ends the handshake header:
    public static final long HEADER_MAGIC = 2429900971584047840l;

    // Magic that aborts the handshake:
    public static final long TRAILER_MAGIC = -5308027801756542261l;

    // Time we wait on each accept before checking for shutdown:
    public static final int ACCEPT_TIMEOUT_MS = 2000;

    // Sockets that completed the handshake and wait to be accepted:
    private Vector pendingSockets = new Vector();

    // Sockets that have been returned by accept:
    private Vector activeSockets = new Vector();

    // Thread to listen for new incoming sockets:
    ListenerThread listener;

    // Worker threads:
    Vector workerThreads = new Vector();

    /** 
     * Create a new TcpServerSocket.
     * 
     * @throws IOException	if an error occurs
     */
    public TcpServerSocket() throws IOException
    {
        super();
    }

    /** 
     * Create a new TcpServerSocket.
     * 
     * @param port	Port on which to listen for connections
     * 
     * @throws IOException	if an error occurs
     */
    public TcpServerSocket(int port) throws IOException
    {
        super(port);
    }

    /** 
     * Create a new TcpServerSocket.
     * 
     * @param port		Port on which to listen for connections
     * @param backlog	Maximum number of pending connections
     * 
     * @throws IOException	if an error occurs
     */
    public TcpServerSocket(int port, int backlog) throws IOException
    {
        super(port, backlog);
    }

    /** 
     * Create a new TcpServerSocket.
     * 
     * @param port		Port on which to listen for connections
     * @param backlog	Maximum number of pending connections
     * @param bindAddr	Local address to bind to
     * @throws IOException	if an error occurs
     */
    public TcpServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException
    {
        super(port, backlog, bindAddr);
    }

    /**
     * The main loop where we listen for connections and pass them off to new
     * threads for processing.
     */
    final void listenLoop()
    {
        Socket s = null;
        LogService log = null;
        // Runs on the ListenerThread until it is interrupted. close() sets that interrupt and then
        // closes the server socket, so the IOException from implAccept finds the flag set and the
        // loop returns without logging.
        do
        {
            try
            {
                // implAccept fills in an unconnected Socket, so a fresh AcceptedSocket is built
                // for every connection. It carries this server so that its close() can be handed
                // back.
                s = new AcceptedSocket(this);

                // Ensure that if the switch disappears without telling us
                // that we don't get tied up trying to read the original socket.
                s.setSoTimeout(ACCEPT_TIMEOUT_MS);

                // Blocks until a new connection is established:
                implAccept(s);

                if (s != null)
                {
                    new ConnectionThread(this, this, (AcceptedSocket)s);
                }
            }
            catch (IOException ex)
            {
                // don't want to pollute the log if we're being shut down
                if (Thread.currentThread().isInterrupted())
                {
                    return;
                }
                // Logging failures are swallowed, so one failed accept never stops the loop and
                // the next iteration accepts again.
                try
                {
                    log = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                    log.logObject(LogService.LEVEL_DEBUG, (Object) (LogHelper.getResource("EV_SOCKET_FAILURE") + " : " + ex.toString()));
                }
                catch (Exception ex2)
                {
                    log = null;
                }
            }
        }
        while (!Thread.currentThread().isInterrupted());
    }

    /**
     * Perform the handshake with the client. This method does not return
     * until the client has completed its half of the handshake. The existing
     * SoTimeout is preserved.
     * 
     * @param in_Socket the socket for which to perform the handshake.
     */
    final void handshake(AcceptedSocket in_Socket)
    {
        // The saved value is the ACCEPT_TIMEOUT_MS set in listenLoop, or whatever the socket had
        // when it was released for re-use.
        int timeOut;
        try
        {
            // Adjust the timeout so we reset it to this later on:
            timeOut = in_Socket.getSoTimeout();
            // Zero means no timeout, so the client may stay idle between messages without the
            // socket being dropped.
            in_Socket.setSoTimeout(0);
            // Read the header from the raw socket stream:
            DataInputStream in = new DataInputStream(in_Socket.getRawInputStream());

            // data is a sliding window over the last 8 bytes read. Each byte shifts in at the low
            // end and the oldest falls off the top. After bytes b1..b9 it holds b2..b9, so the
            // magic is found after any amount of leading bytes.
            long data = 0l;
            while (data != HEADER_MAGIC)
            {
                data = (data << 8) | (in.readByte() & 0x000000FF);

                // Give up on the trailer magic or when being shut down:
                if (data == TRAILER_MAGIC || Thread.currentThread().isInterrupted())
                {
                    // The abort magic ends the connection for real. The socket is added to neither
                    // pendingSockets nor activeSockets.
                    in_Socket.closeUnderlying();
                    in_Socket = null;
                    return;
                }
            }

            // Adjust the input stream so that it limits reads to the count in the header:
            ((LimitedInputStream)in_Socket.getInputStream()).setLimit(in.readInt());

            // Set the timeout back to what it was before:
            in_Socket.setSoTimeout(timeOut);
        }
        catch (Exception ex)
        {
            // An EOF or any other failure while reading the header closes the connection for good.
            // It is not retried.
            try
            {
                // Close the socket down and move along:
                in_Socket.closeUnderlying();
                in_Socket = null;
                // don't want to pollute the log if we're being shut down
                if (Thread.currentThread().isInterrupted())
                {
                    return;
                }
                LogService log = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                log.logObject(LogService.LEVEL_DEBUG, (Object) (LogHelper.getResource("EV_CONNECTION_FAILURE") + " : " + ex.toString()));
            }
            catch (Exception ex2)
            {
                // don't want things to blow up here
            }
            return;
        }

        // Add the socket to the pending queue:
        synchronized (pendingSockets)
        {
            // Only a socket whose header completed gets here. Its limited stream is set to the
            // 4-byte big-endian count that followed the magic. notify wakes one waiting accept per
            // queued socket.
            pendingSockets.add(in_Socket);

            // Notify anyone waiting for new sockets to come in:
            pendingSockets.notify();
        }
    }

    /**
     * Called by an accepted socket when it closes, this method will handshake
     * the socket again for re-use.
     * 
     * @param in_Socket	the socket to reuse.
     */
    void releaseSocket(AcceptedSocket in_Socket)
    {
        // activeSockets holds only sockets handed out by accept and not yet released. A second
        // close() on the same socket, or one after the server's close() emptied the list, finds
        // nothing and starts no new handshake.
        synchronized (activeSockets)
        {
            // Do we still have that socket in our collection?
            if (activeSockets.contains(in_Socket))
            {
                activeSockets.remove(in_Socket);
                // Handshake again so the socket can be accepted once more:
                new ConnectionThread(this, this, in_Socket);
            }
        }
    }

    /**
     * Get the socket which is at the beginning of the queue for new sockets
     * and pop it off the list. This means that if there are no sockets in the
     * pending queue that this method will block until there are.
     * 
     * @return	the socket
     * 
     * @throws	IOException	if an exception occurs during accept
     */
    @Override
    public Socket accept() throws IOException
    {
        // The listener starts on the first accept, so constructing the server alone reads nothing
        // from the network. ListenerThread refuses a second instance for the same server.
        if (listener == null)
        {
            // We are now ready to accept incoming connections:
            new ListenerThread(this, this);
        }

        AcceptedSocket child;

        synchronized (pendingSockets)
        {
            // Wait for a socket to complete its handshake:
            if (pendingSockets.size() == 0)
            {
                try
                {
                    pendingSockets.wait();
                }
                catch (InterruptedException ex)
                {
                    // The interrupt is reported as an IOException to fit the accept() signature.
                    throw new IOException(LogHelper.getResource("PERSISTENT_SERVER_SOCKET_INTERRUPTED") + " " + ex.toString());
                }
            }

            // Pop the socket off and return it:
            child = (AcceptedSocket)pendingSockets.remove(0);
        }
        synchronized (activeSockets)
        {
            // Recording the socket here is what lets releaseSocket turn its later close() into a
            // new handshake.
            activeSockets.add(child);
        }
        return child;
    }

    /**
     * Closes server socket and invalidates presently active and pending sockets. 
     *
     * @throws	IOException	if the server socket or one of the sockets cannot be closed.
     */
    @Override
    public void close() throws IOException
    {
        // Threads are interrupted before any socket is closed, so the failures those closes cause
        // are treated as shutdown and not logged.
        if (listener != null)
            // Interrupt any waitees if we've created a listener...
            synchronized (listener)
            {
                listener.interrupt();
            }
        // Interrupt worker threads:
        synchronized (workerThreads)
        {
            for (int i = 0; i < workerThreads.size(); i++)
            {
                ConnectionThread worker = (ConnectionThread)workerThreads.get(i);
                worker.interrupt();
                // An interrupt does not unblock a socket read, so the socket in its handshake is
                // closed too.
                worker.socket.closeUnderlying();
            }
        }

        // closeUnderlying is used because the sockets' own close() would only start another
        // handshake.
        synchronized (pendingSockets)
        { // close pending sockets
            while (!pendingSockets.isEmpty())
                ((AcceptedSocket)pendingSockets.remove(0)).closeUnderlying();
        }

        synchronized (activeSockets)
        { // close active sockets
            while (!activeSockets.isEmpty())
                ((AcceptedSocket)activeSockets.remove(0)).closeUnderlying();
        }

        // Closing the server socket last unblocks the listener's implAccept, which then returns on
        // the interrupt flag set above.
        super.close();
    }
}
