package net.rim.protocol.iplayer.push.errors;

/**
 * A push failed because the device aborted the push, with the code the device answered.
 */
public class DeviceAbortException extends Exception {

    public DeviceAbortException(String message, String code) {
        super(message + code);
    }
}
