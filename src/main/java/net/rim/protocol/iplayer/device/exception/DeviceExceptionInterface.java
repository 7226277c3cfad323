/*
 * Lets device exceptions report a one-byte exception code and whether the failure is permanent.
 */
package net.rim.protocol.iplayer.device.exception;

/**
 * Holds the interface for device exceptions
 */
 
public interface DeviceExceptionInterface
{
    /**
     * Return the exception code
     */
    public byte getExceptionCode();
    public boolean isPermanent();
}
