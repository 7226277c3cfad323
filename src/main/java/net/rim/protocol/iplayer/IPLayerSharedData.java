/*
 * Holds process-wide state for the IP layer in static fields: the protocol instance, the queue
 * managers, the packet sender, properties, flags and the registry of connections. Components read
 * and set these through static accessors rather than passing references to one another. The
 * selector thread, connection table and key list are created lazily on first request under the
 * class lock, and the selector thread is started when it is created. Connections are stored in a
 * table keyed by ID, and each ID is also appended to a list whose monitor wakes waiting threads.
 */
package net.rim.protocol.iplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.Connection;
import net.rim.protocol.iplayer.queue.ReceivingQueueManager;
import net.rim.protocol.iplayer.queue.SendingQueueManager;
import net.rim.protocol.iplayer.thread.PacketSender;
import net.rim.utility.transport.tcp.nio.SelectorThread;
import net.rim.shared.service.log.LogService;

public class IPLayerSharedData
{
    private static SelectorThread selectorThread;
    /**
     * Maps a connection ID string to its Connection; each Hashtable call is synchronized on its
     * own.
     */
    private static Hashtable connections;
    /**
     * Connection IDs in the order they were added; the list's own monitor is used to signal new
     * entries.
     */
    private static List connectionKeys;
    private static IPLayerProtocol ipLayerProtocol;
    private static PacketSender datagramPacketSender;
    private static ReceivingQueueManager receivingQueueManager;
    private static SendingQueueManager sendingQueueManager;
    private static Properties properties;
    private static boolean loggingOn;
    private static boolean loadTesting;
    private static boolean layerStopping;
    /**
     * Limit on receiving queues, 10000 until setNumberOfActiveQueues changes it.
     */
    private static long numberOfActiveQueues = 10000;

    /**
     * @return Returns the selectorThread.
     * @throws IOException
     */
    public synchronized static SelectorThread getSelectorThread() throws IOException {
        // The check and the creation both run under the class lock, so concurrent first callers
        // share one thread, and it is started exactly once.
        if( selectorThread == null ) {
            // When a protocol with a thread group is registered, the thread joins that group;
            // otherwise it is created without one, so calling setIPLayerProtocol first decides the
            // group.
            if((getIPLayerProtocol() != null) && (getIPLayerProtocol().threadGroup != null)) {
                selectorThread = new SelectorThread( getIPLayerProtocol().threadGroup, "SelectorThread" );
            } else {
                selectorThread = new SelectorThread( "SelectorThread" );
            }
            selectorThread.start();
        }                   
        return selectorThread;
    }
    
    /**
     * @return masterConnectionList
     */
    public static synchronized Hashtable getConnections() {
        // Created on first call under the class lock, so every caller after that shares the same
        // table.
        if (connections == null) {
            connections = new Hashtable();
        }
        
        return connections;
    }

    /**
     * @param connectionID
     * @param connection
     */
    public static void addConnection(String connectionID, Connection connection) {
        // Reads both fields directly, so getConnections and getConnectionKeys must have been
        // called first to create them.
        connections.put(connectionID, connection);
        // Adding and notifying while holding the list's monitor lets threads waiting on
        // connectionKeys wake only once the new ID is actually in the list.
        synchronized (connectionKeys) {
            connectionKeys.add(connectionID);
            connectionKeys.notifyAll();
        }
    }

    /**
     * @return List of connectionID
     */
    public static synchronized List getConnectionKeys() {
        // Lazily created under the class lock, the same way as the connection table.
        if (connectionKeys == null) {
            connectionKeys = new ArrayList();
        }
    
        return connectionKeys;
    }

    /**
     * @return Returns the datagramPacketSender.
     */
    public static PacketSender getDatagramPacketSender()
    {
        return datagramPacketSender;
    }

    /**
     * @return Returns the ipLayerProtocol.
     */
    public static IPLayerProtocol getIPLayerProtocol()
    {
        return ipLayerProtocol;
    }

    /**
     * @return Returns the properties.
     */
    public static Properties getProperties()
    {
        return properties;
    }

    /**
     * @return Returns the receivingQueueManager.
     */
    public static ReceivingQueueManager getReceivingQueueManager()
    {
        return receivingQueueManager;
    }

    /**
     * @return Returns the sendingQueueManager.
     */
    public static SendingQueueManager getSendingQueueManager()
    {
        return sendingQueueManager;
    }

    /**
     * @return Returns whether the layer is stopping.
     */
    public static boolean isLayerStopping()
    {
        return layerStopping;
    }

    /**
     * @return Returns the LoadTesting.
     */
    public static boolean isLoadTesting()
    {
        return loadTesting;
    }

    /**
     * @return Returns the loggingOn.
     */
    public static boolean isLoggingOn()
    {
        return loggingOn;
    }

    /**
     * @param datagramPacketSender The datagramPacketSender to set.
     */
    public static synchronized void setDatagramPacketSender( PacketSender datagramPacketSender )
    {
        IPLayerSharedData.datagramPacketSender = datagramPacketSender;
    }

    /**
     * @param ipLayerProtocol
     */
    public static synchronized void setIPLayerProtocol( IPLayerProtocol ipLayerProtocol )
    {
        IPLayerSharedData.ipLayerProtocol = ipLayerProtocol;
    }

    /**
     * @param stopping
     */
    public static void setLayerStopping( boolean stopping )
    {
        layerStopping = stopping;
        // The stopping flag is forwarded only to a selector thread that already exists at the time
        // of this call.
        if( null != selectorThread )
            selectorThread.setLayerStopping( stopping );
    }

    /**
     * @param LoadTesting The LoadTesting to set.
     */
    public static void setLoadTesting( boolean LoadTesting )
    {
        loadTesting = LoadTesting;        
    }
    

    /**
     * @param loggingOn The loggingOn to set.
     */
    public static void setLoggingOn( boolean loggingOn )
    {
        IPLayerSharedData.loggingOn = loggingOn;
    }
    
    /**
     * @param properties The properties to set.
     */
    public static void setProperties( Properties properties )
    {
        IPLayerSharedData.properties = properties;
    }

    /**
     * @param receivingQueueManager The receivingQueueManager to set.
     */
    public static void setReceivingQueueManager( ReceivingQueueManager receivingQueueManager )
    {
        IPLayerSharedData.receivingQueueManager = receivingQueueManager;
    }

    /**
     * @param sendingQueueManager The sendingQueueManager to set.
     */
    public static void setSendingQueueManager( SendingQueueManager sendingQueueManager )
    {
        IPLayerSharedData.sendingQueueManager = sendingQueueManager;
    }

    /**
     * Returns the number of active queues setable by the user.
     */
    public static long getNumberOfActiveQueues()
    {
        return numberOfActiveQueues;
    }
    
    /**
     * Sets the number of active queues setable by the user.
     * @param newNumberOfActiveQueues
     */
    public static void setNumberOfActiveQueues(long newNumberOfActiveQueues)
    {
        // Logs only when the value actually changes; setting the same limit again produces no log
        // entry.
        if (numberOfActiveQueues != newNumberOfActiveQueues) {
            LogHelper.log(LogService.LEVEL_INFO, "IPPP: " + LogHelper.getResource("RECV_QUEUE_LIMIT") + getNumberOfActiveQueues());    
        }
        
        numberOfActiveQueues = newNumberOfActiveQueues;
    }
}
