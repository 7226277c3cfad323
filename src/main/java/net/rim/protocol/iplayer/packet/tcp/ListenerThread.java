package net.rim.protocol.iplayer.packet.tcp;

import net.rim.protocol.iplayer.base.LogHelper;

/** 
 * A thread that listens for new sockets on the provided server socket. This
 * class is part of a protocol.  It should not be used in applications.
 */
class ListenerThread extends Thread
{
    /* the TcpServerSocket that we're listening to */
    private TcpServerSocket server;

    final TcpServerSocket owner;

    /**
     * Starts the thread on the given ServerSocket.
     * 
     * @param owner	the server socket that owns this listener.
     * @param in_ServerSocket	the ServerSocket to listen on.
     */
    ListenerThread(final TcpServerSocket owner, TcpServerSocket in_ServerSocket)
    {
        super();
        this.owner = owner;
        // Only one listener is allowed per server. A second construction throws before touching
        // owner.listener, and the field is set before start() so accept() sees it at once.
        if (owner.listener != null)
        {
            throw new IllegalStateException(LogHelper.getResource("LISTEN4NEWSOCKETS_SINGLETON"));
        }
        owner.listener = this;
        server = in_ServerSocket;
        start();
    }

    /** 
     * Calls listenLoop on the provided TcpServerSocket and performs no
     * other action. The server socket will continue to listen until this
     * thread is interrupted.
     */
    @Override
    public void run()
    {
        // Returns only once listenLoop sees this thread interrupted.
        server.listenLoop();
    }
}
