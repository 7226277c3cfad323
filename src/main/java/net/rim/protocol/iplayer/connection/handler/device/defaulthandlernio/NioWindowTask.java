/*
 * Queue task that NioConnectionHandler.initialize attaches to the device, reporting a fixed and
 * non-blocking flow-control window. The size is read once from FlowControlSettings for the owner's
 * device, so owner.device must already be set.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandlernio;

import net.rim.protocol.iplayer.thread.FlowControlSettings;
import net.rim.utility.concurrent.task.QueueTask;

class NioWindowTask extends QueueTask
{

    NioWindowTask(NioConnectionHandler owner)
    {
        this.owner = owner;
        maxWindow = FlowControlSettings.getWindowSize(this.owner.device.getDeviceIdentificationString(), false);
    }

    @Override
    protected void onActivate()
    {
    }

    @Override
    protected void onDeactivate()
    {
    }

    @Override
    public int getWindowSize()
    {
        return maxWindow;
    }

    @Override
    public boolean isBlocking()
    {
        return false;
    }

    final int maxWindow;
    final NioConnectionHandler owner;
}
