/*
 * Runnable that handles one connection timeout. It counts the event, marks the connection
 * persistent, and then passes the handler an IOException carrying the localized timeout message,
 * together with the channel and the connection.
 */
package net.rim.protocol.iplayer.thread;

import java.io.IOException;

import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection2.ConnectionChannel;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.StatisticsLogger;

class ConnectionTimeoutTask
implements Runnable
{

    ConnectionTimeoutTask(ConnectionMonitorThread handler0, AbstractConnection connection0, ConnectionChannel packet0)
    {
        handler = handler0;
        connection = connection0;
        packet = packet0;
    }

    public void run()
    {
        StatisticsLogger.increment("ConnectionTimeout");
        String errorMsg = LogHelper.getResource("CONNECTION_TIMED_OUT");
        // Set before reportError is called, so the flag is already in place while the handler
        // processes the error.
        connection.setPersistent(true);
        {
            handler.reportError(new IOException(errorMsg), packet, connection);
        }
    }

    final AbstractConnection connection;
    final ConnectionMonitorThread handler;
    final ConnectionChannel packet;
}
