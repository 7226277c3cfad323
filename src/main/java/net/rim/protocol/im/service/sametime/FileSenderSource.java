/*
 * Adapts FileSender to the device connection as a sink. It hands FileSender its destination and
 * relays suspend and resume to FileSender's output stream, which onDecision creates before this
 * object exists.
 */
package net.rim.protocol.im.service.sametime;

import net.rim.utility.buffer2.AbstractSink;
import net.rim.protocol.im.transfer.TransferConfig;

class FileSenderSource extends AbstractSink
{
    final FileSender fileSender;
    FileSenderSource( FileSender fileSender )
    {
        this.fileSender=fileSender;
    }

    protected void initDestination()
    {
        fileSender.destination = getDestination();
    }

    public int size()
    {
        // Same packet size that FileSender passes to its FragmentedOutputStream.
        return TransferConfig.getInstance().getPacketSize();
    }

    public boolean isReady()
    {
        return true;
    }

    protected void onSuspend()
    {
        fileSender.outputStream.suspend();
    }

    protected void onResume()
    {
        fileSender.outputStream.resume();
    }

}
