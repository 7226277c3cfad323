/*
 * Runnable that, for an active device connection that needs a response, builds an empty data
 * packet addressed to the connection's device and port and adds it to the handler's queue.
 */
package net.rim.protocol.iplayer.thread;

import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.packet.control.DataPacket;
import net.rim.utility.StampGenerator;

class ResponseSenderTask
implements Runnable
{

    ResponseSenderTask(ConnectionMonitorThread handler0, DeviceConnection connection0)
    {
        handler = handler0;
        connection = connection0;
    }

    public void run()
    {
        // Read before the active check; both conditions must hold, or nothing is queued.
        boolean responseRequired = connection.isResponseRequired();
        if(connection.getActive() && responseRequired)
        {
            // The packet has a fresh stamp as its id, plus the connection's current sequence
            // number and lower-layer id. It takes its priority from the request and carries the
            // shared empty byte array as data.
            DataPacket dp = new DataPacket();
            dp.setID(StampGenerator.getStamp());
            dp.setDeviceIdentificationString(connection.getRequest().getDeviceIdentificationString());
            dp.setConnectionId(connection.getRequest().getPort());
            dp.setSequenceNumber(connection.getSequenceNumber());
            dp.setData(AbstractConnectionThread.emptyBytes);
            dp.setPriority(connection.getRequest().isPriority());
            dp.setLowerLayerId(connection.getLowerLayerId());
            handler.queue.add(dp);
        }
    }

    final DeviceConnection connection;
    final ConnectionMonitorThread handler;
}
