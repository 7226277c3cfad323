/*
 * Pushes response body bytes from its source buffer to the owning handler's device channel. At end
 * of input, with nothing left to send, it marks the connection complete and schedules its stop.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.ConnectionState;
import net.rim.protocol.iplayer.connection2.ConnectionChannel;
import net.rim.protocol.iplayer.thread.AbstractConnectionThread;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer2.AbstractStage;
import net.rim.utility.buffer2.Source2;
import net.rim.shared.service.log.LogService;

class ResponseStreamWriter extends AbstractStage
{
    final RequestResponseHandler owner;

    ResponseStreamWriter(RequestResponseHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void process()
    {
        try
        {
            Source2 source = requireSource();
            MarkableByteSource os = source.getBuffer();
            // All remaining bytes are written in one segment, and the channel is detached after
            // each write.
            int size = os.remaining();
            if (size > 0)
            {
                ConnectionChannel dc = (ConnectionChannel)owner.deviceConnection.getDeviceConnection();
                // With a null channel the bytes are skipped instead, so the buffer still drains
                // and the end check below can pass.
                if (dc != null)
                {
                    dc.writeSegment(os, size);
                    dc.detach();
                }
                else
                {
                    // Skip over the bytes written to the connection
                    os.skip(size);
                }
            }

            // Completion needs both the end of input and an empty buffer; while bytes remain, it
            // waits for a later process call.
            if (source.isEndOfInput() && os.remaining() == 0)
            {
                owner.deviceConnection.setState(ConnectionState.COMPLETE);
                owner.deviceConnection.scheduleStop();
            }
        }
        catch (Throwable t)
        {
            // Any failure is logged and the stop is scheduled anyway.
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
            owner.deviceConnection.scheduleStop();
        }
    }

    @Override
    public int maxSize()
    {
        // The size is looked up again from the device id on each call (the write side);
        // availableSize reports the same value.
        return AbstractConnectionThread.getBufferSize(
                owner.deviceConnection.getDeviceConnection().getDeviceIdentificationString(), false);
    }

    @Override
    public int availableSize()
    {
        return maxSize();
    }

}
