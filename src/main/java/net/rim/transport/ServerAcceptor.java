package net.rim.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import net.rim.cache.scheduler.Scheduler;
import net.rim.cache.scheduler.SchedulerFactory;
import net.rim.transport2.Transport;

/**
 * Accepts incoming connections on a server channel that is registered
 * with the dispatcher, and stops accepting while too many connections are open.
 *
 */
public class ServerAcceptor implements KeyHandler, ConnectionListener
{

    private ServerSocketChannel serverChannel;
    private Connector2 factory;
    private SelectionKey selectionKey;
    private SelectorDispatcher dispatcher;
    private Transport bufferPool;
    private ConnectionSettings options;
    private Scheduler workerPool;
    /**
     * Accepted connections now open; changed only under countLock.
     */
    private int connectionCount;
    /**
     * True while accept interest is cleared, so it is cleared and restored only once each.
     */
    private boolean throttled;
    private boolean _started = false;
    /**
     * Separate from the instance monitor, so connection callbacks never wait behind dispatch,
     * bind2 or stop.
     */
    private Object countLock;

    public ServerAcceptor(Connector2 factory)
    {
        this.factory = factory;
        this.connectionCount = 0;
        this.throttled = false;
        this.countLock = new Object();
    }

    @Override
    public synchronized void dispatch()
    {
        // stop clears _started while holding this monitor, so an accept event already selected
        // does nothing.
        if (!_started)
        {
            return;
        }

        try
        {
            //accept the connection from the channel
            SocketChannel channel = serverChannel.accept();
            // A non-blocking accept returns null when no connection is pending.
            if (channel != null)
            {

                InetAddress address = channel.socket().getInetAddress();
                Contact conList = options.getHandler();
                // With no Contact configured every address is accepted; a blocked address is
                // closed before any connection exists.
                if (conList == null || conList.isBlocked(address) == false)
                {
                    try
                    {
                        // The channel must be non-blocking before it can be registered with the
                        // selector; on failure it is closed and reported as a server error.
                        channel.configureBlocking(false);
                    }
                    catch (IOException e)
                    {
                        channel.close();
                        throw e;
                    }
                    SocketConnection2 connection = new SocketConnection2(dispatcher, channel);
                    /* the connection reports connect and disconnect events to this acceptor
                     so that the number of connections can be managed and throttling 
                     can take place */

                    connection.setListener(this);
                    connection.setSink(bufferPool);
                    connection.setSettings(options);
                    connection.setTimerFactory(workerPool);
                    IoHandler2 h = null;
                    try
                    {
                        //let the handler be created with a fully configured connection
                        h = factory.createHandler(connection);
                    }
                    catch (ConnectorException t)
                    {
                        //exception could come from outside world
                        //we need to close this connection
                        channel.close();
                        throw t;
                    }

                    connection.setStateMachine(h);
                    try
                    {
                        // A failed start closes the channel and is reported through onAcceptError
                        // rather than onServerError.
                        connection.start();
                    }
                    catch (net.rim.transport.transport2.TransportException t)
                    {
                        //1 close this connection
                        channel.close();
                        //2 call on error for the accept
                        throw t;
                    }

                }
                else
                {
                    // blocked address
                    channel.close();
                }
            }
        }
        catch (IOException e)
        {
            // Failures are reported to the codec, or dropped if there is none, and never
            // propagate, so the acceptor stays registered and keeps accepting.
            if (this.options.getCodec() != null)
            {
                this.options.getCodec().onServerError(e);
            }
        }
        /* we could get an exception if we couldnt handle the connection */
        catch (ConnectorException e)
        {
            if (this.options.getCodec() != null)
            {
                this.options.getCodec().onServerError(e);
            }
        }
        catch (net.rim.transport.transport2.TransportException e)
        {
            if (this.options.getCodec() != null)
            {
                this.options.getCodec().onAcceptError(e);
            }
        }

    }

    public synchronized boolean isActive()
    {
        return _started && serverChannel != null && serverChannel.isOpen();
    }

