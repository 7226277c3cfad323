/*
 * A server socket whose connections carry framed blocks. A background acceptor thread accepts TCP
 * connections and gives each one a worker thread. The worker scans for HEADER_MAGIC, reads the
 * frame length and limits the socket's input to it. Sockets that pass this handshake go on
 * readySockets, where accept() waits for them and moves them to acceptedSockets. When the user
 * closes a ProxySocket, it returns through resumeSocket and a new worker waits for its next frame
 * header on the same connection. close() interrupts all threads and really closes every socket it
 * still holds.
 */
package net.rim.ippp.transport2;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.service.log.LogService;

/**
 * A ProxyServerSocket provides a way to "listen for" incoming connections and queue them so they can be obtained by
 * users of the ProxyServerSocket class. When a <code>ProxySocket</code> is closed by its user, the socket is handed
 * back to this server socket and waits for its next handshake.
 *
 *
 */
public class ProxyServerSocket extends java.net.ServerSocket
{

    /**
     * After the server accepts the connection, the clients must send these magic numbers followed by the number of
     * bytes they intend to send.
     */
    public static final long HEADER_MAGIC = 2429900971584047840L;
    /**
     * A client that sends these 8 bytes while a worker is scanning for the header has its
     * connection closed.
     */
    public static final long TERMINATOR_MAGIC = -5308027801756542261L;
    /**
     * Read timeout in milliseconds set on each newly accepted socket. The handshake suspends it
     * and restores it once the header is read.
     */
    public static final int ACCEPT_TIMEOUT = 2000;

    private Vector readySockets = new Vector(); //< All sockets in here are ready to roll
    private Vector acceptedSockets = new Vector(); //< All sockets in here have a user somewhere else

    /**
     * Set once by the first accept() call; close() interrupts it.
     */
    private Thread acceptorThread; //< A reference to the thread that accepts new connections

    /**
     * The <code>workerThreads</code> are the ones associated with the handshaking phase. They are not responsible for
     * accepting connections.
     */
    private Vector workerThreads = new Vector();

    /**
     * Constructs a new <code>ProxyServerSocket</code> object by calling <code>ServerSocket()</code>.
     *
     * @exception IOException
     *                if the server socket cannot be created.
     */
    public ProxyServerSocket() throws IOException
    {
        super();
    }

    /**
     * Constructs a new <code>ProxyServerSocket</code> object by calling <code>ServerSocket(port)</code>.
     *
     */
    public ProxyServerSocket( int port ) throws IOException
    {
        super( port );
    }

    /**
     * Constructs a new <code>ProxyServerSocket</code> object by calling <code>ServerSocket(port, backlog)</code>.
     */
    public ProxyServerSocket( int port, int backlog ) throws IOException
    {
        super( port, backlog );
    }

    /**
     * Constructs a new <code>ProxyServerSocket</code> object by calling <code>ServerSocket(port, backlog,
     * address)</code>.
     */
    public ProxyServerSocket( int port, int backlog, InetAddress address ) throws IOException
    {
        super( port, backlog, address );
    }

