/*
 * Holds the details of a failed message delivery alongside the class, method and message text kept
 * by GmeException: an integer error code, the source and destination addresses and the payload as
 * byte arrays, and a retry flag. All five values are public fields and also have plain getters and
 * setters, so code that catches the exception can read or change them before passing it on.
 */
package net.rim.ippp.gme.message;

import net.rim.protocol.gme.implementation.message.GmeException;

/**
 * DeliveryException may be thrown while a message body is read, and carries
 * an error code, the addresses and a payload.
 */
public class DeliveryException extends GmeException {
    public int errorCode;
    public byte[] payload;
    /**
     * Read through isRetryable and changeable after construction through setRetryable; nothing in
     * this class consults it.
     */
    public boolean retryable;
    public byte[] destination;
    public byte[] source;

    /**
     * DeliveryException constructs a DeliveryException to store an error code,
     * destination etc.
     *
     * @param className Name of the class in which the error occurred.
     * @param methodName Name of the method invoking the error.
     * @param message Message to be logged.
     */
    public DeliveryException(String className, String methodName, String message, byte[] source, byte[] destination, boolean retryable, int errorCode, byte[] payload) {
        // The three text arguments go to GmeException, and the remaining values are stored exactly
        // as passed. The arrays are kept by reference, so later changes to them show through the
        // getters.
        super(className, methodName, message);
        this.source = source;
        this.destination = destination;
        this.retryable = retryable;
        this.errorCode = errorCode;
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getDestination() {
        return destination;
    }

    public byte[] getSource() {
        return source;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setDestination(byte[] destination) {
        this.destination = destination;
    }

    public void setSource(byte[] source) {
        this.source = source;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
