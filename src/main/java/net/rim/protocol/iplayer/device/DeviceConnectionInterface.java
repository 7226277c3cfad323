/*
 * Contract for a device connection: its identification string and numeric id, data streams for
 * reading and writing, pushing an IOException back toward the device, closing, and stored timeout
 * and priority settings.
 */
package net.rim.protocol.iplayer.device;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An interface used to retain a devices connection id and the
 * stream associated with the connection from the device
 */
public interface DeviceConnectionInterface
{
    public void close() throws IOException;
    public DataInputStream getDataInputStream();
    public DataOutputStream getDataOutputStream();
    public int getDeviceConnectionId();
    public String getDeviceIdentificationString();
    public long getTimeOut();
    
    public void sendIOException(IOException ioex) throws IOException;
    
    /**
     * Returns the priority.
     * @return boolean
     */
    public boolean isPriority();
    
    public void setPriority(boolean priority);
    
    /**
     * Sets the timeOut
     * @param timeOut The timeOut to set
     */
    public void setTimeOut(long timeOut);
}
