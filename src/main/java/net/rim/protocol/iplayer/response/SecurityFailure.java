/*
 * Extends the unchecked SecurityException, so it can leave methods that do not declare it.
 */
package net.rim.protocol.iplayer.response;

/**
 * Thrown when a device is not allowed to open IPPP connections; the message names the device.
 */
public class SecurityFailure extends SecurityException
{
    public SecurityFailure(String deviceId)
    {
        super(deviceId);
    }
}
