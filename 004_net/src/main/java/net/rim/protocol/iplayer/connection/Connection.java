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
 *        A context for maintaining connection state.
 */
public abstract class Connection implements Runnable
{
    /**
     * Maps fully qualified handler class names to loaded Class objects and is shared by all
     * connections. Hashtable synchronizes each get and put.
     */
    static Hashtable handlerClassCache = new Hashtable();
    
    // Selects the "new" variant of the http handlers
    static boolean useNewHttpHandler = 
        RimPublicProperties.getInstance().getBooleanProperty(
                "application.handler.http.usenewhandler", false);
    
    /**
     * Initialize the connection
     * 
     * @param connectionId
     * @param sessionKey
     */
    public abstract void initialize(int connectionId, String sessionKey);
    


	/**
     * Disconnect
     * 
     * @throws IOException
     */
        
    public abstract void disconnect() throws IOException;

    /**
     * Get the underlying device connection
     */
    public abstract DeviceConnectionInterface getDeviceConnection();

    
    /**
     * Get input stream
     */
    public abstract InputStream getInputStream();

    /**
     * Get output stream
     */
    public abstract OutputStream getOutputStream();

    /**
     * @param response the response to set
     */
    public abstract void setResponseRequired(boolean response);

    /**
     * @return the response
     */
    public abstract boolean isResponseRequired();

    /**
     * Set the version
     * 
     * @param version
     */
    public abstract void setVersion(int version);

    public abstract long getStartTime();


    /**
     * @param closeWhenDone the closeWhenDone to set
     */
    public abstract void setCloseWhenDone(boolean closeWhenDone);


    /**
     * @return the connectionHandlerName
     */
    public abstract String getConnectionHandlerName();

    /**
     * @param connectionHandlerName the connectionHandlerName to set
     */
    public abstract void setConnectionHandlerName(String connectionHandlerName);
    
    /**
     * Return the category name for the ConnectionHandler type (Http,...)
     * we need this to determine which package to search for the connection handlers
     */
    public abstract String getConnectionHandlerCategory();
    
    public abstract void resetStartTime();
    
    /**
     * @return the bytesLeftToSend
     */
    public abstract int getNumberOfBytesLeftToSend();


    /**
     * @param bytesLeftToSend the bytesLeftToSend to set
     */
    public abstract void setNumberOfBytesLeftToSend(int bytesLeftToSend);


    public abstract boolean isFirstPacket() ;
    
    public abstract boolean isStarted() ;


    /**
     * @return the connectionId
     */
    public abstract Integer getConnectionId();
    public abstract int getSequenceNumber();
    public abstract int peekSequenceNumber();
    /**
     * Get the protocol connection
     */
    public abstract ProtocolConnection getProtocolConnection();

    /**
     * Set the protocol connection
     */
    public abstract void setProtocolConnection(ProtocolConnection protocolConnection);
    
    /**
     * Get a connection handler instance 
     * Use the static handler cache
     * @return a new connection handler instance
     */
    public ConnectionHandler getConnectionHandler() throws IOException
    {
        // Every failure below, including class loading and instantiation errors, reaches the
        // caller as an IOException carrying the original exception's text.
        try
        {
            // Both names are lowercased because they become package segments of the class name. A
            // null name throws here and is reported as an IOException.
            String connectionHandlerName = 
                getConnectionHandlerName().toLowerCase();
            String connectionHandlerCategory =
                getConnectionHandlerCategory().toLowerCase();
            ConnectionHandler handler;
            
            if ( connectionHandlerName.equals("") )
            {
                // ConnectionHandlerName was an empty string
                connectionHandlerName = "defaulthandler";
            }

            // Only handlers enabled as features may be loaded. The name checked is the lowercased
            // one, after the default substitution.
            if (!Features.hasFeature(connectionHandlerName)) 
            {
                throw new IOException(connectionHandlerName + " " + 
                        IPLayerLogger.getResource("CONNECTION_HANDLER_DOES_NOT_EXIST"));
            }

            // Derive the class name from the handler 
            // and category name in this connection
            
            StringBuffer className = new StringBuffer(126);
            // Example: category "server" and name "foo" give
            // net.rim.protocol.iplayer.connection.handler.server.foo.Handler.
            className.append("net.rim.protocol.iplayer.connection.handler")
                        .append('.')
                        .append(connectionHandlerCategory)
                        .append('.')
                        .append(connectionHandlerName);
            
            // With the property on, a name such as "http" becomes the package segment "httpnew",
            // so http handlers load from a separate package.
            if ( useNewHttpHandler && connectionHandlerName.startsWith("http") )
                className.append("new");
            
            className.append(".Handler");

            // Two threads may both miss and both load. The later put simply replaces the entry for
            // the same name.
            Class connectionHandlerClass = 
                (Class)handlerClassCache.get(className.toString());
            if ( connectionHandlerClass == null )
            {
                connectionHandlerClass =
                    Class.forName(className.toString());
                
                handlerClassCache.put(className.toString(), 
                        connectionHandlerClass);
            }

            // The class is cached but the handler is not: every call returns a fresh instance,
            // which requires an accessible no-argument constructor.
            handler = (ConnectionHandler)connectionHandlerClass.newInstance();
            
            return handler;
        
        }       
        catch (Throwable ex) 
        {
           throw new IOException(ex.toString());
        }
    }   


}
