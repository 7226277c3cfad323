package net.rim.usb;

import java.io.IOException;

/*
 * Stand-in for a channel to a handheld over the device's USB driver library (native, not
 * available here): no device is ever attached, so no channel opens.
 */
public class USBConnection
{
    private static final int MRU = 16384;

    /**
     * The largest packet a channel carries.
     */
    public static int getMRU()
    {
        return MRU;
    }

    /**
     * The ids of the attached devices: none.
     */
    public static int[] getAttachedDevices()
    {
        return new int[0];
    }

    public void openChannel(String name, int deviceId, USBConnectionListener listener) throws IOException
    {
        throw new IOException("no USB device " + deviceId + " is attached");
    }

    public void closeChannel()
    {
    }

    public void sendPacket(byte[] data, int offset, int length) throws IOException
    {
        throw new IOException("channel not open");
    }

    public int receivePacket(byte[] buffer) throws IOException
    {
        throw new IOException("channel not open");
    }
}
