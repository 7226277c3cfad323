package net.rim.transport;

import java.io.IOException;
import java.net.InetAddress;

import net.rim.transport2.ThreadPoolTransport;
import net.rim.transport2.Transport;

/**
 * the client is a factory and manager for server connections. 
 */
public class Client
{
    /**
     * Shared by every Client built without settings.
     */
    private static final ConnectionSettings DEFAULT_OPTIONS = new ConnectionSettings();
    private static final int RUNNING = 0;
    private static final int STOPPED = 1;

    /**
     * Only startOn sets RUNNING and only stop or stopWithTimeout set STOPPED; all three hold the
     * instance monitor.
     */
    private int _state = STOPPED;
    private ServerAcceptor dispatcher;
    private Transport bufferPool;
    private ConnectionSettings options;
    private boolean ownsPool;

    public Client(Connector2 connector)
    {
        this(connector, null);
    }

    public Client(Connector2 connector, ConnectionSettings settings)
    {
        // Created once and reused by every startOn after a stop.
        this.dispatcher = new ServerAcceptor(connector);
        //save the options so that they can be passed in its
        //entirety to the hander provided by connector.
        if (settings == null)
        {
            this.options = Client.DEFAULT_OPTIONS;
        }
        else
        {
            this.options = settings;
        }

        // Without a caller-supplied event sink, the client creates a pool on each start and
        // destroys it on stop.
        if (this.options.getEventSink() == null)
        {
            this.ownsPool = true;
        }
        else
        {   //if the thread pool is provided by
            //caller then all we do is hold a pointer to it
            this.bufferPool = this.options.getEventSink();
            this.ownsPool = false;
        }
    }

    //this method should not be synchronized because it is only called
    //in synchronized blocks
    private void checkRunning()
    {
        if (_state != RUNNING)
            throw new IllegalStateException();

    }

    private void checkStopped()
    {
        if (_state != STOPPED)
            throw new IllegalStateException();

    }

    /**
     * binds to the given port.
     * @param port
     * @see #startOn(java.net.InetAddress,int)
     * @exception IOException if the port cannot be bound
     */
    public synchronized void startPort(int port) throws IOException
    {
        // A null address binds every local interface; the port must be positive or bind2 throws
        // IllegalStateException.
        startOn(null, port);
    }

    /**
     * binds to the given port and address
     * @param port
     * @param address
     * @exception IOException if the port cannot be bound to the given address
     */
    public synchronized void startOn(InetAddress address, int port) throws IOException
    {
        checkStopped();
        if (ownsPool == true)
        {
            // A new pool on each start, because stop destroys the owned one.
            int bufferSize = options.getMaxChunkSize();
            int batchSize = options.getBatchSize();
            bufferPool = new ThreadPoolTransport(bufferSize, batchSize);

        }

        this.dispatcher.setBufferPool(bufferPool);
        this.dispatcher.setOptions(this.options);
        try
        {
            this.dispatcher.bind2(address, port);
        }
        catch (IOException e)
        {
            if (ownsPool == true)
            {
                ((ThreadPoolTransport) bufferPool).destroy();
            }
            throw e;
        }
        // RUNNING only after bind2 returns, so a failed bind leaves the client STOPPED.
        _state = RUNNING;

    }

    /**
     * Unbinds from the port
     * @exception IOException if the connection cannot be released 
     */
    public synchronized void stop() throws IOException
    {
        checkRunning();
        this.dispatcher.stop();
        // ownsPool means startOn created bufferPool as a ThreadPoolTransport; a caller-supplied
        // pool is left running.
        if (ownsPool == true)
        {
            ((ThreadPoolTransport) bufferPool).destroy();
        }
        _state = STOPPED;
    }

    /**
     * Stops the transport. All the pending connections (and the accept loop) will be aborted if they aren't
     * finished in the given amount of time.
     * 
     * @param timeout - if neither 0 neither negative, this is the maximum amount of time in
     *        milliseconds the transport should wait for all the connections to be
     *        closed before returning.
     * @throws IOException
     */
    public synchronized void stopWithTimeout(long timeout) throws IOException
    {
        checkRunning();
        // Can take longer than timeout: once it expires the dispatcher destroys the remaining
        // connections and waits for its loop to end.
        this.dispatcher.stopWithTimeout(timeout);
        if (ownsPool == true)
        {
            ((ThreadPoolTransport) bufferPool).destroy();
        }
        _state = STOPPED;
    }
}