    /**
     * <p>
     * This method keeps accepting connections until the test <code>Thread.currentThread().isInterrupted()</code>
     * becomes true.
     * </p>
     * <p>
     * Passes connection handshaking off to another thread by adding it to <code>workerThreads</code> and starting the
     * thread.
     * </p>
     */
    private void runAcceptLoop()
    {
        // The loop ends only through its interrupt checks, which close() triggers. Closing the
        // underlying ServerSocket also makes a blocked implAccept throw, so the catch block sees
        // the interrupt and returns.
        while( true )
        {
            try
            {
                // Get a socket, set the timeout on it then hand it off
                // for processing elsewhere

                final ProxySocket accepted = new ProxySocket( this );
                accepted.setSoTimeout( ACCEPT_TIMEOUT );
                // Blocks until a client connects, then binds that connection to the ProxySocket.
                implAccept( accepted );

                if( accepted != null )
                {
                    // The anonymous thread registers itself in workerThreads and starts itself
                    // from its instance initializer, so close() can interrupt it even while its
                    // handshake is still running. run removes it again when the handshake ends.
                    new Thread()
                    {

                        private ProxyServerSocket owner;
                        private ProxySocket connection;

                        {
                            owner = ProxyServerSocket.this;
                            connection = accepted;
                            synchronized( ProxyServerSocket.this.workerThreads )
                            {
                                ProxyServerSocket.this.workerThreads.add( this );
                            }
                            start();
                        }

                        public void run()
                        {
                            ProxyServerSocket.this.performHandshake( this.connection );
                            synchronized( ProxyServerSocket.this.workerThreads )
                            {
                                ProxyServerSocket.this.workerThreads.remove( this );
                            }
                        }

                    };
                }

                if( Thread.currentThread().isInterrupted() )
                {
                    return;
                }
            }
            catch( IOException e )
            {
                // An IOException while the thread is interrupted means shutdown. Any other
                // IOException is logged at debug level and accepting continues; a failure to reach
                // the log service is ignored.
                if( Thread.currentThread().isInterrupted() )
                {
                    return;
                }

                try
                {
                    LogTarget2 log = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService( "LOG" );
                    log.log( LogService.LEVEL_DEBUG, LogHelper.getResource( "EV_SOCKET_FAILURE" ) + " : "
                            + e.toString() );
                }
                catch( Exception ex )
                {
                }
            }

        }
    }

    /**
     * Reads the raw stream byte by byte until the header magic is seen, then reads the block length and sets it as the
     * limit of the socket's input stream. A client may send TERMINATOR_MAGIC to have its connection dropped. If the
     * handshake succeeds, the socket is put into the ready queue for <code>accept()</code>.
     */
    private void performHandshake( ProxySocket socket )
    {
        try
        {
            // The old timeout is kept so it can be restored. Blocking with no timeout lets a
            // worker wait as long as the client takes to send the next header.
            int oldTimeout = socket.getSoTimeout();
            socket.setSoTimeout( 0 ); // make it block

            DataInputStream in = new DataInputStream( socket.getRawInputStream() );

            long identifier = 0;
            // identifier is a sliding window over the last 8 bytes read. Each byte is shifted in
            // from the right and the oldest byte drops off the top, so the loop ends as soon as
            // the most recent 8 bytes equal HEADER_MAGIC. Any bytes before the header are
            // discarded.
            while( identifier != ProxyServerSocket.HEADER_MAGIC )
            {
                identifier <<= 8;
                identifier |= in.readByte() & 0xFF;

                // The same window is compared with TERMINATOR_MAGIC, and an interrupt from close()
                // is honoured between bytes. In either case the connection is closed and never
                // reaches readySockets.
                if( identifier == ProxyServerSocket.TERMINATOR_MAGIC
                        || Thread.currentThread().isInterrupted() )
                {
                    socket.closeSocket();
                    socket = null;
                    return;
                }
            }

            // The 4-byte length after the header becomes the limit of the socket's
            // LimitedInputStream, which also resets its count. The user therefore reads exactly
            // that many bytes before seeing end of stream.
            int count = in.readInt();
            ((LimitedInputStream) socket.getInputStream()).setLimit( count );

            socket.setSoTimeout( oldTimeout );
        }
        catch( Exception e )
        {
            try
            {
                // A failed handshake, such as a client disconnecting mid-header, closes the
                // connection for good instead of returning it to the pool.
                socket.closeSocket();
                socket = null;

                if( Thread.currentThread().isInterrupted() )
                {
                    return;
                }

                LogTarget2 log = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService( "LOG" );
                log.log( LogService.LEVEL_DEBUG, LogHelper.getResource( "EV_CONNECTION_FAILURE" ) + " : "
                        + e.toString() );
                return;
            }
            catch( Exception ex )
            {
            }

        }

        // notify wakes one thread waiting in accept(), since each ready socket goes to one caller.
        synchronized( this.readySockets )
        {
            readySockets.add( socket );
            readySockets.notify();
        }
    }

