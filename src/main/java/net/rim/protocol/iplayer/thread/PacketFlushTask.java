/*
 * Runnable that flushes one connection channel when run; its string form is the channel's device
 * identification string, so the task prints as the device it serves.
 */
package net.rim.protocol.iplayer.thread;

import net.rim.protocol.iplayer.connection2.ConnectionChannel;

class PacketFlushTask
implements Runnable
{

    PacketFlushTask(ConnectionMonitorThread handler0, ConnectionChannel packet0)
    {
        handler = handler0;
        packet = packet0;
    }

    public void run()
    {
        packet.flush();
    }

    public String toString()
    {
        return packet.getDeviceIdentificationString();
    }

    final ConnectionChannel packet;
    final ConnectionMonitorThread handler;
}
