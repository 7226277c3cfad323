package net.rim.transport;

/**
 * this class is a utility class that passes an error
 * to the state machine of a connection when dispatched
 */
class ErrorDispatch implements KeyHandler
{
    final Throwable error;
    final SocketConnection2 connection;

    ErrorDispatch(SocketConnection2 con, Throwable error)
    {
        this.connection = con;
        this.error = error;
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public void dispatch()
    {
        // The connection's state machine is read at dispatch time; destroy has nothing to release.
        this.connection.stateMachine.onError(this.error);
    }
}