    /**
     * The given socket is not being used anymore by its user. If it was handed out by <code>accept()</code>, a new
     * worker thread waits for its next handshake.
     *
     * @param socket
     *            The returned socket.
     */
    public void resumeSocket( final ProxySocket socket )
    {
        synchronized( acceptedSockets )
        {
            // Only sockets that accept() handed out are in acceptedSockets. A second close of the
            // same socket, or a close of one already shut by close(), returns here without
            // starting another handshake.
            if( !acceptedSockets.contains( socket ) )
            {
                return;
            }

            acceptedSockets.remove( socket );

            // The same self-registering worker as in runAcceptLoop, so a returned socket goes
            // through the handshake again before it can be accepted.
            new Thread()
            {

                private ProxyServerSocket owner;
                private ProxySocket connection;

                {
                    owner = ProxyServerSocket.this;
                    connection = socket;
                    synchronized( ProxyServerSocket.this.workerThreads )
                    {
                        ProxyServerSocket.this.workerThreads.add( this );
                    }
                    start();
                }

                public void run()
                {
                    ProxyServerSocket.this.performHandshake( this.connection );
                    synchronized( ProxyServerSocket.this.workerThreads )
                    {
                        ProxyServerSocket.this.workerThreads.remove( this );
                    }
                }

            };

        }
    }

    /**
     * <p>
     * Hand off a valid connection, even if it means starting up the accepting thread for the first time.
     * </p>
     *
     * @throws IOException
     */
    public Socket accept() throws IOException
    {
        //start listening a single time
        if( acceptorThread == null )
        {
            // The acceptor starts lazily on the first accept(). The initializer's check throws
            // IllegalStateException if another acceptor was registered in the meantime.
            new Thread()
            {

                private ProxyServerSocket owner;

                {
                    if( ProxyServerSocket.this.acceptorThread != null )
                    {
                        throw new IllegalStateException( LogHelper.getResource( "LISTEN4NEWSOCKETS_SINGLETON" ) );
                    }
                    ProxyServerSocket.this.acceptorThread = this;
                    owner = ProxyServerSocket.this;
                    start();
                }

                public void run()
                {
                    ProxyServerSocket.this.runAcceptLoop();
                }

            };
        }

        ProxySocket connected;
        // Get an open connection (ready for IO at this point)
        synchronized( readySockets )
        {
            // With no ready socket, the caller waits until performHandshake adds one and notifies.
            // An interrupt while waiting surfaces as an IOException.
            if( readySockets.size() == 0 )
            {
                try
                {
                    readySockets.wait();
                }
                catch( InterruptedException e )
                {
                    throw new IOException( LogHelper.getResource( "PERSISTENT_SERVER_SOCKET_INTERRUPTED" ) + " "
                            + e.toString() );
                }
            }

            connected = (ProxySocket) readySockets.remove( 0 );
        }
        // Done!

        synchronized( acceptedSockets )
        {
            // Tracking the socket here lets resumeSocket recognise it on close and lets close()
            // shut it down.
            acceptedSockets.add( connected );
        }

        return connected;

    }

    /**
     * Call the parent's close method to actually close this ServerSocket. Quit the accepting thread if it is alive, and
     * quit the worker threads.
     *
     * @throws IOException
     */
    public void close() throws IOException
    {
        //shutdown the accepting thread
        if( acceptorThread != null )
        {
            synchronized( acceptorThread )
            {
                // Interrupting first makes the acceptor exit once super.close() below makes its
                // pending accept fail.
                acceptorThread.interrupt();
            }
        }

        //shutdown the worker threads
        int i;
        synchronized( workerThreads )
        {
            for( i = 0; i < workerThreads.size(); ++i )
            {
                ((Thread) workerThreads.get( i )).interrupt();
            }
        }

        //Cleanup the connections we created :)
        synchronized( readySockets )
        {
            i = 0;
            // Each pass removes index 0 until the list is empty. closeSocket closes the real
            // connection instead of going back through resumeSocket.
            while( i < readySockets.size() )
            {
                ((ProxySocket) readySockets.remove( i )).closeSocket();
            }
        }

        // Even though they're working, we want to end their lives.

        synchronized( acceptedSockets )
        {
            i = 0;
            while( i < acceptedSockets.size() )
            {
                ((ProxySocket) acceptedSockets.remove( i )).closeSocket();
            }
        }

        // Closing the listening socket last wakes the acceptor from implAccept so it can see its
        // interrupt.
        super.close();
    }

} // ProxyServerSocket.java
