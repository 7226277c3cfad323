/*
 * Timer task that shuts down the protocol it was built with each time the timer runs it.
 */
package net.rim.protocol.srp;

import java.util.TimerTask;

class ProtocolTimerTask extends TimerTask
{
    final SRPprotocol protocol;

    ProtocolTimerTask(SRPprotocol protocol)
    {
        this.protocol = protocol;
    }

    public void run()
    {
        protocol.shutdown();
    }
}
