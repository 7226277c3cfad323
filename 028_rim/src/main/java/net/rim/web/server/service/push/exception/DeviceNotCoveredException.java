package net.rim.web.server.service.push.exception;

/**
 * A push names a destination that maps to no device served here (status 2002).
 */
public class DeviceNotCoveredException extends Exception {

    private static final long serialVersionUID = 1L;

    public DeviceNotCoveredException() {
    }

    public DeviceNotCoveredException(String message) {
        super(message);
    }
}
