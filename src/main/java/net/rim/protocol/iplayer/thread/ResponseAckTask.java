/*
 * Runnable that makes a device connection respond, but only when the connection is still active
 * and reports that a response is required; otherwise running the task does nothing.
 */
package net.rim.protocol.iplayer.thread;

import net.rim.protocol.iplayer.connection.DeviceConnection;

class ResponseAckTask
implements Runnable
{

    ResponseAckTask(ConnectionMonitorThread handler0, DeviceConnection connection0)
    {
        handler = handler0;
        connection = connection0;
    }

    public void run()
    {
        boolean responseRequired = connection.isResponseRequired();
        if(connection.getActive() && responseRequired)
            connection.respond();
    }

    final DeviceConnection connection;
    final ConnectionMonitorThread handler;
}
