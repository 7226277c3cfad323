/*
 * Runnable that, when run, asks the given ConnectionMonitorThread to close one connection, so the
 * close can be handed to whatever thread executes the task.
 */
package net.rim.protocol.iplayer.thread;

import net.rim.protocol.iplayer.connection.AbstractConnection;

class ConnectionCloseTask
implements Runnable
{

    ConnectionCloseTask(ConnectionMonitorThread handler0, AbstractConnection connection0)
    {
        handler = handler0;
        connection = connection0;
    }

    public void run()
    {
        handler.closeConnection(connection);
    }

    final AbstractConnection connection;
    final ConnectionMonitorThread handler;
}
