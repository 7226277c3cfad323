package net.rim.protocol.iplayer.queue;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.connection2.ConnectionNotifier;
import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.control.FlowControlPacket;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * This class is responsible for managing receiving queues
 */
public class ReceivingQueueManager
{
    /**
     * Maps a queue key to its OrderedQueue. This map and the two below are read and changed only
     * under lock.
     */
    private HashMap queues;

    /**
     * connectionKeys maps a queue key to {pin, connection id} so removal can find the per-PIN
     * entry. connectionsByPin maps a PIN to the set of its connection ids. Both are kept only
     * while the per-PIN limit is positive.
     */
    private HashMap connectionKeys;
    private HashMap connectionsByPin;

    private ReentrantReadWriteLock lock;

    static final int DEFAULT_MAX_CONNECTIONS = 50;
    static final int DEFAULT_TIMEOUT_MS = 15000;

    /**
     * Zero or a negative value turns off the per-PIN connection limit.
     */
    int maxConnectionsPerPin = DEFAULT_MAX_CONNECTIONS;

    /**
     * Creates a new receiving queue manager.
     */
    public ReceivingQueueManager()
    {
        initialize();
    }

    /**
     * Removes a queue from the hash and logs the removal.
     *
     * @param connectionKey the connection key to retrieve the queue from the hash
     */
    public void removeQueue( String connectionKey )
    {
        if( connectionKey != null )
        {
            boolean removed = false;
            int size = 0;

            lock.writeLock().lock();
            try
            {
                // An unknown key is a no-op and is not logged.
                if( queues.containsKey( connectionKey ) )
                {
                    queues.remove( connectionKey );

                    // update max limit data structures if maintaining a limit
                    if( maxConnectionsPerPin > 0 )
                    {
                        Object[] keyArray = (Object[])connectionKeys.get( connectionKey );

                        if( keyArray != null )
                        {
                            connectionKeys.remove( connectionKey );
                            HashSet set = (HashSet)connectionsByPin.get( keyArray[0] );

                            if( set != null )
                            {
                                set.remove( keyArray[1] );

                                // An empty set is removed so that a PIN with no connections does
                                // not stay in the map.
                                if( set.size() == 0 )
                                {
                                    connectionsByPin.remove( keyArray[0] );
                                }
                            }
                        }
                    }

                    removed = true;
                    size = queues.size();
                }
            }
            finally
            {
                lock.writeLock().unlock();
            }

            // Logging runs after the write lock is released so it does not hold up other threads.
            if( removed )
            {
                logQueueRemoved( connectionKey, size );
            }
        }
    }


    // Log that a queue was created
    private void logQueueAdded( String connectionKey, int size )
    {
        PaneLogAttribute attr = new PaneLogAttribute( ResourceKeys.logPrefix );
        attr.appendPair( ResourceKeys.EVENT_KEY, ResourceKeys.createdRecvQueueKey );
        attr.appendPair( ResourceKeys.connectionKey, connectionKey );
        attr.appendInt( ResourceKeys.queueSizeRecvKey, size );
        LogHelper.log( LogService.LEVEL_DEBUG, attr );

        StatisticsLogger.logInstantValue( "ReceivingQueueSize", (long)size );
    }


    // Log that a queue was removed
    private void logQueueRemoved( String connectionKey, int size )
    {
        PaneLogAttribute attr = new PaneLogAttribute( ResourceKeys.logPrefix );
        attr.appendPair( ResourceKeys.EVENT_KEY, ResourceKeys.removedRecvQueueKey );
        attr.appendPair( ResourceKeys.connectionKey, connectionKey );
        attr.appendInt( ResourceKeys.queueSizeRecvKey, size );
        LogHelper.log( LogService.LEVEL_DEBUG, attr );

        StatisticsLogger.logInstantValue( "ReceivingQueueSize", (long)size );
    }


    /**
     * Initializes the receiving queue manager's internal variables.
     */
    private void initialize()
    {
        queues = new HashMap();

        connectionKeys = new HashMap();
        connectionsByPin = new HashMap();

        // read property for maximum connections per device
        maxConnectionsPerPin = RimPublicProperties.getInstance().getIntProperty( "IPPP.max.connections.per.pin", DEFAULT_MAX_CONNECTIONS );

        lock = new ReentrantReadWriteLock();
    }

    /**
     * Returns the flow control timeout of the queue for the key, or 0 if there is no such queue.
     */
    public long getFlowControlTimeout( Object connectionKey )
    {
        // 0 also stands for no queue. The sending side applies a timeout only when it is positive.
        long timeout = 0;
        lock.readLock().lock();
        try
        {
            OrderedQueue queue = (OrderedQueue)queues.get( connectionKey );
            if( queue != null )
            {
                timeout = queue.getFlowControlTimeout();
            }
        }
        finally
        {
            lock.readLock().unlock();
        }
        return timeout;
    }

    /**
     * Log that a packet is about to be executed
     */
    private void logPacketReceived( IPLayerPacket packet )
    {
        PaneLogAttribute attributeList = new PaneLogAttribute( ResourceKeys.logPrefix );

        attributeList.appendPair( ResourceKeys.EVENT_KEY, ResourceKeys.startExecutingKey );

        packet.appendLogAttributes( attributeList );

        LogHelper.log( LogService.LEVEL_DEBUG, attributeList );
    }


    /**
     * Log that a packet was successfully executed
     */
    private void logPacketExecuted( IPLayerPacket packet )
    {
        PaneLogAttribute attributeList = new PaneLogAttribute( ResourceKeys.logPrefix );

        attributeList.appendPair( ResourceKeys.EVENT_KEY, ResourceKeys.endExecutingKey );

        packet.appendLogAttributes( attributeList );

        LogHelper.log( LogService.LEVEL_DEBUG, attributeList );
    }


