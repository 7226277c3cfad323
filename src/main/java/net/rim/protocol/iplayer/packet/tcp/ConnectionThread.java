package net.rim.protocol.iplayer.packet.tcp;

/** 
 * A thread that performs the handshake on a newly accepted socket and then
 * removes itself from the owner's worker threads. This class is part of a
 * protocol. It should not be used in applications. */
class ConnectionThread extends Thread
{
    /* the server socket that performs the handshake */
    private TcpServerSocket handler;

    /* the accepted socket to perform the handshake on; TcpServerSocket.close() closes it */
    AcceptedSocket socket;

    final TcpServerSocket owner;

    /** 
     * Creates a ConnectionThread for the provided owner server socket, using the
     * specified handler and socket, and starts it.
     */
    ConnectionThread(final TcpServerSocket owner, final TcpServerSocket handler, final AcceptedSocket socket)
    {
        super();
        this.owner = owner;
        this.handler = handler;
        this.socket = socket;
        // The thread is registered before start(), so close() on the owner can interrupt it even
        // before it runs. The same lock guards close()'s walk over the list.
        synchronized (owner.workerThreads)
        {
            owner.workerThreads.add(this);
        }
        start();
    }

    /**
     * Performs the handshake with the client on the provided socket, which
     * inserts the socket into the pending sockets Vector, and then removes this
     * thread from the owner's worker threads.
     */
    @Override
    public void run()
    {
        // Handshake is performed in this thread, allowing the caller
        // to return immediately to listening for new sockets:
        handler.handshake(socket);
        // Removal happens whether the handshake queued the socket or closed it, because
        // handshake() catches its own exceptions.
        synchronized (owner.workerThreads)
        {
            owner.workerThreads.remove(this);
        }
    }
}
