package net.rim.protocol.iplayer.connection.handler;

import java.io.IOException;

import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;

/**
 *  This pluggable interface implements actions for events relating to the creation and destruction of
 *  data streams.
 */
public interface ConnectionHandler {
    /**
     *  A new connection is created.
     * @param device             Interface to underlying device hardware
     * @param protocolConnection Holds the connection information
     * @throws IOException May be thrown by implementing classes
     */
    void initialize(DeviceConnectionInterface device, ProtocolConnection protocolConnection) throws IOException;

    /**
     * The connection has been established.
     * @throws IOException May be thrown by implementing classes
     */
    void start() throws IOException;

    /**
     * The connection is stopped.  This may also be due to the device making a transition from
     * one wireless network to another.  Depending on the type of network transition this may
     * be redundantly called if more than one handler is involved in the connection.
     * @throws IOException May be thrown by implementing classes
     */
    void stop() throws IOException;

}