    /**
     * Adds a packet to the receiving queue for the key, creating the queue if needed,
     * and executes all packets that are now in sequence.
     *
     * @param pin the device PIN
     * @param connectionHashId the connection id
     * @param key the queue key
     * @param sequenceNumber the sequence number of the packet
     * @param packet the IPPP packet
     */
    public void add( String pin, int connectionHashId, String key, int sequenceNumber, Object packet )
    {
        if( key == null )
        {
            LogHelper.log( LogService.LEVEL_DEBUG, "Attempt to add to receiving queue with null key" );
            return;
        }
        if( packet == null )
        {
            LogHelper.log( LogService.LEVEL_DEBUG, "Attempt to add to receiving queue with null object" );
            return;
        }

        OrderedQueue packetsQueue = null;
        boolean added = false;
        int size = 0;

        lock.readLock().lock();
        try
        {
            // A flow control packet never creates a queue. It goes into an existing queue, or it
            // is executed directly below.
            if( !queues.containsKey( key ) && !(packet instanceof FlowControlPacket) )
            {
                // A read lock cannot be upgraded, so it is released before the write lock is
                // taken. Another thread may create the queue in that gap, which is why the check
                // is repeated.
                lock.readLock().unlock();
                lock.writeLock().lock();
                try
                {
                    if( !queues.containsKey( key ) && !(packet instanceof FlowControlPacket) )
                    {
                        // check for key limiting
                        if( maxConnectionsPerPin > 0 )
                        {
                            // With a limit of 50, a PIN that already has 50 connections is
                            // refused: an exception is sent back through ConnectionNotifier and no
                            // queue is created.
                            HashSet connectionSet = (HashSet)connectionsByPin.get( pin );

                            if( connectionSet == null )
                            {
                                connectionSet = new HashSet();
                                connectionsByPin.put( pin, connectionSet );
                            }
                            else if( connectionSet.size() >= maxConnectionsPerPin )
                            {
                                LogHelper.log( LogService.LEVEL_INFO, "IPPP: PIN " + pin + " REACHED MAX CONCURRENT CONNECTIONS ALLOWED " + connectionSet.size() );

                                // notify the device that the limit was reached
                                ConnectionNotifier notify = new ConnectionNotifier( pin, connectionHashId, ((IPLayerPacket)packet).getLowerLayerId() );
                                {
                                    notify.sendException( 127, new IPLayerException( "Maximum Concurrent Connections Reached" ) );
                                }
                                // Returning here still runs both finally blocks: the read lock is
                                // taken again, the write lock is released, and the outer finally
                                // releases the read lock.
                                return;
                            }

                            // add unique connection to set and add keys to hashmap
                            connectionSet.add( connectionHashId );
                            // The set holds connection ids, so a new key whose id is already in
                            // the set does not raise the count.
                            connectionKeys.put( key, new Object[]{ pin, connectionHashId } );
                        }

                        packetsQueue = new OrderedQueue();
                        queues.put( key, packetsQueue );
                        added = true;
                        // Keep the size of the queue while we are in the lock
                        size = size();
                    }
                }
                finally
                {
                    // The read lock is taken before the write lock is released. This downgrade
                    // keeps the queue just checked or created from being removed before the get
                    // below.
                    lock.readLock().lock();
                    lock.writeLock().unlock();
                }
            }
            // Still null when the key has no queue and the packet is a flow control packet.
            packetsQueue = (OrderedQueue)queues.get( key );
        }
        finally
        {
            lock.readLock().unlock();
        }

        // Keep logging outside of lock
        if( added )
        {
            logQueueAdded( key, size );
        }

        if( packetsQueue != null )
        {
            // Packets are executed outside the manager lock. The loop drains every packet now in
            // sequence, including ones that arrived earlier out of order.
            packetsQueue.insert( sequenceNumber, packet );
            while( true )
            {
                IPLayerPacket p = (IPLayerPacket)packetsQueue.retrieve();
                if( p == null )
                {
                    //no more packets to be executed. break out of the loop now.
                    break;
                }
                else
                {
                    logPacketReceived( p );

                    p.execute();

                    logPacketExecuted( p );
                }
            }
        }
        else if( packet instanceof FlowControlPacket )
        {
            //if it is a control packet then execute it immediately
            //we don't need to get involved in re-ordering.
            ((FlowControlPacket)packet).execute();
        }
        else
        {
            // No queue exists for this key
            LogHelper.log( LogService.LEVEL_DEBUG, "Receiving queue for " + key + " is null (possibly packet arrived for a previously destroyed queue)" );
        }
    }


    /**
     * Retrieves the size of the queue
     * @return <code>int</code> value of the queue size
     */
    public int size()
    {
        lock.readLock().lock();
        try
        {
            return queues.size();
        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    /**
     * Timed-out keys are collected under the write lock. Each is then removed through removeQueue,
     * which takes the lock itself and logs after releasing it.
     */
    public void removeTimedOutQueues()
    {
        HashMap timedOutQueues = new HashMap();

        lock.writeLock().lock();
        try
        {
            Set entries = queues.entrySet();
            Map.Entry entry;

            for( Iterator itr = entries.iterator(); itr.hasNext(); )
            {
                entry = (Map.Entry)itr.next();
                if( ((OrderedQueue)entry.getValue()).isTimedOut() )
                {
                    timedOutQueues.put( entry.getKey(), queues.size() );
                }
            }
        }
        finally
        {
            lock.writeLock().unlock();
        }


        Set entries = timedOutQueues.entrySet();
        Map.Entry entry;

        for( Iterator itr = entries.iterator(); itr.hasNext(); )
        {
            entry = (Map.Entry)itr.next();
            removeQueue( (String)entry.getKey() );
        }
    }
}
