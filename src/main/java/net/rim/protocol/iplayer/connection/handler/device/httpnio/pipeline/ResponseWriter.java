/*
 * Drains the MultiGetHandler scheduler queue onto the parent's channel. Each process or flush call
 * writes everything left in the source buffer as one segment to the handler's deviceConnection2,
 * then detaches it. The sizes it reports come from the device's write-side buffer size, set at
 * construction and refreshed on each onPacketStatus call.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.connection2.ConnectionChannel;
import net.rim.protocol.iplayer.thread.AbstractConnectionThread;
import net.rim.protocol.iplayer.thread.DatagramStatusListener;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer2.AbstractStage;

class ResponseWriter extends AbstractStage implements DatagramStatusListener
{
    /**
     * The parent's request channel, used here only to look up the device id; writes go to the
     * handler's deviceConnection2.
     */
    final ConnectionChannel deviceConnection;
    final AbstractConnection connection;
    final ConnectionHandler connectionHandler;
    int readPriority;
    int writePriority;

    final MultiGetHandler multiGet;

    public ResponseWriter(MultiGetHandler multiGet, AbstractConnection connection)
    {
        super();
        this.multiGet = multiGet;
        this.connection = connection;
        this.deviceConnection = (ConnectionChannel)connection.getRequest();
        this.connectionHandler = connection.getHandler();
        // Called here so both sizes are set before the stage reports any size.
        onPacketStatus();
    }

    @Override
    public void onPacketStatus()
    {
        // The true flag gives the read-side size and false the write-side size; only writePriority
        // is reported.
        readPriority = AbstractConnectionThread.getBufferSize(deviceConnection.getDeviceIdentificationString(), true);
        writePriority = AbstractConnectionThread.getBufferSize(deviceConnection.getDeviceIdentificationString(), false);
    }

    @Override
    public void process()
    {
        boolean endOfInput = false;
        pumpBuffer(endOfInput);
    }

    @Override
    public void flush()
    {
        boolean endOfInput = true;
        pumpBuffer(endOfInput);
    }

    public void pumpBuffer(boolean endOfInput)
    {
        // Everything remaining goes out in one segment, and then the channel is detached.
        MarkableByteSource os = requireSource().getBuffer();
        int size = os.remaining();

        multiGet.deviceConnection2.writeSegment(os, size);
        multiGet.deviceConnection2.detach();
    }

    @Override
    public int availableSize()
    {
        // Returns the cached write-side size, so a change shows up only after onPacketStatus runs.
        return writePriority;
    }

    @Override
    public int maxSize()
    {
        return availableSize();
    }

}
