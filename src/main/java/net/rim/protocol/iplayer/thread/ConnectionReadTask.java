/*
 * Turns buffered bytes from a connection's source into packets and hands them to the owning
 * monitor's queue. The source calls process for regular reads and flush to drain what is left.
 * Both push the read timeout back and then cut at most one chunk per call, sized by session
 * priority. When the source has ended and its buffer is empty, a DisconnectOrderPacket is sent and
 * a WorkerCleanupTask is scheduled on the owner's executor.
 */
package net.rim.protocol.iplayer.thread;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.connection2.ConnectionChannel;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.control.DataPacket;
import net.rim.protocol.iplayer.packet.control.DisconnectOrderPacket;
import net.rim.protocol.iplayer.packet.PacketSink;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer2.AbstractStage;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.StampGenerator;

/**
 * Reads incoming data of a connection and hands it off as packets.
 *
 */
public class ConnectionReadTask extends AbstractStage implements DatagramStatusListener {
    final ConnectionChannel session;

    final AbstractConnection connection;

    final ConnectionHandler handler;

    /**
     * Cached from AbstractConnectionThread.getBufferSize; primary is used for priority sessions,
     * secondary otherwise.
     */
    int primaryChunkSize, secondaryChunkSize;

    /**
     * Owning monitor thread.
     */
    final ConnectionMonitorThread owner;

    public ConnectionReadTask(ConnectionMonitorThread owner, AbstractConnection connection) {
        super();
        this.owner = owner;
        this.connection = connection;
        session = (ConnectionChannel) connection.getRequest();
        this.handler = connection.getHandler();
        // Chunk sizes must be set before the first read, so they are computed here and again on
        // each status callback.
        onPacketStatus();
    }

    /**
     * Calculates the chunk sizes for the identification string.
     */
    @Override
    public void onPacketStatus() {
        primaryChunkSize = AbstractConnectionThread.getBufferSize(session.getDeviceIdentificationString(), true);
        secondaryChunkSize = AbstractConnectionThread.getBufferSize(session.getDeviceIdentificationString(), false);
    }

    @Override
    public void process() {
        sendPackets(false);
    }

    @Override
    public void flush() {
        sendPackets(true);
    }

    public void sendPackets(boolean remaining) {

        // Runs on every call, even when no packet is built, so any read activity delays the
        // connection timeout.
        owner.scheduleReadTimeout(connection, session.getTimeOut()); // (re)schedule

        boolean exit = false;
        try {
            byte[] buf;
            Source2 st = requireSource();
            MarkableByteSource bis = st.getBuffer();

            IPLayerPacket packet;
            String deviceIdentificationString = session.getDeviceIdentificationString();

            int contentLength = bis.remaining();
            // The retry count serves here as the remaining byte allowance: if more is buffered
            // than allowed, every buffered byte is skipped, an error is reported, and neither a
            // packet nor cleanup follows.
            if (connection.getRetryCount() < contentLength) { //run against limit of number of bytes.
                bis.skip(contentLength);
                StatisticsLogger.increment("ConnectionsTruncated");
                IOException x = new IOException(LogHelper.getResource("NUM_OF_BYTES_EXCEEDED"));
                owner.reportError(x, session, connection);
                return;
            }

            //Determine the chunk size to available for this connection.
            int chunkSize = session.isPriority() ? primaryChunkSize : secondaryChunkSize;

            // Without remaining, only a full chunk is sent: with chunkSize 1024, 300 buffered
            // bytes wait for flush, while 3000 bytes yield one 1024-byte packet and leave 1976 for
            // later calls.
            if (contentLength < chunkSize && remaining) {
                buf = new byte[contentLength];
            } else if (contentLength < chunkSize) {
                return;
            } else {
                buf = new byte[chunkSize];
            }

            bis.getBytes(buf);
            connection.resetStatus(); // if we are consuming data, reset status
            // The allowance left after this chunk is stored as the status, for example 5000 minus
            // 1024 gives 3976.
            connection.setStatus(connection.getRetryCount() - buf.length);

            // The disconnect packet still carries this last chunk, which is empty when flush runs
            // on an ended source with nothing buffered.
            if (st.isEndOfInput() && bis.remaining() == 0) {
                packet = new DisconnectOrderPacket();
                exit = true;
            } else if (contentLength == 0) {
                return;
            } else {
                packet = new DataPacket();
            }

            // Each packet gets a fresh stamp as its ID.
            packet.setID(StampGenerator.getStamp());
            packet.setDeviceIdentificationString(deviceIdentificationString);
            packet.setConnectionId(session.getPort());
            packet.setSequenceNumber(connection.getSequenceNumber());
            packet.setData(buf);
            packet.setPriority(session.isPriority());

            if (connection instanceof DeviceConnection) {
                DeviceConnection deviceConnection = (DeviceConnection) connection;
                packet.setLowerLayerId(deviceConnection.getLowerLayerId());
            }

            //Establish the packet size.
            int packetSize = buf == null ? 0 : buf.length;

            // A listener is attached only when the configured window size (default 5) is positive
            // and the handler is a PacketSink; the packet size is passed along as the listener
            // argument.
            if (RimPublicProperties.getInstance().getIntProperty("IPPP.queue.flowcontrol.window.size", 5) > 0 &&
                    handler instanceof PacketSink) {

                packet.setIPLayerPacketListener((PacketSink) handler, packetSize);
            }

            //Save the packet size.
            connection.setContentSize(packetSize);

            //Hand off the packet.
            owner.queue.add(packet);

        } finally {
            // Cleanup is scheduled only after the disconnect packet is queued, or if building it
            // throws after exit was set.
            if (exit) {
                WorkerCleanupTask taskEnd = new WorkerCleanupTask(this);
                owner.executor.schedule(taskEnd, 0L, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public int availableSize() {
        // Reports the secondary chunk size regardless of session priority.
        return secondaryChunkSize;
    }

    @Override
    public int maxSize() {
        return availableSize();
    }
}
