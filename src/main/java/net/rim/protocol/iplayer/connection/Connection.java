package net.rim.protocol.iplayer.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;

/**
 * The <tt>Connection</tt> interface provides a common method to access connection information.
 *
 */
public abstract class Connection implements Runnable
{
    /**
     * Cache of loaded handler classes, keyed by full class name and shared by every connection.
     * Hashtable synchronizes each call, so concurrent get and put do not corrupt it.
     */
    static Hashtable connectionHandlers = new Hashtable();
    // Property whether to use the new http handler.
    static boolean useNewHttpHandler = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.usenewhandler", false);
    
    /**
     * Sets the version of the connection 
     */
    public abstract void setVersion(int version);
    
    /**
     * Gets the connection id associated with the connection
     * @return the connection id associated with the connection
     */
    public abstract Integer getConnectionId();
    /**
     * Initialize the connection and its new unique connection id.
     * @param connectionId the new unique connection id.
     */
    public abstract void initialize(int connectionId, String deviceIdentificationString);
    /**
     * Check if the connection is the first packet of a request.
     * @return true iff the connection is the first packet of a request.
     */
    public abstract boolean isFirstPacket();
    /**
     * Gets if the response if required for this connection
     * @return response required.
     */
    public abstract boolean isResponseRequired();
    /**
     * Gets the connection handler name.
     * @return the connection handler name.
     */
    public abstract String getConnectionHandlerName();
    /**
     * Gets the connection handler category.
     * @return the connection handler category.
     */
    public abstract String getConnectionHandlerCategory();
    /**
     * Sets the connection handler name.
     * @param connectionHandlerName the new connection handler name.
     */
    public abstract void setConnectionHandlerName( String connectionHandlerName );

    /**
     * Check if connect should be performed or not.
     * 
     * @return true/false connect succeeded or not.
     */
    public abstract boolean connect();
    /**
     * Write data of a specified length to out output stream.
     * @param b the data to write.
     */
    public abstract void write( byte[] b ) throws IOException;
    /**
     * Disconnect the connection, i.e. close the socket and input and output streams.
     */
    public abstract void disconnect() throws IOException;
    /**
     * Gets the input stream associated with the connection.
     * @return the input stream associated with the connection.
     */
    public abstract InputStream getInputStream();
    /**
     * Gets the output stream associated with the connection.
     * @return the output stream associated with the connection.
     */
    public abstract OutputStream getOutputStream();
    /**
     * Gets the device connection associated with the connection.
     * @return the device connection associated with the connection.
     */
    public abstract DeviceConnectionInterface getDeviceConnection();
    /**
     * Gets the sequence number associated with the connection.
     * @return the sequence number associated with the connection.
     */
    public abstract int getSequenceNumber();
    public abstract int peekSequenceNumber();
    /**
     * Gets the start time associated with the connection.
     * @return the start time associated with the connection.
     */
    public abstract long getStartTime();
    public abstract boolean isStarted();
    public abstract void resetStartTime();
    /**
     * Sets the number of bytes left to send in the connection.
     * @param numberOfBytesLeftToSend the new number of bytes left to send in the connection.
     */
    public abstract void setNumberOfBytesLeftToSend( int numberOfBytesLeftToSend );
    /**
     * Gets the number of bytes left to send in the connection.
     * @return numberOfBytesLeftToSend the number of bytes left to send in the connection.
     */
    public abstract int getNumberOfBytesLeftToSend();
    /**
     * Sets if the response is required for this connection
     * @param responseRequired
     */
    public abstract void setResponseRequired( boolean responseRequired );
    /**
     * @param closeWhenDone
     */
    public abstract void setCloseWhenDone( boolean closeWhenDone );

    /**
     * @return the protocol connection
     */
    public abstract ProtocolConnection getProtocolConnection();
    
    /**
     * @param protocolConnection
     */
    public abstract void setProtocolConnection(ProtocolConnection protocolConnection);
    
    /**
     * Gets the connection handler of the connection.
     * @return the connection handler of the connection.
     */
    public ConnectionHandler getConnectionHandler() throws IOException
    {
        // The class name is built from category and handler name. For example, category "server"
        // and name "HTTP" give net.rim.protocol.iplayer.connection.handler.server.http.Handler, or
        // ...server.httpnew.Handler when the new http handler property is on. Only the Class is
        // cached; every call returns a new instance.
        ConnectionHandler connectionHandler;
    
        try {
            // Both names are lowercased, so the feature check and class name ignore case. A null
            // name throws here, and the catch below turns that into an IOException.
            String id = getConnectionHandlerName().toLowerCase();  
            String category = getConnectionHandlerCategory().toLowerCase();
            
            //If connection handler is not specified use the default one.
            if (id.equals("")) {
                // An empty name selects the default handler.
                id = "defaulthandler";
            }
            
            //Make sure that the connection handler exists.
            if (!Features.hasFeature(id)) {
                // This IOException is also caught below and rewrapped, so the caller's message
                // starts with the exception's toString.
                throw new IOException(id +" "+LogHelper.getResource("CONNECTION_HANDLER_DOES_NOT_EXIST"));
            }                        
            
            // Use the new http handler if required.
            StringBuffer buffer = new StringBuffer(126);
            buffer.append("net.rim.protocol.iplayer.connection.handler").append('.').append(category).append('.').append(id);
            // Any id starting with "http", including "https", gets the "new" suffix.
            if(useNewHttpHandler && id.startsWith("http")) buffer.append("new");
            buffer.append(".Handler");
            
            String connectionHandlerClassName = buffer.toString();
            Class connectionHandlerClass = (Class)connectionHandlers.get(connectionHandlerClassName);
            // Check and put are not one step, so two threads may both load the class. Both put the
            // same Class, so either entry serves.
            if(connectionHandlerClass == null) {
                connectionHandlerClass = Class.forName(connectionHandlerClassName);
                connectionHandlers.put(connectionHandlerClassName, connectionHandlerClass);
            }
            // Needs a public no-argument constructor. Any failure, including a missing class or
            // one that is not a ConnectionHandler, reaches the caller as an IOException carrying
            // error.toString().
            connectionHandler = (ConnectionHandler)connectionHandlerClass.newInstance();
        } 
        catch (Throwable error) {
            throw new IOException(error.toString());
        }
    
        return connectionHandler;
    }  
}
