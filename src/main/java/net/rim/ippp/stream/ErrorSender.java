package net.rim.ippp.stream;

import java.io.IOException;

import net.rim.ippp.a.b.g.m.queue.SendQueueManager;
import net.rim.ippp.proxy.core.util.IdGenerator;
import net.rim.ippp.util.StackTraces;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.packet.v10.IPLayerError;

/**
 * Sends exceptions to the IPLayer.
 */
public class ErrorSender {
    private int connectionId;
    private SendQueueManager sendQueue;
    private String deviceIdentification;
    private String lowerLayerId;

    /**
     * Constructor.
     *
     * @param deviceIdentification  the device identification
     * @param connectionId  the connection ID
     * @param lowerLayerId   the lower layer ID
     */
    public ErrorSender(final String deviceIdentification, final int connectionId, String lowerLayerId) {
        // The setters are used here, and later setter calls change what subsequent errors carry.
        // lowerLayerId stays fixed after construction.
        setDeviceIdentification(deviceIdentification);
        setConnectionId(connectionId);
        this.lowerLayerId = lowerLayerId;
        // The sending queue is looked up once per sender.
        sendQueue = IPLayerSharedData.getSendingQueueManager();
    }

    /**
     * Returns The connection ID.
     */
    public int getConnectionId() {
        return connectionId;
    }

    /**
     * Returns The device identification.
     */
    public String getDeviceIdentification() {
        return deviceIdentification;
    }

    /**
     * Sends an error.
     *
     * @param errorCode the error code
     */
    public void sendError(int errorCode) throws IOException {
        // This defaults to an empty message and sequence 0.
        sendError(errorCode, "");
    }

    /**
     * Sends an error.
     *
     * @param errorCode  the error code
     * @param message    the error message
     */
    public void sendError(int errorCode, String message) throws IOException {
        sendError(errorCode, message, 0);
    }

    /**
     * Sends an error.
     *
     * @param errorCode  the error code
     * @param message    the error message
     * @param sequence   the sequence number
     */
    public void sendError(int errorCode, String message, int sequence) throws IOException {
        // A null message is sent as an empty string.
        message = (message==null) ? "" : message;
               
        IPLayerError error = new IPLayerError();
        // Every error gets a fresh ID, even when the same one is sent again.
        error.setID(IdGenerator.nextId());
        error.setDeviceIdentificationString(getDeviceIdentification());
        error.setConnectionId(connectionId);
        error.setSequenceNumber(sequence);
        // Only the low 8 bits are kept. For example, 300 is sent as 44 and 130 as -126.
        error.setErrorCode((byte)errorCode);
        error.setMessage(message);
        error.setLowerLayerId(lowerLayerId);

        // The error is only enqueued. Delivery happens elsewhere and is not awaited.
        sendQueue.enqueue(error);
    }

    /**
     * Sends an error.
     *
     * @param errorCode  the error code
     * @param throwable  the error source
     */
    public void sendError(int errorCode, Throwable throwable) throws IOException {
        // The message is the full stack trace text of the throwable.
        sendError(errorCode, StackTraces.stackTraceToString(throwable), 0);
    }

    /**
     * Sends an error.
     *
     * @param errorCode  the error code
     * @param throwable  the error source
     * @param sequence   the sequence number
     */
    public void sendError(int errorCode, Throwable throwable, int sequence) throws IOException {
        sendError(errorCode, StackTraces.stackTraceToString(throwable), sequence);
    }

    /**
     * Sets connection ID.
     *
     * @param value  the value to set
     */
    public void setConnectionId(int value) {
        connectionId = value;
    }

    /**
     * Sets the device identification.
     * @param value
     */
    public void setDeviceIdentification(String value) {
        deviceIdentification = value;
    }

}
