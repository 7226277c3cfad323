package net.rim.transport;

import java.io.IOException;
import java.nio.channels.SocketChannel;

import net.rim.cache.GuardedValue;
import net.rim.cache.scheduler.Scheduler;
import net.rim.cache.scheduler.SchedulerFactory;
import net.rim.transport2.ThreadPoolTransport;
import net.rim.transport2.Transport;

/**
 * Opens outgoing connections that share one dispatcher, timer and buffer pool between start and
 * stop.
 */
public class TransportClient
{
    private static final ConnectionSettings DEFAULT_OPTIONS = new ConnectionSettings();
    private final ConnectionSettings options;
    private final boolean ownsPool;
    /**
     * connect holds its lock for the whole connection setup; start and stop change it through set.
     */
    private final GuardedValue state;
    public Transport bufferPool;
    private SelectorDispatcher dispatcher;
    private Scheduler workerPool;

    public TransportClient()
    {
        this(null);
    }

    public TransportClient(ConnectionSettings settings)
    {
        //save the options so that they can be passed in its
        //entirety to the hander provided by connector.
        if (settings == null)
        {
            this.options = DEFAULT_OPTIONS;
        }
        else
        {
            this.options = settings;
        }

        // No event sink means a ThreadPoolTransport is created on each start and destroyed on
        // stop.
        if (this.options.getEventSink() == null)
        {
            this.ownsPool = true;
        }
        else
        {   //if the thread pool is provided by
            //caller then all we do is hold a pointer to it
            this.bufferPool = settings.getEventSink();
            this.ownsPool = false;
        }

        this.state = new GuardedValue(ServiceState.STOPPED);

    }

    //this method should not be synchronized because it is only called
    //in synchronized blocks
    private void checkRunning()
    {
        if (state.get() != ServiceState.RUNNING)
        {
            throw new IllegalStateException();
        }

    }

    private void checkStopped()
    {
        if (state.get() != ServiceState.STOPPED)
        {
            throw new IllegalStateException();
        }

    }

    /**
     * starts the dispatcher and the timer used by the connections
     * @exception IOException if the dispatcher cannot be created
     */
    public synchronized void start() throws IOException
    {
        checkStopped();
        // While STARTING, connect fails in checkRunning.
        state.set(ServiceState.STARTING);
        if (ownsPool == true)
        {
            int bufferSize = options.getMaxChunkSize();
            int batchSize = options.getBatchSize();
            bufferPool = new ThreadPoolTransport(bufferSize, batchSize);
        }
        // The codec is the dispatcher's ErrorHandler2.
        dispatcher = new SelectorDispatcher(options.getCodec());
        dispatcher.start();
        workerPool = SchedulerFactory.createTimer();
        workerPool.start();
        // RUNNING only after the dispatcher and timer have started; if either throws, the state
        // stays STARTING and later start calls fail checkStopped.
        state.set(ServiceState.RUNNING);
    }

    /**
     * stops the dispatcher and the timer
     */
    public synchronized void stop()
    {
        checkRunning();
        // STOPPING makes concurrent connect calls fail before the dispatcher goes away.
        state.set(ServiceState.STOPPING);
        dispatcher.stop();
        workerPool.stop();
        if (ownsPool == true)
        {
            ((ThreadPoolTransport) bufferPool).destroy();
        }
        state.set(ServiceState.STOPPED);
    }

    /**
     * Stops the transport. All the pending connections will be aborted if they aren't
     * finished in the given amount of time.
     * 
     * @param timeout - if neither 0 neither negative, this is the maximum amount of time in
     *        milliseconds the transport should wait for all the connections to be
     *        closed before returning.
     */
    public synchronized void stopWithTimeout(long timeout)
    {
        checkRunning();
        state.set(ServiceState.STOPPING);
        // Can take longer than timeout: once it expires the dispatcher destroys the remaining keys
        // and waits for its loop to end.
        dispatcher.stopWithTimeout(timeout);
        workerPool.stop();
        if (ownsPool == true)
        {
            ((ThreadPoolTransport) bufferPool).destroy();
        }
        state.set(ServiceState.STOPPED);
    }

    /**
     * Throws IllegalStateException unless RUNNING; the state lock is held while the channel is
     * opened and the connection started.
     */
    public SocketConnection2 connect(String addr, int port, IoHandler2 handler) throws IOException
    {
        SocketConnection2 conn = null;
        state.lock();
        try
        {
            checkRunning();
            SocketSource conSource = new HostConnector(addr, port);
            SocketChannel channel = conSource.openChannel();
            conn = new SocketConnection2(dispatcher, channel);
            conn.setStateMachine(handler);
            // No listener is set, so outgoing connections are not counted the way accepted ones
            // are.
            conn.setListener(null);
            conn.setSink(bufferPool);
            conn.setSettings(options);
            conn.setAddressSource(conSource);
            conn.setTimerFactory(workerPool);
            conn.start();
        }
        finally
        {
            state.unlock();
        }
        return conn;
    }
}