    /**
     * Binds the serverChannel, starts the dispatcher and the timer, and registers
     * this acceptor for accept events.
     * 
     * @exception IOException if the serverChannel to the given port could not be made
     * @exception IllegalStateException if already started, if no buffer pool or options were set,
     *            or if the port is not positive
     */
    public synchronized void bind2(InetAddress address, int port) throws IOException
    {
        // Needs setBufferPool and setOptions first; port 0 is rejected rather than given an
        // ephemeral port.
        if (_started || bufferPool == null || options == null || port <= 0)
        {
            throw new IllegalStateException();
        }
        InetSocketAddress socketAddress;
        if (address == null)
        {
            // No address binds every local interface.
            socketAddress = new InetSocketAddress(port);
        }
        else
        {
            socketAddress = new InetSocketAddress(address, port);
        }

        serverChannel = ServerSocketChannel.open();
        // the second argument is the backlog
        serverChannel.socket().bind(socketAddress, options.getPollIntervalMillis());
        serverChannel.configureBlocking(false);
        //create the dispatcher for server connections to receive requests.
        dispatcher = new SelectorDispatcher(options.getCodec());
        dispatcher.start();
        workerPool = SchedulerFactory.createTimer();
        workerPool.start();
        //register this class to start receiving message from clients
        //this is related to the dispatcher class and not selector
        selectionKey = dispatcher.register(serverChannel, this, SelectionKey.OP_ACCEPT);
        // Set last so a failure above leaves the acceptor unstarted; dispatch is synchronized, so
        // an event selected before this waits until bind2 returns.
        _started = true;
    }

    /** called by dispatcher
     nothing to destroy for the server*/

    @Override
    public synchronized void destroy()
    {
    }

    /**
     * Stops the serverChannel. Stops the internal timer and closes the serverChannel by calling
     * {@link java.nio.channels.ServerSocketChannel#close} on the underlying channel. After returning from this method no
     * new connection attempts will be received by this service.
     * 
     * @exception IOException if the serverChannel encounters a problem while stopping.
     * @exception IllegalStateException if the serverChannel is already stopped
     */
    public synchronized void stop() throws IOException
    {
        if (!_started)
        {
            throw new IllegalStateException();
        }
        // Cleared before the key is cancelled, so a dispatch waiting on this monitor returns
        // without accepting.
        _started = false;
        //no need for the dispathcer to listen for key events
        //for this acceptor
        dispatcher.cancelKey(selectionKey);
        //close the channel so that no more events are retrieved
        serverChannel.close();
        // Blocks until every accepted connection's key is cancelled, because a STOPPING dispatcher
        // runs until its key set is empty.
        dispatcher.stop();
        workerPool.stop();
    }

    /**
     * Stops the serverChannel. Stops the internal timer and closes the serverChannel by calling
     * {@link java.nio.channels.ServerSocketChannel#close} on the underlying channel. After returning from this method no
     * new connection attempts will be received by this service.
     * 
     * @exception IOException if the serverChannel encounters a problem while stopping.
     * @exception IllegalStateException if the serverChannel is already stopped
     */
    public synchronized void stopWithTimeout(long timeout) throws IOException
    {
        if (!_started)
        {
            throw new IllegalStateException();
        }

        //no need for the dispathcer to listen for key events
        //for this acceptor
        _started = false;
        dispatcher.cancelKey(selectionKey);
        //close the channel so that no more events are retrieved
        serverChannel.close();
        // Waits up to timeout milliseconds for connections to close, then destroys the rest.
        dispatcher.stopWithTimeout(timeout);
        // The timer is stopped only after the dispatcher loop has ended.
        workerPool.stop();
    }

    /**
     * sets the buffer pool for handlers managed by this serverChannel
     * @param bufferPool the bufferPool
     */
    public synchronized void setBufferPool(Transport bufferPool)
    {
        this.bufferPool = bufferPool;

    }

    public synchronized void setOptions(ConnectionSettings options)
    {
        this.options = options;
    }

    @Override
    public void onConnected()
    {
        synchronized (this.countLock)
        {
            this.connectionCount++;
            // Throttles above getMaxPending: with 100, the 101st open connection clears accept
            // interest.
            if (this.connectionCount > this.options.getMaxPending() && this.throttled == false)
            {
                // New connections then wait in the listen backlog rather than being refused.
                this.dispatcher.clearInterest(this.selectionKey);
                this.throttled = true;
            }
        }
    }

    @Override
    public void onDisconnected()
    {

        synchronized (this.countLock)
        {
            this.connectionCount--;
            //if the selection key is disabled then enable it
            //depending on the value
            if (this.throttled && this.connectionCount < this.options.getMaxRequestSize())
            {
                // Wakes the selector so accepting resumes at once; throws IllegalStateException
                // once the dispatcher is aborting or done.
                this.dispatcher.setInterest(this.selectionKey, SelectionKey.OP_ACCEPT);
                this.throttled = false;
            }

        }
    }
}
