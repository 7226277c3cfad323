/*
 * Declares what a device connection handler needs from a connection: data streams to and from the
 * device, its identification string, a settable timeout and close.
 */
package net.rim.protocol.im.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface DeviceConnectionInterface
{
    public abstract void close() throws IOException;

    public abstract DataInputStream getDataInputStream();

    public abstract DataOutputStream getDataOutputStream();

    public abstract String getDeviceIdentificationString();
    
    public abstract void setTimeOut(long timeOut);

    public abstract long getTimeOut();
}
