package net.rim.protocol.iplayer.packet.control;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection2.ConnectionNotifier;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * This class represents the data transmitted using Data Packet. The operation required
 * to execute for a trigger to this packet tag is to forward the packet to the recipient.
 */
public class DataPacket extends IPLayerPacket {
    /**
     * A constructor which constructs a Data Packet information, the packet's tag name and
     * the protocol version.
     */
    public DataPacket() {
        // Tag 0 is the slot PacketFactory uses to pick this class when a packet header arrives.
        setTag(0);
        setTagName("DATA");
        setVersion((byte) 16);
    }

    /**
     * This constructor creates a data packet and reads its data from the given stream.
     * 
     * @param dis
     *            - the data input stream to read from
     * @throws IOException
     *             - this might occur while reading from the socket.
     */
    public DataPacket(DataInputStream dis) throws IOException {
        this();
        readFromStream(dis);
    }

    /**
     * Appends fields unique to this class to the log file.
     * 
     * @param pla
     *            - the log file into which fields unique to this class will be appended
     */
    @Override
    public void appendLogAttributes(PaneLogAttribute pla) {
        super.appendLogAttributes(pla);
        pla.appendInt(ResourceKeys.DATA_LENGTH, getData().length);
    }

    /**
     * The main operation required to execute for a trigger to this packet tag is to
     * forward the packet to the recipient.
     * 
     */
    @Override
    public void execute() {
        AbstractConnection connection = null;
        StringBuilder senderFullName = new StringBuilder();
        // The lookup key has the form "deviceId:connectionId".
        senderFullName.append(getDeviceIdentificationString()).append(':')
                .append(getConnectionId());
        String senderFullNameString = senderFullName.toString();
        String errorMessage = null;
        try {
            // The full key is tried first, and the bare connection id only when the full key is
            // not registered.
            if (IPLayerRegistry.containsConnection(senderFullNameString)) {
                connection = IPLayerRegistry.getConnection(senderFullNameString);
            } else {
                String conId = String.valueOf(getConnectionId());
                if (IPLayerRegistry.containsConnection(conId)) {
                    connection = IPLayerRegistry.getConnection(conId);
                }
            }

            if (connection != null) {
                connection.write(getData());
                connection.resetStatus();
            } else {
                StringBuilder errorText = new StringBuilder();
                errorText.append(
                        LogHelper.getResource("SEND_DATA_NONEXISTING_CONNECTION")
                        + " ").append(senderFullNameString);
                errorMessage = errorText.toString();
            }
            if (errorMessage != null) {
                // A missing connection is raised as a Throwable so it goes through the same
                // code-127 notification path as write failures.
                throw new Throwable(errorMessage);
            }
        } catch (Throwable e) {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
            // Send to the client a notification with exception code 127.
            {
                ConnectionNotifier notifier = new ConnectionNotifier(
                        getDeviceIdentificationString(), getConnectionId(), getLowerLayerId());
                if (connection != null) {
                    // The connection's current status goes into the notification before the
                    // connection is disconnected.
                    notifier.sendException(127, e, connection
                            .getStatus());
                    connection.getSequenceNumber();
                    connection.disconnect();
                    connection = null;
                } else {
                    notifier.sendException(127, e, 0);
                }
            }
        }
    }

    /**
     * Reads all of the available data from the input stream and sets it as the packet
     * data.
     * 
     * @param dis
     *            the data input stream that to read
     * @throws IOException
     *             - if it encounters problems while reading Packet Data
     */
    @Override
    public void readFromStream(DataInputStream dis) throws IOException {
        // The packet body is whatever available() reports, so the stream must end where this
        // packet ends. With nothing available the data is an empty array.
        int count = dis.available();
        byte[] temp = new byte[(count)];
        dis.readFully(temp);
        setData(temp);
    }

    /**
     * Writes the data byte array to data output stream.
     * 
     * @param dos
     *            the data output stream to write
     * @throws IOException
     *             - if it encounters problems while writing Packet Data
     */
    @Override
    public void writeToStream(DataOutputStream dos) throws IOException {
        // The header comes first, then the raw data with no length prefix; the reader takes the
        // rest of the stream as the body.
        super.writeToStream(dos);
        dos.write(this.getData());
    }
}
