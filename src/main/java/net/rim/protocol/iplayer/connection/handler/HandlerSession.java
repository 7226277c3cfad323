/*
 * Pairs one WindowedOutputConnection with one DelegatingConnection over the same base connection,
 * so writes made through the returned connection are flow controlled. Both fields are built only
 * in initialize. Until initialize is called, getConnection and getFlowControl return null. The
 * base connection must be a StreamConnection, or the casts throw ClassCastException.
 */
package net.rim.protocol.iplayer.connection.handler;

import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.StreamConnection;
import net.rim.protocol.iplayer.packet.PacketSink;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;

/**
 * Wraps a stream connection so that the data written to it goes through
 * a flow controlled window.
 */
public class HandlerSession {
    private DelegatingConnection connection; 
    private WindowedOutputConnection flowControl;
    
    /**
     * The flow control is built first because the DelegatingConnection constructor asks it for its
     * output stream. Each call replaces both objects.
     */
    public final void initialize(Connection2 baseConnection, PacketProtocol protocol, AbstractConnection abstractConnection) {
        // create a new instance of the flow control to deal with flow controlled data
        this.flowControl = new WindowedOutputConnection(this, (StreamConnection) baseConnection);
        // create a new instance of the delegating connection that uses this instantiated handler.
        this.connection = new DelegatingConnection(this, (StreamConnection) baseConnection, flowControl);
    }
    
    public Connection2 getConnection() {
        return this.connection;
    }
    
    /**
     * The PacketSink returned here takes acknowledge and packetDropped calls for packets written
     * through getConnection().
     */
    public final PacketSink getFlowControl() {
        return this.flowControl;
    }
}
