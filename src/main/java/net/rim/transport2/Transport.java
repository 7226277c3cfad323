package net.rim.transport2;

/**
 * Runs the dispatch work of the transport, e.g. on a thread pool.
 */
public interface Transport
{
    /**
     * Runs the given work, possibly on another thread.
     *
     * @throws TransportException if the work could not be handed on
     */
    void execute(Runnable runnable) throws TransportException;
}
