/*
 * Gives device exceptions a one-byte code and a test of whether that code means a permanent
 * failure.
 */
package net.rim.protocol.im.connection.exception;

public interface DeviceExceptionInterface
{
    /**
     * 0x00 through 0x7F are permanent codes
     * all other codes are temporary
     * @return the exception code
     */
    public byte getExceptionCode();

    public boolean isPermanent();
}
