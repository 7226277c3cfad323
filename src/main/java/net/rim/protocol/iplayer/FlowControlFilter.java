/*
 * Throttles one connection's traffic by counting unacknowledged bytes in each direction against
 * high and low water marks. Inbound bytes are added in messageReceived and released in
 * onPacketProcessed. Reaching the high mark suspends reading on the transport, and falling to the
 * low mark resumes reading on the given channel. Outbound bytes are added in filterWrite and
 * released in messageSent. Reaching the high mark enqueues a pause FlowControlPacket (command 0)
 * on the registry send queue, and falling to the low mark enqueues a resume packet (command 1).
 * Every counter update locks on transport, so updates from different threads on this connection
 * cannot interleave.
 */
package net.rim.protocol.iplayer;

import net.rim.protocol.iplayer.connection.IPLayerConnection;
import net.rim.protocol.iplayer.connection.LowerLayerConnection;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.control.FlowControlPacket;
import net.rim.shared.SharedLogger;
import net.rim.utility.transport.channel.Channel;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoFilter.NextFilter;
import org.apache.mina.common.IoFilter.WriteRequest;
import org.apache.mina.common.IoFilterAdapter;
import org.apache.mina.common.IoSession;

/**
 * An IoFilter that handles the read and write flow control of a connection.
 */
public class FlowControlFilter extends IoFilterAdapter {
    /**
     * Source of the activity timestamp, the device identification string, the connection id and
     * the sequence number put into flow control packets.
     */
    IPLayerConnection connection;
    /**
     * Reading is suspended once unackedReadBytes is at or above the high mark and resumed once it
     * is at or below the low mark.
     */
    int lowReadWaterMark;
    int highReadWaterMark;

    int lowWriteWaterMark;
    int highWriteWaterMark;
    /**
     * Bytes received but not yet reported processed, and bytes queued for write but not yet
     * reported sent.
     */
    int unackedReadBytes;
    int unackedWrittenBytes;

    /**
     * True from the pause packet until the resume packet, so each crossing of a write mark
     * enqueues only one packet.
     */
    boolean writeBlocked;
    /**
     * Besides suspending reads, this object is the lock that guards all counters and flags in this
     * filter.
     */
    Channel transport;

    private static long connectionTimeoutMillis;
    private static long suspendedTimeoutMillis;

    static {
        // The static initializer dereferences IPLayerRegistry.getProperties(), so the class must
        // first load after IPLayerProtocol.initialize has stored the properties; the values are
        // read as minutes.
        String ippptimeout = IPLayerRegistry.getProperties().getProperty("IPPP." + "connection.timeout", "2");
        String pausetimeout = IPLayerRegistry.getProperties().getProperty("IPPP." + "suspended.connection.timeout", "10");

        connectionTimeoutMillis = Long.parseLong(ippptimeout) * 1000 * 60;
        suspendedTimeoutMillis = Long.parseLong(pausetimeout) * 1000 * 60;

        // Extra timeout to factor some additional delay due to queueing. Default: ten seconds
        String timeoutSubtract = IPLayerRegistry.getProperties().getProperty("IPPP." + "connection.timeout.subtract.seconds", "10");
        // With the defaults: 2 minutes is 120000 ms, minus 10 × 1000 ms, giving 110000 ms.
        connectionTimeoutMillis -= (Long.parseLong(timeoutSubtract) * 1000);
    }

    public FlowControlFilter(IPLayerConnection connection, Channel transport, int lowReadWaterMark, int highReadWaterMark,
            int lowWriteWaterMark, int highWriteWaterMark) {
        this.connection = connection;
        this.transport = transport;
        this.lowReadWaterMark = lowReadWaterMark;
        this.highReadWaterMark = highReadWaterMark;
        this.lowWriteWaterMark = lowWriteWaterMark;
        this.highWriteWaterMark = highWriteWaterMark;

    }

    public void messageReceived(NextFilter nextFilter, IoSession session, Object message) {
        synchronized (transport) {
            ByteBuffer buff = (ByteBuffer) message;
            // The buffer's remaining bytes are counted before the message is passed on, so later
            // filters that consume the buffer do not change the count.
            unackedReadBytes += (buff.limit() - buff.position());
            // Example with low 1000 and high 4000: receiving 3000 and then 1500 bytes gives 4500,
            // which is at least 4000, so reads are suspended.
            if (unackedReadBytes >= highReadWaterMark) {
                SharedLogger.log(100, "defaulthandlernio - numUnackedReadBytes(" + unackedReadBytes
                        + ") > highReadWaterMark (" + highReadWaterMark + ")");
                connection.updateActivityTime();

                // suspend reading on the channel if the numUnackedReadBytes
                // has reached the highReadWaterMark
                transport.suspendRead(false);
            }
            // The message is still passed on after a suspend, and the downstream filters run while
            // the transport lock is held.
            nextFilter.messageReceived(session, message);
        }
    }

