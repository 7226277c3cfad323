/*
 * Stage that can also be notified of a packet status through onPacketStatus.
 */
package net.rim.protocol.iplayer.thread;

import net.rim.utility.buffer2.Stage;

public interface DatagramStatusListener extends Stage
{
    public abstract void onPacketStatus();
}
