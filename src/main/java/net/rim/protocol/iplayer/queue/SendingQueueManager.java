package net.rim.protocol.iplayer.queue;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.thread.PacketSender;
import net.rim.protocol.iplayer.thread.QueuesManagerThread;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * This class is responsible for managing sending queues.
 */
public class SendingQueueManager
{
    /**
     * Maps a device key to its FlowControlQueue. Guarded by lock.
     */
    private HashMap queuesByDevice;
    /**
     * Maps a packet ID to its device key. An entry is added when the packet is handed to the
     * sender and removed on acknowledge. The map is synchronized because it is used outside lock.
     */
    private Map deviceByPacketId;
    private int windowSize;
    private PacketSender packetSender;
    /**
     * Shared by all instances. initialize overwrites it from the property, and queue creation only
     * ever raises it.
     */
    private static int sendingMaxSize = 400;
    private ReentrantReadWriteLock lock;

    /**
     * Creates a new SendingQueueManager object.
     */
    public SendingQueueManager()
    {
        initialize();
    }

    /**
     * Acknowledges a packet, removes from the sending queue if any, and sends out next packet in queue.
     *
     * @param key the packet key in integer format
     */
    public void acknowledge( int key )
    {
        Integer iKey = new Integer( key );
        // Because the entry is removed, a repeated acknowledge for the same ID finds nothing and
        // does nothing.
        String deviceKey = (String)deviceByPacketId.remove( iKey );
        if( deviceKey != null )
        {
            FlowControlQueue queue = getQueue( deviceKey );
            if( queue != null )
            {
                queue.acknowledge( key );
                // An acknowledge frees room in the window, so waiting packets are sent right away.
                sendPackets( queue );
            }
        }
    }

    /**
     * Get the hashmap of deviceQueues
     */
    public HashMap getDeviceQueues()
    {
        // Returns the map itself, not a copy.
        return queuesByDevice;
    }

    /**
     * Initializes the SendingQueueManager.
     */
    public void initialize()
    {
        queuesByDevice = new HashMap();
        deviceByPacketId = Collections.synchronizedMap( new HashMap() );

        try
        {
            windowSize = Integer.parseInt(
                IPLayerRegistry.getProperties().getProperty( "IPPP.queue.flowcontrol.window.size", IPLayerRegistry.DISCONNECT_POOL_SIZE_TEXT ) );
            // Configured values above 5 are reduced to 5.
            if( windowSize > 5 )
            {
                windowSize = 5;
            }

            sendingMaxSize = Integer.parseInt( IPLayerRegistry.getProperties().getProperty( "IPPP.queue.sending.max.size", "200" ) );
            LogHelper.log( LogService.LEVEL_INFO, LogHelper.getResource( "SEND_QUEUE_LIMIT_PER_DEVICE" ) + sendingMaxSize );
        }
        catch( Throwable t )
        {
            // Any failure sets a window of 5, even if only the size property failed to parse.
            // sendingMaxSize keeps its previous value, which starts at 400.
            windowSize = 5;
        }

        packetSender = IPLayerRegistry.getMonitor();
        lock = new ReentrantReadWriteLock();
    }


    /**
     * Logs that a sending queue has been created
     */
    private void logDeviceCreated( String deviceKey )
    {
        PaneLogAttribute attributeList = new PaneLogAttribute( ResourceKeys.logPrefix );
        attributeList.appendPair( ResourceKeys.EVENT_KEY, ResourceKeys.createdSendQueueKey );

        if( deviceKey != null && deviceKey.length() > 0 )
        {
            DeviceMappings mappings = DeviceMappings.getInstance();

            String pin = mappings.lookupPin( deviceKey, false );
            if( pin != null && pin.length() > 0 )
                attributeList.appendPair( ResourceKeys.devicePinKey, pin );

            String userId = mappings.lookupUserId( deviceKey, false );
            if( userId != null && userId.length() > 0 )
                attributeList.appendPair( ResourceKeys.userIdKey, userId );

            // The raw device key is logged as the PIN only when both lookups return null.
            if( pin == null && userId == null && deviceKey != null )
                attributeList.appendPair( ResourceKeys.devicePinKey, deviceKey );
        }
        LogHelper.log( LogService.LEVEL_DEBUG, attributeList );
    }