    public void onPacketProcessed(IPLayerPacket iPLayerPacket, Channel channel) {

        synchronized (transport) {
            // The listener argument must be an Integer holding the bytes to release; null or any
            // other type makes this throw.
            Integer bytesRead = (Integer) iPLayerPacket.getIPLayerPacketListenerArg();
            unackedReadBytes -= bytesRead.intValue();
            // Continuing the example: releasing 3000 leaves 1500, which is above 1000, so nothing
            // happens; releasing 1500 more leaves 0, so reading resumes. With no flag on the read
            // side, resumeRead is called on every release at or below the mark, and never when
            // channel is null.
            if (unackedReadBytes <= lowReadWaterMark) {
                SharedLogger.log(100, "defaulthandlernio - numUnackedReadBytes(" + unackedReadBytes
                        + ") < lowReadWaterMark (" + lowReadWaterMark + ")");
                if (channel != null) {
                    connection.updateActivityTime();

                    // resume reading on the channel if the numUnackedReadBytes
                    // has gone below the lowReadWaterMark
                    channel.resumeRead(false);
                }
            }
        }
    }

    public void messageSent(NextFilter nextFilter, IoSession session, Object message) {
        synchronized (transport) {
            ByteBuffer buff = (ByteBuffer) message;
            // The bytes subtracted are the buffer's remaining bytes at the moment it is reported
            // sent.
            unackedWrittenBytes -= (buff.limit() - buff.position());

            // The resume packet goes out only while writes are blocked, so falling below the low
            // mark without a prior pause sends nothing.
            if (writeBlocked && (unackedWrittenBytes <= lowWriteWaterMark)) {
                connection.updateActivityTime();
                writeBlocked = false;
                SharedLogger.log(100, "defaulthandlernio - numUnackedWrittenBytes(" + unackedWrittenBytes
                        + ") < lowWriteWaterMark (" + lowWriteWaterMark + ")");
                // send a message on the lower layer requesting resume of the
                // device connection if the numUnackedWrittenBytes
                // has unblocked
                FlowControlPacket flowControlPacket = new FlowControlPacket();
                // Command 1 is the counterpart of command 0 enqueued from filterWrite; the two
                // packets are filled the same way.
                flowControlPacket.setCommand((byte) 1);
                flowControlPacket.setID(net.rim.utility.StampGenerator.getStamp());
                flowControlPacket.setDeviceIdentificationString(connection.getDeviceConnection().getDeviceIdentificationString());
                flowControlPacket.setConnectionId(connection.getDeviceConnection().getConnectionId());
                flowControlPacket.setSequenceNumber(connection.getSequenceNumber());
                flowControlPacket.setPriority(true);

                // The lower layer id is set only for lower-layer connections; otherwise it is left
                // unset.
                if (connection instanceof LowerLayerConnection) {
                    flowControlPacket.setLowerLayerId(((LowerLayerConnection) connection).getLowerLayerId());
                }
                // This needs the registry's send queue to have been set, since it is dereferenced
                // without a check.
                IPLayerRegistry.getSendQueue().enqueue(flowControlPacket);

            }

            nextFilter.messageSent(session, message);
        }

    }

    public void filterWrite(NextFilter nextFilter, IoSession session, WriteRequest writeRequest) {
        synchronized (transport) {
            ByteBuffer buff = (ByteBuffer) writeRequest.getMessage();
            // The bytes are counted before the write is passed on, so the high mark check includes
            // this request.
            unackedWrittenBytes += (buff.limit() - buff.position());
            // Example with high 8000: queued writes of 5000 and then 4000 reach 9000, so writes
            // become blocked and one pause packet is queued; further writes add to the count
            // without sending another.
            if (!writeBlocked && (unackedWrittenBytes >= highWriteWaterMark)) {
                connection.updateActivityTime();
                writeBlocked = true;
                SharedLogger.log(100, "defaulthandlernio - numUnackedWrittenBytes(" + unackedWrittenBytes
                        + ") > highWriteWaterMark (" + highWriteWaterMark + ")");

                // send a message on the lower layer requesting pausing of the
                // device connection if the numUnackedWrittenBytes
                // has reached the WriteBlock state
                FlowControlPacket flowControlPacket = new FlowControlPacket();
                flowControlPacket.setCommand((byte) 0);
                flowControlPacket.setID(net.rim.utility.StampGenerator.getStamp());
                flowControlPacket.setDeviceIdentificationString(connection.getDeviceConnection().getDeviceIdentificationString());
                flowControlPacket.setConnectionId(connection.getDeviceConnection().getConnectionId());
                flowControlPacket.setSequenceNumber(connection.getSequenceNumber());
                flowControlPacket.setPriority(true);
                if (connection instanceof LowerLayerConnection) {
                    flowControlPacket.setLowerLayerId(((LowerLayerConnection) connection).getLowerLayerId());
                }
                IPLayerRegistry.getSendQueue().enqueue(flowControlPacket);
            }
            // The write is always forwarded: this filter only signals the device to pause and
            // never holds back the data itself.
            nextFilter.filterWrite(session, writeRequest);
        }
    }

    /**
     * Read without the transport lock, so the result may already be out of date when the caller
     * uses it.
     */
    public boolean isWriteBlocked() {
        return writeBlocked;
    }

    /**
     * Reports the transport's own suspended state, not a flag kept by this filter.
     */
    public boolean isTransportPaused() {
        return transport.isReadSuspended();
    }

}
