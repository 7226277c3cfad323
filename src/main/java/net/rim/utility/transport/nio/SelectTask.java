/*
 * Packages one registration, meaning the channel, interest bits, handler and error callback, so
 * that run can later call registerChannel on the given selector thread, passing any IOException to
 * the error handler.
 */
package net.rim.utility.transport.nio;

import java.io.IOException;
import java.nio.channels.SelectableChannel;

import net.rim.utility.transport.ssl.io.CallbackErrorHandler;
import net.rim.utility.transport.ssl.io.SelectorHandler;

/**
 * Registration deferred to the selector thread. A failure goes to the error handler, because the
 * scheduling call has already returned.
 */
class SelectTask implements Runnable {
    // Members :
    final SelectableChannel channel;
    /**
     * Interest bits handed unchanged to registerChannel.
     */
    final int interestOps;
    final SelectorHandler handler;
    final CallbackErrorHandler errorHandler;
    final SelectorThread selectorThread;

    SelectTask(SelectorThread selectorThread, SelectableChannel channel, int interestOps, SelectorHandler handler, CallbackErrorHandler errorHandler) {
        this.selectorThread = selectorThread;
        this.channel = channel;
        this.interestOps = interestOps;
        this.handler = handler;
        this.errorHandler = errorHandler;
    }

    public void run() {
        try {
            // run does not check which thread calls it, so the caller must run it where
            // registering is allowed.
            this.selectorThread.registerChannel(this.channel, this.interestOps, this.handler);
        } catch (IOException ioe) {
            this.errorHandler.handleError(ioe);
        }
    }
}
