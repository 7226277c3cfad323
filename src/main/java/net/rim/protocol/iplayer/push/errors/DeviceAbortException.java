/*
 * The code is appended straight to the message with no separator, so the caller supplies any
 * spacing; getCode() returns the code alone.
 */
package net.rim.protocol.iplayer.push.errors;

/**
 * A push failed because the device aborted the push, with the code the device answered.
 */
public class DeviceAbortException extends Exception {

    private final String code;

    public DeviceAbortException(String message, String code) {
        super(message + code);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
