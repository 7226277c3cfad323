/*
 * The code is appended straight to the message but not stored, so only the message text carries
 * it.
 */
package net.rim.protocol.iplayer.push.errors;

/**
 * A push failed because the device closed the port of the push, with the code the device answered.
 */
public class DeviceCloseException extends Exception {

    public DeviceCloseException(String message, String code) {
        super(message + code);
    }
}
