package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.ConnectionHandlerListener;
import net.rim.protocol.iplayer.thread.ResponseCallback;

/**
 * Attached to each multiget child. When the child's handler closes, the child is removed from its
 * worker. Accept and start are ignored.
 */
class CompletionListener implements ConnectionHandlerListener
{

    final ResponseCallback thread;
    final DeviceConnection connection;
    final MultiGetHandler multiGet;

    CompletionListener(MultiGetHandler multiGet, ResponseCallback thread, DeviceConnection connection)
    {
        this.multiGet = multiGet;
        this.thread = thread;
        this.connection = connection;
    }

    @Override
    public void handlerAccepted(ConnectionHandler handler)
    {
        // do nothing
    }

    @Override
    public void handlerStarted(ConnectionHandler handler)
    {
        // do nothing
    }

    @Override
    public void handlerStopped(ConnectionHandler handler)
    {
        thread.cancelTasks((AbstractConnection)connection);
    }

}
