package net.rim.protocol.iplayer.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;

/**
 * Holds basic data for a connection to a device.
 */
public abstract class Connection implements Runnable {

    // cache of the handler classes
    static Hashtable connectionClassCache = new Hashtable();
    
    // whether or not to use the new http handler for selected connection types
    static boolean useNewHttpHandler = 
        RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.usenewhandler", false);

    /**
     * Establishes the connection.
     *
     * @return true if successfully connected, false otherwise.
     */
    public abstract boolean connect();

    /**
     * Disconnects from the device.
     *
     * @throws IOException on an IO error
     */
    public abstract void disconnect() throws IOException;

    /**
     * Gets the connection handler for this object.
     *
     * @return a ConnectionHandler for this connection.
     * @throws IOException if the handler does not exist or cannot be created
     */
    public ConnectionHandler getConnectionHandler() throws IOException {
        // Every failure below, including a missing class, a failed instantiation or a handler of
        // the wrong type, ends up as a plain IOException carrying only the original's toString
        // text.
        try {
            ConnectionHandler connHandler = null;
            // Both names are lowercased because they become package segments; a null name or
            // category fails here and is reported as an IOException.
            String connectionHandlerName = getConnectionHandlerName().toLowerCase();
            String connectionHandlerCategory = getConnectionHandlerCategory().toLowerCase();
            
            // if the connection handler name is the empty string, use the default handler
            if (connectionHandlerName.equals("")) {
                // An empty name selects the defaulthandler package under the same category.
                connectionHandlerName = "defaulthandler";
            }

            // The feature check runs on the name before any "new" suffix is added and before any
            // class is loaded, so a disabled handler is never instantiated.
            if (!Features.hasFeature(connectionHandlerName)) {
                throw new IOException(
                        connectionHandlerName + " " + IPLayerLogger.getResource("CONNECTION_HANDLER_DOES_NOT_EXIST"));
            }
            // 126 is only the starting capacity; longer names grow the buffer.
            StringBuffer className = new StringBuffer(126);
            // For category "device" and name "bsm" this builds
            // net.rim.protocol.iplayer.connection.handler.device.bsm.Handler.
            className.append("net.rim.protocol.iplayer.connection.handler")
            .append('.')
            .append(connectionHandlerCategory)
            .append('.')
            .append(connectionHandlerName);
            // replace a handler with an equivalent newhandler if the private 
            // property dictates 
            if (useNewHttpHandler && connectionHandlerName.startsWith("http")) {
                // Any name starting with "http" gets the suffix, so "http" resolves to the httpnew
                // package. The flag was read once when this class loaded; later property changes
                // are ignored.
                className.append("new");
            }
            className.append(".Handler");            
            
            String key = className.toString();
            // Only the Class is cached, keyed by full class name; concurrent first lookups may
            // both load it, which just stores the same Class twice.
            Class cl = (Class) connectionClassCache.get(key);
            if(cl == null) {
                cl = Class.forName(key);
                connectionClassCache.put(key, cl);
            }
            // A new handler instance is created on every call, so no handler object is shared
            // between calls. The handler class needs a public no-argument constructor.
            connHandler = (ConnectionHandler) cl.newInstance();
            return connHandler;
        } catch(Throwable t) {
            // The cause's stack trace is not kept; only its class name and message remain.
            throw new IOException(t.toString());
        }
    }

    /**
     * Sets the connection attribute.
     *
     * @param connectionId the ID of this connection to the device
     * @param connectionHandlerSpecified the connection handler specified by the server
     * to perform operations on it
     */
    public abstract void initialize(int connectionId, String connectionHandlerSpecified);

    /**
     * Returns if a response to each packet is required or not.
     *
     * @return true if the response is required, otherwise false
     */
    public abstract boolean isResponseRequired();

    /**
     * Returns the name of the connection handler assigned to this connection.
     *
     * @return the connection handler name as a String
     */
    public abstract String getConnectionHandlerName();

    /**
     * Returns the category of the connection handler assigned to this connection.
     *
     * @return the connection handler category as a String
     */
    public abstract String getConnectionHandlerCategory();

    /**
     * Returns whether or not the connection has been started or not. 
     * 
     * @return true if the connection is started, otherwise false
     */
    public abstract boolean isStarted();

    /**
     * Returns whether or not the connection is waiting for the first packet from the device.
     * 
     * @return true if the first packet from the device hasn't been received yet, otherwise false
     */
    public abstract boolean isFirstPacket();

    /**
     * Sets whether or not each packet requires a response to the server or not.
     *
     * @param responseRequired true if a response to each packet is required, otherwise false
     */
    public abstract void setResponseRequired(boolean responseRequired);

    /**
     * Gets the connection ID for this connection to a device.
     *
     * @return the connection ID for this connection to a device as an integer
     */
    public abstract Integer getConnectionId();

    /**
     * Gets the device connection the encapsulates everything needed to connection and
     * send data to the device.
     *
     * @return the device connection of the connection to the device
     */
    public abstract DeviceConnectionInterface getDeviceConnection();

    /**
     * Sets the connection handler used for operations on the device.
     *
     * @param connectionHandlerName the name of the connection handler as a String
     */
    public abstract void setConnectionHandlerName(String connectionHandlerName);

    /** Gets the protocol connection that is responsible for protocol operations for this connection 
     * between the server and device.
     * 
     * @return the protocol connection that is responsible for protocol operations for connections
     * between the server and devices
     */
    public abstract ProtocolConnection getProtocolConnection();
    
    /** Sets the protocol connection that is responsible for protocol operations for this connection 
     * between the server and device.
     * 
     * @param protocolConnection the protocol connection that is responsible for protocol operations 
     * for connections between the server and devices
     */
    public abstract void setProtocolConnection(ProtocolConnection protocolConnection);

    /**
     * Gets the number of bytes left to send.
     * 
     * @return the number of bytes left to send
     */
    public abstract int getNumberOfBytesLeftToSend();
    
    /**
     * Sets the number of bytes left to send.
     * 
     * @param numberOfBytesLeftToSend the number of bytes left to send
     */
    public abstract void setNumberOfBytesLeftToSend(int numberOfBytesLeftToSend);

    /**
     * Gets the latest sequence number.
     *
     * @return the latest sequence number
     */
    public abstract int peekSequenceNumber();

    /**
     * Increments the sequence number by 1 and gets the latest sequence number.
     *
     * @return the latest sequence number
     */
    public abstract int getSequenceNumber();

    /**
     * Sets whether to close the connection after all outstanding data is sent to the device.
     *
     * @param closeWhenDone true if the connection should be closed when all data is sent, otherwise false
     */
    public abstract void setCloseWhenDone(boolean closeWhenDone);

    /**
     * Writes data to the device.
     *
     * @param data the data being written to the device
     *
     * @throws IOException on a write error
     */
    public abstract void write(byte data[]) throws IOException;

    /**
     * Gets the Input Stream for the connection.
     * 
     * @return the InputStream.
     */
    public abstract InputStream getInputStream();

    /**
     * Gets the Output Stream for the connection.
     * 
     * @return the OutputStream.
     */
    public abstract OutputStream getOutputStream();
    
    /**
     * Sets the version number for this connection.
     * 
     * @param version the version number for this connection
     */
    public abstract void setVersion(int version);

    /**
     * Returns the start time of this connection.
     * 
     * @return the start time of this connection.
     */
    public abstract long getStartTime();
    
    /**
     * Resets the start time of this connection.
     */
    public abstract void resetStartTime();
}
