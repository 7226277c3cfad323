package net.rim.protocol.iplayer.packet.control;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection2.ConnectionNotifier;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.jobpool.JobPool;
import net.rim.shared.service.log.LogService;

/**
 * This class represents the data packet used for generating a new MDS server responder
 * instance and establishing the notion of a new connection from the MDS server to a
 * remote server.
 */
public class NotifyRequestPacket extends ConnectionRequestPacket {
    /**
     * A constructor which constructs a Notify-Request Packet information, the packet's
     * tag name and the protocol version.
     */
    public NotifyRequestPacket() {
        // Tag 5 is the slot PacketFactory uses for this class; the fields are parsed by the
        // inherited ConnectionRequestPacket code.
        setTag(5);
        setTagName("NOTIFY-REQUEST");
        setVersion((byte) 16);
    }

    /**
     * This constructor creates a notify request packet and reads its data from the given
     * stream.
     * 
     * @param dis
     *            - the data input stream to read from
     * @throws IOException
     *             - this might occur while reading from the socket.
     */
    public NotifyRequestPacket(DataInputStream dis) throws IOException {
        this();
        readFromStream(dis);
    }

    /**
     * The main operation for notify request packet is to instantiate a responder task and
     * send new connection notification to the remote server.
     */
    @Override
    public void execute() {
        // Check if Notification connection is not already established
        StringBuilder notificationFullName = new StringBuilder();
        notificationFullName.append(getDeviceIdentificationString()).append(
                ':').append(getConnectionId());
        String notificationFullNameString = notificationFullName.toString();
        String errorMessage = null;
        String handlerName = getHandlerName();

        // 0 byte notify requests for HTTP handlers are dropped
        if (getData().length == 0 && handlerName != null
                && handlerName.toUpperCase().startsWith("HTTP")) {
            // An empty body for a handler whose name starts with HTTP, in any case, is dropped.
            // The queue entry for the key is removed, no connection is created and no exception
            // notice is sent.
            LogHelper.log(LogService.LEVEL_WARN,
                    "DROPPING INCOMING 0 BYTE NOTIFY-REQUEST");
            IPLayerRegistry.getQueue().removeQueue(notificationFullNameString);
            return;
        }

        AbstractConnection notifyConnection = null;
        try {
            // At most one connection per "deviceId:connectionId" key. For an existing key the
            // error path sends code 127 with status 0 and leaves the existing connection as it is.
            if (!IPLayerRegistry.containsConnection(notificationFullNameString)) {
                // Instantiate a Responder
                notifyConnection = new DeviceConnection(notificationFullNameString);
                ((DeviceConnection) notifyConnection)
                        .setLowerLayerId(getLowerLayerId());
                StatisticsLogger.increment("DeviceConnections");
                notifyConnection.sendMessage(getConnectionId(),
                        getDeviceIdentificationString(), handlerName);
                notifyConnection.setVersion(getVersion());
                notifyConnection.setPacketInfo(getOptions());

                notifyConnection.setResponseRequired(false);
                // The connection is registered before its data is written and before it is handed
                // to the job pool, so a refused submission must undo the registration in the catch
                // block.
                IPLayerRegistry.registerConnection(notificationFullNameString,
                        notifyConnection);
                notifyConnection.write(getData());
                notifyConnection.resetStatus();
                notifyConnection.setAcknowledged(true);
                // When the pool refuses the job, the resulting IOException disconnects the new
                // connection and removes it from the registry.
                if (JobPool.getDefault().tryExecute(notifyConnection) == false) {
                    throw new IOException("MDS Too Busy : Executor queue limit reached");
                }
            } else {
                // Appends to the key builder itself, so the message reads the key, the resource
                // text, then the key again in brackets.
                notificationFullName.append(LogHelper
                        .getResource("OPEN_EXISTING_CONNECTION") + "[")
                        .append(notificationFullNameString).append(']');
                errorMessage = notificationFullName.toString();
            }
            if (null != errorMessage) {
                throw new Throwable(errorMessage);
            }
        } catch (Throwable e) {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
            // Send to the client a notification with exception code 127.
            {
                ConnectionNotifier notifier = new ConnectionNotifier(
                        getDeviceIdentificationString(), getConnectionId(),
                        getLowerLayerId());

                if (notifyConnection != null) {
                    // The status is narrowed to a byte before it is sent.
                    byte status = (byte) notifyConnection.getStatus();
                    notifier.sendException(127, e, status);
                    notifyConnection.getSequenceNumber();
                    notifyConnection.disconnect();
                    // Removing the entry lets a later request with the same key create a new
                    // connection.
                    IPLayerRegistry.removeConnection(notificationFullNameString);
                    notifyConnection = null;
                } else {
                    notifier.sendException(127, e, 0);
                }
            }
        }
    }
}
