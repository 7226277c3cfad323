package net.rim.usb;

/*
 * Stand-in for the listener of the device's USB driver library (native, not available here):
 * the device asks it for the hash of its password.
 */
public interface USBConnectionListener
{
    byte[] getPasswordHash(int attemptsRemain);
}
