package net.rim.protocol.iplayer.connection.handler;

import java.io.IOException;

import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.protocol.iplayer.thread.ThreadMode;

/**
 * The interface for all of the handlers of the incoming connections.
 * The following routines must be implemented for every handler:
 * <ul>
 *   <li>accept - accepts the incoming connection.</li>
 *   <li>start/stop - signal that the handler is now live or done.</li>
 *   <li>isExpired - tells if a given instance of the handler is expired per some criteria.</li>
 *   <li>touch - marks the time at which the handler was last touched.</li>
 *   <li>isReadable - Tells if any data is available to read.</li>
 *   <li>isWritable - Tells if the current handler can take in data for processing.</li>
 *   <li>isClosed - Tells if the handler is closed.</li>
 *   <li>getThreadPolicy - the thread policy to be used.</li>
 *   <li>setListener - sets the listener for state changes.</li>
 * </ul>
 */
public interface ConnectionHandler {
    /**
     * Accepts the incoming connection associated with this instance
     * of the handler.
     * @param connection The connection to be handled.
     * @param protocol The protocol used for handling the connection.
     * @param wrapper The AbstractConnection instance that bridges the
     *        stream channel to the handler.
     * @throws IOException on any error reading/queueing the incoming data.
     */
    public void accept(Connection2 connection, PacketProtocol protocol, AbstractConnection wrapper) throws IOException;
    
    /**
     * Signals the current instance of the handler that it is
     * now live.
     * @throws IOException on any error bringing up the connection.
     */
    public void start() throws IOException;
    
    /**
     * Signals the current instance of the handler that its use
     * has completed.
     * @throws IOException on any error bringing down the connection.
     */
    public void stop() throws IOException;
    
    /**
     * Tells if the instance of the handler is expired relative to the given
     * current time.
     * @param currentTimeMillis the current time in millis.
     */
    public boolean isExpired(long currentTimeMillis);
     
    /**
     * Signals to the handler that it was touched at the given time.
     * @param currentTimeMillis
     */
    public void touch(long currentTimeMillis);
    
    /**
     * Tells if this handler can take in data for processing.
     * @return true if it can.
     */
    public boolean isWritable();
    
    /**
     * Tells if this handler can return data for processing.
     * @return true if it can.
     */
    public boolean isReadable();

    /**
     * Tells if the handler is closed.
     */
    public boolean isClosed();

    /**
     * Gets the thread policy to be used.
     * @return the thread policy that should be used.
     */
    public ThreadMode getThreadPolicy();

    /**
     * Sets the listener for the state change requests triggered
     * by the handler.
     * @param listener the listener to be notified about the state change.
     */
    public void setListener(ConnectionHandlerListener listener);
}