    /**
     * Logs the size of a sending queue
     */
    private void logQueueSize( String deviceKey, int queueSize )
    {
        PaneLogAttribute attr = new PaneLogAttribute( ResourceKeys.logPrefix );
        attr.appendPair( ResourceKeys.EVENT_KEY, ResourceKeys.queueSizeAltKey );

        if( deviceKey != null && deviceKey.length() > 0 )
        {
            DeviceMappings mappings = DeviceMappings.getInstance();

            String pin = mappings.lookupPin( deviceKey, false );
            if( pin != null && pin.length() > 0 )
                attr.appendPair( ResourceKeys.devicePinKey, pin );

            String userId = mappings.lookupUserId( deviceKey, false );
            if( userId != null && userId.length() > 0 )
                attr.appendPair( ResourceKeys.userIdKey, userId );
        }
        attr.appendInt( ResourceKeys.queueSizeSendKey, queueSize );
        LogHelper.log( LogService.LEVEL_DEBUG, attr );
    }


    /**
     * Logs that a packet has been dropped because the sending queue reached the max size allowed
     */
    private void logPacketDropped( IPLayerPacket packet )
    {
        PaneLogAttribute attr = new PaneLogAttribute( ResourceKeys.logPrefix );
        attr.appendPair( ResourceKeys.EVENT_KEY, ResourceKeys.droppedKey );

        packet.appendLogAttributes( attr );

        LogHelper.log( LogService.LEVEL_DEBUG, attr );
    }

    /**
     * Logs that the packets of a connection were removed from a sending queue
     */
    private void logQueueFull( String deviceKey, int connectionId )
    {
        PaneLogAttribute attr = new PaneLogAttribute( ResourceKeys.logPrefix );
        attr.appendPair( ResourceKeys.EVENT_KEY, ResourceKeys.removedSendQueueKey );

        if( deviceKey != null && deviceKey.length() > 0 )
        {
            DeviceMappings mappings = DeviceMappings.getInstance();

            String pin = mappings.lookupPin( deviceKey, false );
            if( pin != null && pin.length() > 0 )
                attr.appendPair( ResourceKeys.devicePinKey, pin );

            String userId = mappings.lookupUserId( deviceKey, false );
            if( userId != null && userId.length() > 0 )
                attr.appendPair( ResourceKeys.userIdKey, userId );
        }

        attr.appendInt( ResourceKeys.connectionIdKey, connectionId );
        // queueSizeKey here holds the number of device queues, not a packet count.
        attr.appendInt( ResourceKeys.queueSizeKey, getDeviceCount() );
        LogHelper.log( LogService.LEVEL_DEBUG, attr );
    }


    private int getDeviceCount()
    {
        return queuesByDevice.size();
    }

    /**
     * Removes all packets of a connection from the device's sending queue.
     *
     * @param deviceKey the device key host pin / user id
     * @param connectionId the connection key
     */
    public void removeConnection( String deviceKey, int connectionId )
    {
        if( deviceKey != null )
        {
            FlowControlQueue deviceQueue = getQueue( deviceKey );
            if( deviceQueue != null )
            {
                deviceQueue.removeAll( connectionId );
                logQueueFull( deviceKey, connectionId );
            }
        }
    }

