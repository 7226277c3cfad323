package net.rim.ippp.push2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.transport2.ProtocolElement;
import net.rim.ippp.push.protocol.ProtocolHandler;
import net.rim.ippp.connection.Connection2;

/**
 * A proxy for abstracting the differences between different types of connections.
 */
public abstract class AbstractConnection
       implements Runnable
{
    public AbstractConnection()
    {
    }

    /**
     * Shared by all connections and keyed by fully qualified class name. Only Class objects are
     * cached, and every call to createHandler still creates a new handler instance.
     */
    public static Hashtable handlerClassCache = new Hashtable();

    /**
     * Whether HTTP handlers use their new implementation.
     */
    public static boolean   useNewHandler   = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.usenewhandler",
                                       false);

    public abstract boolean process();

    /**
     * Closes the connection, terminating any possible receive threads.
     * 
     * @exception java.io.IOException
     *                if an error occurs whilst closing this connection
     */
    public abstract void close() throws IOException;

    public abstract boolean isUnused();

    /**
     * Builds the handler class name from connection kind and handler type. For kind "device" and
     * type "HTTP" the name is net.rim.protocol.iplayer.connection.handler.device.http.Handler, or
     * device.httpnew.Handler when the new handler is on.
     */
    public ProtocolHandler createHandler()
            throws IOException
    {
        try
        {
            String handlerName = getHandlerType().toLowerCase();
            String connectionKind = getConnectionKind().toLowerCase();
            Class handlerClass = null;

            /* an empty handler type falls back to the default handler */
            if(handlerName.equals(""))
            {
                handlerName = "defaulthandler";
            }
            // A handler type without a matching feature is rejected before any class is loaded.
            if(Features.hasFeature(handlerName) == false)
            {
                throw new IOException(handlerName
                        + " "
                        + LogHelper
                                .getResource("CONNECTION_HANDLER_DOES_NOT_EXIST"));
            }

            StringBuffer handlerClassPathName = new StringBuffer(126);
            handlerClassPathName
                    .append("net.rim.protocol.iplayer.connection.handler")
                    .append('.').append(connectionKind)
                    .append('.').append(handlerName);
            // Use the new HTTP handler when enabled.
            if(useNewHandler && handlerName.startsWith("http"))
            {
                handlerClassPathName.append("new");
            }
            handlerClassPathName.append(".Handler");
            String handlerClassPathString = handlerClassPathName.toString();
            // Try to see if we have cached this class.
            handlerClass = (Class)handlerClassCache.get(handlerClassPathString);
            // Threads that miss the cache at the same time both load the class and store the same
            // Class object, so the cache stays consistent.
            if(handlerClass == null)
            {
                handlerClass = Class.forName(handlerClassPathString);
                handlerClassCache.put(handlerClassPathString, handlerClass);
            }
            return (ProtocolHandler)handlerClass.newInstance();
        }
        catch(Throwable e)
        {
            // Every failure, including class-not-found and a failed cast, reaches callers as an
            // IOException.
            throw new IOException(e.toString());
        }
    }

    public abstract String getConnectionKind();

    public abstract String getHandlerType();

    public abstract Integer getSessionId();

    public abstract Connection2 getTransport();

    public abstract InputStream getInputStream();

    /**
     * Returns the maximum buffer size to allocate for the payload
     */
    public abstract int getMaxBufferSize();

    public abstract OutputStream getOutputStream();

    public abstract ProtocolElement getRemoteAddress();

    public abstract int nextSequenceNumber();

    public abstract long getLastActivity();

    public abstract void open(int sessionID, String handlerName);

    /**
     * Returns a boolean value indicating whether this is an active connection.
     */
    public abstract boolean isActive();

    /**
     * Returns a boolean value indicating whether this is a started connection.
     */
    public abstract boolean isStarted();

    /**
     * Returns the next sequence number for this connection without taking the sequence number.
     * 
     * @return an integer sequence number
     */
    public abstract int peekSequenceNumber();

    /** Refreshes the last activity timestamp for this connection */
    public abstract void touch();

    /** Sets the close on exit flag for this connection. */
    public abstract void setCloseOnExit(boolean flag);

    /**
     * Sets the type for this connection.
     * 
     */
    public abstract void setHandlerType(String s);

    /** Sets the max buffer size for this connection. */
    public abstract void setMaxBufferSize(int maxBufferSize);

    /** Sets the remote address of this connection. */
    public abstract void setRemoteAddress(ProtocolElement addr);

    /** Sets the active state of this connection. */
    public abstract void setActive(boolean value);

    public abstract void write3(byte[] bytes) throws IOException;

    /** Set the priority of this connection. */
    public abstract void setPriority(int value);
}
