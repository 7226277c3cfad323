/*
 * Runs one background thread that owns an NIO selector and hands each readiness event to the
 * handler attached to its key. Other threads pass work in through execute, which queues a Runnable
 * and wakes the selector, and the loop drains that queue before each select. Each ready operation
 * is removed from its key's interest set before the handler runs, so a handler must re-add it
 * through addInterestOps to be told again. A connectable key goes to a ConnectListener; any other
 * ready key goes to a ReadWriteListener.
 */
package net.rim.utility.transport.nio;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import net.rim.shared.SharedLogger;
import net.rim.utility.transport.ssl.io.CallbackErrorHandler;
import net.rim.utility.transport.ssl.io.SelectorHandler;
import net.rim.utility.transport.ssl.util.LoopTicker;

public final class SelectorThread implements Runnable, Executor {
    // Members :
    private Selector selector;
    private final Thread thread;
    private final LoopTicker ticker;
    private boolean terminated;
    /**
     * A thread-safe queue, so execute can be called from any thread; the tasks run on the selector
     * thread in the order they arrived.
     */
    final Queue pendingTasks;

    public SelectorThread() throws IOException {
        this.terminated = false;
        this.pendingTasks = new LinkedBlockingQueue();
        this.ticker = new LoopTicker();
        this.selector = Selector.open();
        this.thread = new Thread(this, "SSLSelectorThread");
        // The thread starts last, after every field is assigned, because run reads those fields on
        // the new thread.
        this.thread.start();
    }

    // Methods :
    public void terminate() {
        // The wakeup makes a blocked select return, so the loop reaches the terminated check once
        // it has drained the queued tasks.
        this.terminated = true;
        this.selector.wakeup();
    }

    public void addInterestOps(SelectableChannel selectableChannel, int i) {
        // keyFor returns null unless the channel is registered with this selector, so registration
        // is a precondition. The bits are ORed in: an interest of OP_READ (1) plus OP_WRITE (4)
        // gives 5.
        SelectionKey key = selectableChannel.keyFor(this.selector);
        setInterestOps(key, key.interestOps() | i);
    }

    private void setInterestOps(SelectionKey selectionKey, int i) {
        selectionKey.interestOps(i);
    }

    public void scheduleRegistration(SelectableChannel selectableChannel, int i, SelectorHandler selectionHandler, CallbackErrorHandler errorHandler) {
        // Registration is not done on the calling thread; it is queued as a SelectTask that runs
        // on the selector thread.
        this.execute(new SelectTask(this, selectableChannel, i, selectionHandler, errorHandler));
    }

    public void registerChannel(SelectableChannel selectableChannel, int i, SelectorHandler selectionHandler) throws IOException {
        if (!selectableChannel.isOpen()) {
            throw new IOException("Channel is not open");
        } else {
            try {
                // A channel already registered here keeps its key, and that key's interest set and
                // attachment are replaced.
                if (selectableChannel.isRegistered()) {
                    SelectionKey key = selectableChannel.keyFor(this.selector);
                    key.interestOps(i);
                    key.attach(selectionHandler);
                } else {
                    // A channel must be in non-blocking mode before it can be registered with a
                    // selector.
                    selectableChannel.configureBlocking(false);
                    selectableChannel.register(this.selector, i, selectionHandler);
                }
            } catch (Exception e) {
                // Any failure is rethrown as an IOException with the original cause attached,
                // including the null key from a channel registered with another selector.
                IOException ioe = new IOException("Error registering channel");
                ioe.initCause(e);
                throw ioe;
            }
        }
    }

    public void execute(Runnable runnable) {
        this.pendingTasks.offer(runnable);
        this.selector.wakeup();
    }

    private void drainPendingTasks() {
        Runnable r = null;
        while ((r = (Runnable) pendingTasks.poll()) != null) {
            r.run();
        }

    }

    public void run() {
        while (true) {
            try {
                drainPendingTasks();
                // Check If Terminated :
                if (this.terminated) {
                    return;
                }

                // Loop Ticker :
                this.ticker.tick();

                int selectedChannels;
                try {
                    selectedChannels = this.selector.select();
                } catch (IOException e) {
                    SharedLogger.logStackTraceOfThrowable(e);
                    continue;
                }

                // Check If Nothing Selected :
                if (selectedChannels == 0) {
                    continue;
                }

                // Selection Key :
                Iterator keys = this.selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = (SelectionKey) keys.next();
                    // The selector never clears its selected set, so each key is removed before it
                    // is handled; otherwise it would be reported again.
                    keys.remove();

                    try {
                        if (!key.isValid()) {
                            continue;
                        }
                        // Stop selecting for the operations that are now ready :
                        int readyOps = key.readyOps();
                        // Example: an interest of READ|WRITE (5) with READ (1) ready leaves 4, so
                        // only write stays selected until the handler adds read back.
                        key.interestOps(key.interestOps() & ~readyOps);
                        final SelectorHandler selectionHandler = (SelectorHandler) key.attachment();
                        // A connectable key skips the read and write checks. If the attached
                        // handler is not the matching listener type, the cast throws into the
                        // catch below.
                        if (key.isConnectable()) {
                            ((ConnectListener) selectionHandler).onConnectable();
                        } else {
                            final ReadWriteListener rwListener = (ReadWriteListener) selectionHandler;
                            if (key.isReadable()) {
                                rwListener.onReadable();
                            }
                            // onReadable may close the channel and cancel the key, and calling
                            // isWritable on a cancelled key would throw.
                            if (key.isValid() && key.isWritable()) {
                                rwListener.onWritable();
                            }
                        }
                    } catch (Throwable t) {
                        // A handler failure closes every registered channel and the selector, then
                        // ends the thread.
                        this.closeAllChannels();
                        SharedLogger.logStackTraceOfThrowable(t);
                        return;
                    }
                }
            } catch (Throwable t) {
                // Any other failure is logged and the loop goes on.
                SharedLogger.logStackTraceOfThrowable(t);
            }
        }

    }

    /**
     * Close errors are ignored so that every remaining channel and the selector still get closed.
     */
    private void closeAllChannels() {
        Iterator iterator = this.selector.keys().iterator();
        while (iterator.hasNext()) {
            SelectionKey selectionKey = (SelectionKey) iterator.next();
            try {
                selectionKey.channel().close();
            } catch (IOException e) {
            }
        }

        try {
            this.selector.close();
        } catch (IOException e) {
        }
    }

    public LoopTicker getTicker() {
        // The ticker is ticked once per pass of the loop, before each select.
        return this.ticker;
    }
}
