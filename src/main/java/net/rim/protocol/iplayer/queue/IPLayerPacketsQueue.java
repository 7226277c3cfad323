/*
 * Holds outgoing packets in two FIFO lists, one for packets flagged as priority and one for the
 * rest, and hands them out priority first. Each removal path (get, removeAll, removeTimedOut)
 * stamps lastEmptyTime when both lists end up empty, so getLastEmptyTime reports when the queue
 * last drained. removeTimedOut also unregisters expired packets with AbstractConnectionThread and
 * returns the earliest deadline still pending. No method here synchronizes, and ArrayList is not
 * thread-safe.
 */
package net.rim.protocol.iplayer.queue;

import java.util.ArrayList;
import java.util.Iterator;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.thread.AbstractConnectionThread;
import net.rim.shared.service.log.LogService;

/**
  * Queue of packets, kept in a normal and a priority list.
  */
public class IPLayerPacketsQueue
{
    private ArrayList normalQueue;
    private ArrayList priorityQueue;
    private boolean suspended;
    /**
     * Starts at construction time because a new queue is empty.
     */
    private long lastEmptyTime;

    public IPLayerPacketsQueue()
    {
        normalQueue = new ArrayList();
        priorityQueue = new ArrayList();
        suspended = false;
        lastEmptyTime = System.currentTimeMillis();
    }

    /**
      * Adds packet onto the queue
      */
    public void add( IPLayerPacket packet )
    {
        // Null packets are dropped silently and never reach either list.
        if( packet != null )
        {
            if( packet.isPriority() )
            {
                priorityQueue.add( packet );
                if( LogHelper.isLoggingEnabled( LogService.LEVEL_ALL ) )
                    LogHelper.log( LogService.LEVEL_ALL, "Priority packet [" + packet.getID() + "] added for connection: " + packet.getConnectionId() );
            }
            else
            {
                normalQueue.add( packet );
                if( LogHelper.isLoggingEnabled( LogService.LEVEL_ALL ) )
                    LogHelper.log( LogService.LEVEL_ALL, "Normal packet [" + packet.getID() + "] added for connection: " + packet.getConnectionId() );
            }
        }
    }

    /**
      * Takes the next packet from the queue, preferring the priority queue.
      * Returns null if both queues are empty.
      */
    public Object get()
    {
        // Normal packets are served only while the priority list is empty; with normal A then
        // priority B and C queued, calls return B, C, then A.
        if( priorityQueue.isEmpty() )
        {
            return getNormal();
        }
        else
        {
            return getPriority();
        }
    }

    /**
     * Falls back to the normal list, so it returns null only when both lists are empty.
     */
    private Object getPriority()
    {
        if( !priorityQueue.isEmpty() )
        {
            if( LogHelper.isLoggingEnabled( LogService.LEVEL_ALL ) )
                LogHelper.log( LogService.LEVEL_ALL, "Send IPPP packet from priority queue " );

            // Taking index 0 keeps arrival order within the list; each removal shifts the
            // remaining elements.
            Object result = priorityQueue.remove( 0 );

            // Checked after the removal so the timestamp marks the moment the last packet left.
            if( size() == 0 )
                lastEmptyTime = System.currentTimeMillis();

            return result;
        }
        else
        {
            return getNormal();
        }
    }

    private Object getNormal()
    {
        if( !normalQueue.isEmpty() )
        {
            if( LogHelper.isLoggingEnabled( LogService.LEVEL_ALL ) )
                LogHelper.log( LogService.LEVEL_ALL, "Send IPPP packet from normal queue " );

            Object result = normalQueue.remove( 0 );

            if( size() == 0 )
                lastEmptyTime = System.currentTimeMillis();
            return result;
        }
        else
        {
            return null;
        }
    }

