package net.rim.protocol.iplayer.connection.handler.device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.connection2.StreamConnection;

/**
 * The device's end of a handler's connection in the handler tests: the request the device sent,
 * and what the handler writes back in {@link #written}.
 */
public class DeviceConnection implements StreamConnection {
    private final DataInputStream in;
    public final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(written);
    private long timeOut;

    public DeviceConnection(byte[] request) {
        in = new DataInputStream(new ByteArrayInputStream(request));
    }

    public DataInputStream getDataInput() { return in; }
    public DataOutputStream getDataOutput() { return out; }
    public void setTimeOut(long t) { timeOut = t; }
    public long getTimeOut() { return timeOut; }
    public void close() { }
    public int getPort() { return 0; }
    public String getDeviceIdentificationString() { return "2100000a"; }
    public void handleError(IOException e) { }
    public void setPriority(boolean p) { }
    public boolean isPriority() { return false; }
}
