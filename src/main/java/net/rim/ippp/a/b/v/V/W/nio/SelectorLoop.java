/*
 * Runs one NIO selector on a dedicated thread, which is the only place where queued tasks, due
 * Scheduler tasks and readiness callbacks execute. Other threads hand work over through execute(),
 * which queues a Runnable and wakes the blocked select() so the loop picks it up. Each pass runs
 * all queued tasks, exits if shut down, runs due scheduled tasks, then selects and dispatches
 * ready keys to the handler attached at registration. Interest is one-shot: ready operations are
 * cleared from a key before its handler runs, so handlers re-arm with setInterest. Any exception
 * during dispatch closes every channel and the selector and ends the thread.
 */
package net.rim.ippp.a.b.v.V.W.nio;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import net.rim.ippp.core.impl.services.transport.channel.scheduling.Scheduler;
import net.rim.shared.SharedLogger;

/**
 * This class manages a single Selector and the thread that loops on the
 * Selector.select() call. Tasks passed to execute() are run on that thread.
 */
public final class SelectorLoop implements Runnable, Executor
{
    private Selector selector;
    private final Thread thread;
    private boolean stopped = false;
    /**
     * Unbounded; execute offers to it from any thread, and only runTasks on the loop thread drains
     * it.
     */
    public final Queue tasks = new LinkedBlockingQueue();
    private final Scheduler scheduler = new Scheduler();

    public SelectorLoop() throws IOException {
        selector = Selector.open();
        // The selector is opened before the thread starts, so run never sees it null.
        thread = new Thread(this, "SSLSelectorThread");
        thread.start();
    }

    /**
     * Takes effect at the next pass: wakeup makes select() return, run drains pending tasks, then
     * breaks without calling closeAll, so registered channels and the selector stay open.
     */
    public void shutdown()
    {
        stopped = true;
        selector.wakeup();
    }

    /**
     * Adds bits to the current interest set rather than replacing it; for example, current
     * OP_WRITE (4) plus OP_READ (1) gives 5. The channel must already be registered with this
     * loop's selector, because keyFor returns null otherwise.
     */
    public void setInterest( SelectableChannel channel, int interest ) throws IOException
    {
        SelectionKey selKey = channel.keyFor( selector );
        setInterestOps( selKey, selKey.interestOps() | interest );
    }

    private void setInterestOps( SelectionKey selKey, int interestOps ) throws IOException
    {
        selKey.interestOps( interestOps );
    }

    /**
     * Defers register to the loop thread so it runs between selects. A failure goes to
     * errorListener rather than to the caller, and no callback signals success.
     */
    public void registerAsync( final SelectableChannel channel, final int interest,
                               final SelectorHandler handler, final ErrorListener errorListener )
    {
        execute( new Runnable() {
            public void run()
            {
                try
                {
                    SelectorLoop.this.register(channel, interest, handler);
                }
                catch ( IOException e )
                {
                    errorListener.onError( e );
                }
            }
        });
    }

    /**
     * Register a new channel to this selector.
     */
    public void register( SelectableChannel channel, int interest, SelectorHandler handler ) throws IOException
    {
        if ( !channel.isOpen() )
            throw new IOException( "Channel is not open" );

        try
        {
            // Re-registering replaces the interest set outright rather than ORing it, and swaps
            // the old attachment for the new handler.
            if ( channel.isRegistered() )
            {
                SelectionKey key  = channel.keyFor(selector);
                key.interestOps( interest );
                key.attach( handler );
            }
            else
            {
                // New channels must be non-blocking before register, which otherwise throws
                // IllegalBlockingModeException; that and other failures are wrapped below with the
                // original as cause.
                channel.configureBlocking( false );
                channel.register( selector, interest, handler );
            }
        }
        catch ( Exception e )
        {
            IOException ioe = new IOException( "Error registering channel" );
            ioe.initCause( e );
            throw ioe;
        }
    }

    /**
     * Callable from any thread; the wakeup makes a blocked select() return so the task runs
     * promptly instead of after the next I/O event.
     */
    public void execute( Runnable r )
    {
        tasks.offer( r );
        selector.wakeup();
    }

    /**
     * Process all pending tasks.
     */
    private void runTasks()
    {
        Runnable r = null;
        while( ( r = (Runnable)tasks.poll() ) != null )
            r.run();
    }

    public void run()
    {
        while (true)
        {
            // Tasks run before the stopped check, so anything queued before shutdown still
            // executes.
            runTasks();

            if ( stopped )
                break;

            // Due scheduled tasks run once per pass on this thread, before the thread blocks in
            // select.
            scheduler.runDueTasks();

            int count = 0;

            try
            {
                count = selector.select();
            }
            catch ( IOException e )
            {
                SharedLogger.logStackTraceOfThrowable( e );
                continue;
            }

            // A zero count follows a wakeup with nothing ready; looping back runs the newly queued
            // tasks.
            if ( count == 0 )
                continue;

            Iterator iter = selector.selectedKeys().iterator();

            while ( iter.hasNext() )
            {
                SelectionKey key = (SelectionKey) iter.next();
                // The selector never clears its selected-key set itself, so each key is removed
                // here; otherwise it would be dispatched again.
                iter.remove();

                try
                {
                    // Skips keys that were cancelled or whose channel was closed, possibly by an
                    // earlier handler in this pass.
                    if ( !key.isValid() )
                        continue;

                    // As soon as we've woken up, remove our interest from this channel.
                    int readyOps = key.readyOps();
                    // Example: interest OP_READ|OP_WRITE (5) with readyOps OP_READ (1) leaves
                    // interest OP_WRITE (4); the handler must call setInterest to hear about reads
                    // again.
                    setInterestOps( key, key.interestOps() & ~readyOps );

                    SelectorHandler handler = (SelectorHandler) key.attachment();

                    // Connectable keys must carry a ConnectHandler and all others an IoHandler; a
                    // mismatched attachment throws ClassCastException, which the catch below
                    // treats as fatal.
                    if ( key.isConnectable() )
                    {
                        ((ConnectHandler)handler).onConnectable();
                    }
                    else
                    {
                        IoHandler ioHandler = (IoHandler)handler;

                        if ( key.isReadable() )
                            ioHandler.onReadable();

                        // Rechecked because onReadable may have closed the channel or cancelled
                        // the key.
                        if ( key.isValid() && key.isWritable() )
                            ioHandler.onWritable();
                    }
                }
                catch ( Throwable t )
                {
                    // One failing handler shuts down the whole loop: every channel and the
                    // selector are closed, and run returns, ending the thread.
                    closeAll();
                    SharedLogger.logStackTraceOfThrowable(t);
                    return;
                }
            }
        }
    }

    /**
     * Close failures are ignored so that one channel's error does not stop the others from
     * closing.
     */
    private void closeAll()
    {
        for ( SelectionKey key : selector.keys() )
        {
            try
            {
                key.channel().close();
            }
            catch ( IOException ignore )
            {
            }
        }

        try
        {
            selector.close();
        }
        catch ( IOException ignore )
        {
        }
    }

    /**
     * Exposes the scheduler whose due tasks run on the loop thread on each pass.
     */
    public Scheduler getScheduler()
    {
        return scheduler;
    }
}