    /**
      * Used for removing all packets for specific connection
      */
    public void removeAll( int connectionId )
    {
        // Removal goes through the iterator, since removing through the list while iterating would
        // throw ConcurrentModificationException.
        for( Iterator i = normalQueue.iterator(); i.hasNext(); )
        {
            IPLayerPacket packet = (IPLayerPacket)i.next();
            if( packet != null )
                if( packet.getConnectionId() == connectionId )
                    i.remove();
        }
        for( Iterator i = priorityQueue.iterator(); i.hasNext(); )
        {
            IPLayerPacket packet = (IPLayerPacket)i.next();
            if( packet != null )
                if( packet.getConnectionId() == connectionId )
                    i.remove();
        }

        // Only stamps the time if this purge left the whole queue empty.
        if( size() == 0 )
            lastEmptyTime = System.currentTimeMillis();
    }

    /**
      * Iterates and removes all packets that are still in the queue although they already timed out, and
      * returns the earliest timeout of the remaining packets
      * @return earliest absolute timeout in millis of the remaining packets, or -1 if there is none
      */
    public long removeTimedOut()
    {
        // -1 means no pending deadline, and the nextTimeout == -1 test lets the first surviving
        // packet seed the minimum. With the clock at 1000 and deadlines 5000 then 3000, the result
        // is 5000 and then 3000.
        long nextTimeout = -1;
        for( Iterator i = normalQueue.iterator(); i.hasNext(); )
        {
            IPLayerPacket packet = (IPLayerPacket)i.next();
            if( packet != null )
            {
                // Uses <=, so a packet whose deadline equals the current time counts as expired;
                // the clock is read again for each packet.
                if( packet.getAbsoluteFlowControlTimeout() <= System.currentTimeMillis() )
                {
                    //timed out already
                    LogHelper.log( LogService.LEVEL_DEBUG, LogHelper.getResource( "REMOVED_TIMED_OUT_UNSENT_PACKET" ) + packet.getID() );

                    i.remove();

                    // Unregisters by the packet ID, boxed as an Integer, not by the connection ID.
                    AbstractConnectionThread.unregisterConnection( new Integer( packet.getID() ) );
                }
                else
                {
                    if( packet.getAbsoluteFlowControlTimeout() < nextTimeout || nextTimeout == -1 )
                    {
                        nextTimeout = packet.getAbsoluteFlowControlTimeout();
                    }
                }
            }
        }
        // Same pass over the priority list; the minimum carries over, so the result covers both
        // lists.
        for( Iterator i = priorityQueue.iterator(); i.hasNext(); )
        {
            IPLayerPacket packet = (IPLayerPacket)i.next();
            if( packet != null )
            {
                if( packet.getAbsoluteFlowControlTimeout() <= System.currentTimeMillis() )
                {
                    //timed out already
                    LogHelper.log( LogService.LEVEL_DEBUG, LogHelper.getResource( "REMOVED_TIMED_OUT_UNSENT_PACKET" ) + packet.getID() );

                    i.remove();

                    AbstractConnectionThread.unregisterConnection( new Integer( packet.getID() ) );
                }
                else
                {
                    if( packet.getAbsoluteFlowControlTimeout() < nextTimeout || nextTimeout == -1 )
                    {
                        nextTimeout = packet.getAbsoluteFlowControlTimeout();
                    }
                }
            }
        }

        if( size() == 0 )
            lastEmptyTime = System.currentTimeMillis();
        return nextTimeout;
    }

    /**
      * Clears queue (removes all packets)
      */
    public void clear()
    {
        // Unlike the other removal paths, clearing does not update lastEmptyTime.
        normalQueue.clear();
        priorityQueue.clear();
    }

    /**
      * Returns number of packets pending in the queue
      */
    public int size()
    {
        // Counts both lists; the empty checks after each removal depend on this total.
        int result = 0;
        result += normalQueue.size();
        result += priorityQueue.size();
        return result;
    }

    public void suspend()
    {
        // Only records the flag; this class never reads it, so get and add behave the same while
        // suspended.
        suspended = true;
    }

    public void resume()
    {
        suspended = false;
    }

    public boolean isSuspended()
    {
        return suspended;
    }

    public long getLastEmptyTime()
    {
        return lastEmptyTime;
    }
}
