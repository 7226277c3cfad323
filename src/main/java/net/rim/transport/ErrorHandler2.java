package net.rim.transport;

/**
 * SelectorDispatcher calls these on its dispatcher thread and ignores any exception they throw.
 */
public interface ErrorHandler2
{

    /**
     * Notified when the selection loop fails
     * @param e
     */
    public void onConnectError(Throwable e);

    /**
     * Notified when a key handler fails during dispatch
     * @param e
     */
    public void onSelectError(Throwable e);

    /**
     * Notified when the selector cannot be closed
     * @param e
     */
    public void onDispatchError(Throwable e);

    /**
     * Notified when accepting a connection or creating its handler fails
     * @param e The server error
     */
    public void onServerError(Throwable e);

    /**
     * Notified when an accepted connection cannot be started
     * @param e 
     */
    public void onAcceptError(Throwable e);
}
