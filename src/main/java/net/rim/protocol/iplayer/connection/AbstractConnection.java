/*
 * Declares what every connection exposes (identity, streams, status, packet info, sending) and
 * leaves each part to concrete subclasses. The base class keeps only a few small shared fields: an
 * active flag, a start time, and a child index. Its one shared operation, createHandler, reads the
 * subclass's handler name and connection type. It checks that the name is an enabled feature, then
 * loads the matching handler class by reflection and creates a new instance of it. Loaded classes
 * are cached in a static map shared by all connections, so each class name is looked up with
 * Class.forName only until it is cached.
 */
package net.rim.protocol.iplayer.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.application.ipproxyservice.Features;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.protocol.iplayer.thread.ResponseCallback;

public abstract class AbstractConnection implements Runnable
{
    private long startTimeMillis = 0;
    
    /**
     * Cache of fully qualified handler class name to loaded Class, shared by every connection
     * instance; entries are never removed.
     */
    private static final Map handlerClasses = new ConcurrentHashMap();
    
    /**
     * -1 means this connection is not a child; any value of 0 or more marks it as one and gives
     * its index.
     */
    private int childIndex = -1;

    private boolean active;

    public abstract void connect();
    
    /**
     * Disconnects this connection.
     */
    public abstract void disconnect();

    /**
     * @return True if this connection should not await a response.
     */
    public abstract boolean isNotifyOnly();

    public abstract String getConnectionType();

    public abstract String getHandlerName();

    /**
     * @return The connection id.
     */
    public abstract Integer getId();

    public abstract Connection2 getRequest();

    public abstract InputStream getInputStream();

    public abstract int getRetryCount();

    public abstract OutputStream getOutputStream();

    public abstract PacketProtocol getPacketInfo();

    public abstract int getSequenceNumber();

    public abstract long getStartTime();
    
    public abstract void sendMessage(int messageType, String pinList,
            String message) throws IOException;

    public abstract void sendMessage(int messageType, String pinList,
            String status, ResponseCallback callback) throws IOException;

    public abstract boolean isResponseRequired();

    public abstract boolean isStarted();

    public abstract int getStatus();

    public abstract void resetStatus();

    public abstract void setPersistent(boolean persistent);

    public abstract boolean isAcknowledged();

    public abstract void setAcknowledged(boolean acknowledged);

    public abstract void setStatus(int status);

    public abstract void setPacketInfo(PacketProtocol packetInfo);

    public abstract void setResponseRequired(boolean required);

    public abstract void write(byte[] data) throws IOException;

    public abstract int getVersion();

    public abstract void setVersion(int version);

    public abstract ConnectionHandler getHandler();

    public abstract String getLowerLayerName();

    public abstract long getContentSize();

    public abstract void setContentSize(long contentSize);

    public abstract String getLowerLayerId();

    public abstract void setLowerLayerId(String lowerLayerId);

    public abstract boolean isPersistent();

    /**
     * Every failure, including an unknown feature, a missing class, or a class that is not a
     * ConnectionHandler, reaches the caller as an IOException with the original as its cause.
     */
    public ConnectionHandler createHandler()
    throws IOException
    {
        try
        {
            // Both parts are lowercased so the built package path is all lowercase regardless of
            // how the subclass spells them.
            String name = getHandlerName().toLowerCase();
            String connectionType = getConnectionType().toLowerCase();

            String handlerName = null;

            // An empty name falls back to the default handler, which must still pass the feature
            // check below.
            if(name == null || name.length() == 0)
            {
                name = "defaulthandler";
            }

            // The handler name must be an enabled feature before any class loading is attempted.
            if(!Features.hasFeature(name))
            {
                throw new IOException(name + " "
                        + LogHelper.getResource("CONNECTION_HANDLER_DOES_NOT_EXIST"));
            }

            // Example: type "Server" and name "DefaultHandler" give
            // net.rim.protocol.iplayer.connection.handler.server.defaulthandler.Handler.
            StringBuilder handlerClassName = new StringBuilder(126);
            handlerClassName.append("net.rim.protocol.iplayer.connection.handler.");
            handlerClassName.append(connectionType).append('.');
            handlerClassName.append(name);
            handlerClassName.append(".Handler");

            String classString = handlerClassName.toString();
            Class handlerClass = (Class) handlerClasses.get(classString);
            if(handlerClass == null){
                // Two threads may both miss the cache and load the class; the later put simply
                // stores the same mapping again.
                handlerClass = Class.forName(classString);
                handlerClasses.put(classString, handlerClass);
            }

            /*
             * Create the handler instance
             */
            ConnectionHandler handler = (ConnectionHandler) handlerClass.newInstance();

            return handler;
        }
        catch (Throwable t)
        {
            // Some throwables carry no message, so toString supplies at least the exception class
            // name.
            String msg = t.getMessage();
            if (msg == null)
            {
                msg = t.toString();
            }
            throw new IOException(msg, t);
        }
    }
    
    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }


    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }
    
    /**
     * True for index 0 as well, since only negative values mean no parent.
     */
    public boolean isChild() {
        return childIndex >= 0;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public void setChildIndex(int i) {
        childIndex = i;
    }
}