    /**
     * Returns the device queue matching the device key.
     *
     * @param deviceKey host pin / user id
     * @return queue matching the device key
     */
    public FlowControlQueue getQueue( String deviceKey )
    {
        lock.readLock().lock();
        try
        {
            return (FlowControlQueue)queuesByDevice.get( deviceKey );
        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    /**
     * Adds a packet to the sending queue, sends it, if in the flow control window.
     * If a send queue for the device does not exist, one is created.
     *
     * @param packet the packet to be added to the queue and sent out
     */
    public boolean add( IPLayerPacket packet )
    {
        return addPacket( packet, windowSize );
    }

    /**
     * Adds a packet to the sending queue, sends it, if in the flow control window.
     * If a send queue for the device does not exist, one is created.
     *
     * @param packet the packet to be added to the queue and sent out
     * @param differentWindow window size used when a new queue is created
     */
    public boolean addPacket( IPLayerPacket packet, int differentWindow )
    {
        boolean add = false;
        Object missingPackets = null;
        long timeout = 0;

        if( packet != null )
        {
            String deviceKey = packet.getDeviceIdentificationString();
            int connectionId = packet.getConnectionId();

            // The key is the device key, a colon and the connection id: device key X with
            // connection 12 gives "X:12".
            String receivingQueueKey = deviceKey + ":" + connectionId;

            // use the flow control timeout of the matching receiving queue, if any
            timeout = IPLayerRegistry.getQueue().getFlowControlTimeout( receivingQueueKey );
            // 0 means no receiving queue was found or none recorded a timeout, and the packet
            // keeps its own.
            if( timeout > 0 )
            {
                packet.setFlowControlTimeout( timeout );
            }

            boolean created = false;
            FlowControlQueue queue = null;
            lock.readLock().lock();
            try
            {
                queue = (FlowControlQueue)queuesByDevice.get( deviceKey );
                if( queue == null )
                {
                    // The read lock cannot be upgraded, so it is released and the map is checked
                    // again under the write lock.
                    lock.readLock().unlock();
                    lock.writeLock().lock();
                    try
                    {
                        queue = (FlowControlQueue)queuesByDevice.get( deviceKey );
                        if( queue == null )
                        {
                            created = true;
                            // differentWindow only applies to a newly created queue. An existing
                            // queue keeps its window.
                            queue = new FlowControlQueue( differentWindow );
                            queuesByDevice.put( deviceKey, queue );
                        }
                    }
                    finally
                    {
                        lock.readLock().lock();
                        lock.writeLock().unlock();
                    }
                }
            }
            finally
            {
                lock.readLock().unlock();
            }

            if( created )
            {
                logDeviceCreated( deviceKey ); // Keep logging outside of lock
                // re-read the limit and raise it if the property was increased
                int newMaxSize = Integer.parseInt( IPLayerRegistry.getProperties().getProperty( "IPPP.queue.sending.max.size", "200" ) );
                if( sendingMaxSize < newMaxSize )
                {
                    sendingMaxSize = newMaxSize;
                    LogHelper.log( LogService.LEVEL_INFO, LogHelper.getResource( "SEND_QUEUE_LIMIT_PER_DEVICE" ) + sendingMaxSize );
                }
            }
            else
            {
                if( packet != null && packet.getSequenceNumber() == 0 ) //first packet of a connection hints to log queue sizes.
                {
                    logQueueSize( deviceKey, queue.size() );
                }
            }

            if( queue != null )
            {
                // When the queue is full, the packet is dropped, its listener is told, and the
                // method returns false.
                if( queue.size() < sendingMaxSize )
                {
                    queue.add( packet );
                    add = true;
                }
                else
                {
                    logPacketDropped( packet );
                    if( packet.getIPLayerPacketListener() != null )
                    {
                        packet.getIPLayerPacketListener().packetDropped( packet );
                    }
                }
                // Runs even after a drop, so packets already queued still go out when the window
                // allows.
                sendPackets( queue );
            }
        }
        return add;
    }

    /**
     * Pauses sending on a connection.
     *
     * @param deviceKey the device key
     * @param connectionKey the connection key
     */
    public void suspendConnection( String deviceKey, int connectionKey )
    {
        FlowControlQueue queue = getQueue( deviceKey );
        if( queue != null )
            queue.suspend( connectionKey );
    }

    /**
     * Resume sending a connection and send coming packets.
     *
     * @param deviceKey the device key
     * @param connectionKey the connection key to resume
     */
    public void resumeConnection( String deviceKey, int connectionKey )
    {
        FlowControlQueue queue = getQueue( deviceKey );
        if( queue != null )
        {
            queue.resumeConnection( connectionKey );
            sendPackets( queue );
        }
    }

    private void sendPackets( FlowControlQueue deviceQueue )
    {
        try
        {
            IPLayerPacket[] packets = deviceQueue.takePackets();
            if( packets != null )
            {
                for( int i = 0; i < packets.length; i++ )
                {
                    if( packets[i] != null )
                    {
                        // The mapping is stored before the send so that an acknowledge arriving
                        // right after it can find the device.
                        deviceByPacketId.put( new Integer( packets[i].getID() ),
                                              packets[i].getDeviceIdentificationString() );
                        packetSender.sendPacket( packets[i] );
                    }
                }
            }
        }
        catch( IOException ex )
        {
            // An IOException ends the batch: packets later in the array are not sent by this call.
            LogHelper.logStackTraceOfThrowable( LogService.LEVEL_DEBUG, ex );
        }
    }

    /**
     * Called from thread to scan for any queues that have requests that are already timed out.
     */
    public void checkTimeouts()
            throws IOException
    {
        DeviceMappings mappingsInstance = DeviceMappings.getInstance();
        HashMap removedQueueList = new HashMap(); //String(PIN) key String(userId) object

        lock.writeLock().lock();
        try
        {
            for( Iterator i = queuesByDevice.entrySet().iterator(); i.hasNext(); )
            {
                Map.Entry deviceQueueEntry = (Map.Entry)i.next();
                Object deviceKey = deviceQueueEntry.getKey();
                FlowControlQueue deviceQueue = (FlowControlQueue)deviceQueueEntry.getValue();
                // Only queues whose earliest timeout has passed are swept. What collectTimedOut
                // returns is passed to logPackets.
                if( deviceQueue.getNextTimeout() <= System.currentTimeMillis() )
                {
                    String deviceManagerKey = mappingsInstance.lookupPin( (String)deviceKey, false );
                    String userIdKey = mappingsInstance.lookupUserId( (String)deviceKey, false );
                    QueuesManagerThread.logPackets( (String)deviceKey, deviceManagerKey, userIdKey,
                                                    deviceQueue.collectTimedOut() );
                    // A queue is dropped only if nothing is left after the sweep. The next
                    // addPacket for that device creates a new one.
                    if( deviceQueue.size() == 0 )
                    {
                        // If there are no pending packets, clean up the hashmap
                        // to prevent memory leaks
                        i.remove();
                        // Keyed by PIN, so devices with the same PIN, or with a null PIN, produce
                        // a single removal log.
                        removedQueueList.put( deviceManagerKey, userIdKey );
                    }
                }
            }
        }
        finally
        {
            lock.writeLock().unlock();
        }

        // Removals are logged after the write lock is released.
        Set entries = removedQueueList.entrySet();

        for( Iterator itr = entries.iterator(); itr.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)itr.next();
            logDeviceRemoved( (String)entry.getKey(), (String)entry.getValue() );
        }
    }


    public static void logDeviceRemoved( String pin, String userId )
    {
        PaneLogAttribute attributeList = new PaneLogAttribute( ResourceKeys.logPrefix );
        attributeList.appendPair( ResourceKeys.EVENT_KEY, ResourceKeys.removedSendQueueKey );

        if( pin != null && pin.length() > 0 )
            attributeList.appendPair( ResourceKeys.devicePinKey, pin );

        if( userId != null && userId.length() > 0 )
            attributeList.appendPair( ResourceKeys.userIdKey, userId );

        LogHelper.log( LogService.LEVEL_DEBUG, attributeList );
    }
}
