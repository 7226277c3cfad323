/*
 * Contract for handlers that pair a device connection with a protocol transport connection:
 * initialize hands over both ends before start runs, and the getters expose them and the device's
 * identifying string.
 */
package net.rim.protocol.im.connection.handler.device;

import java.io.IOException;

import net.rim.protocol.im.connection.DeviceConnectionInterface;
import net.rim.protocol.im.connection.handler.ConnectionHandler;
import net.rim.utility.transport.tcp.TransportConnection;

public interface DeviceConnectionHandler extends ConnectionHandler
{
    public void initialize(DeviceConnectionInterface deviceConnection,TransportConnection protocolConnection) throws IOException;

    public String getDeviceIdentificationString();

    public TransportConnection getProtocolConnection();

    public DeviceConnectionInterface getDeviceConnection();
}
