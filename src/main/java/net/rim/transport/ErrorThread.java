package net.rim.transport;

/**
 * this class is a utility class that passes an error
 * to the state machine of a connection on its own thread
 */
class ErrorThread extends Thread
{
    final Throwable error;
    final SocketConnection2 connection;

    ErrorThread(SocketConnection2 con, Throwable error)
    {
        this.connection = con;
        this.error = error;
    }

    @Override
    public void run()
    {
        // Runs on this new thread, so onError may overlap with dispatcher callbacks.
        this.connection.stateMachine.onError(this.error);
    }
}
