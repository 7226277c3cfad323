package net.rim.utility.buffer2;

import java.util.concurrent.locks.Lock;

/**
 * Control of one end of a transfer: its lock, its listeners, and the ways to end it early.
 */
public interface TransferHandle {

    /**
     * @return the lock that serializes the transfer's reads, writes and events
     */
    Lock getLock();

    /**
     * Adds a listener for the transfer's events.
     */
    void addListener(TransferListener listener);

    /**
     * Ends the transfer as cancelled.
     */
    void cancel();

    /**
     * Ends the transfer with the given error.
     */
    void fail(Throwable error);
}
