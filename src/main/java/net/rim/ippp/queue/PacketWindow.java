/*
 * Flow control for one device key. enqueue appends to pending, dequeue moves packets out and
 * records them in inFlight by packet number, and acknowledge removes those numbers, so no more
 * than windowSize numbers stay unacknowledged. With windowSize zero or below nothing is tracked
 * and dequeue just hands out the oldest pending packet. inFlight stores a CancelPacket per number
 * rather than the packet, and drainInFlight returns these when the window is torn down. dequeue
 * takes the inFlight lock and then the pending lock.
 */
package net.rim.ippp.queue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.packet.CancelPacket;
import net.rim.ippp.packet.DevicePacket;

/**
 * The PacketWindow class queues device packets and limits the number of packets
 * in memory based on what the server hasn't yet acknowledged.
 */
public class PacketWindow
{
    private int windowSize = 0;
    
    /**
     * The list of packets waiting to be sent to the server.
     */
    
    private ArrayList pending;
    
    /**
     * The list of packets that have been sent to the server and have not yet
     * been acknowledged.
     */
    private HashMap inFlight;
    
    /**
     * Time in milliseconds of creation or of the last acknowledgement that matched an in-flight
     * number.
     */
    private long lastActivity = 0;
    private long createdAt = 0;
    /**
     * Constructs a new PacketWindow with the maximum number of unacknowledged
     * packets set to 1
     */
    public PacketWindow()
    {
        this( 1 );
    }
    /**
     * Constructs a new PacketWindow with the given maximum number of
     * unacknowledged packets.
     */
    public PacketWindow( int windowSize )
    {
        this.windowSize = windowSize;
        pending = new ArrayList();
        inFlight = new HashMap();
       
        setLastActivity(System.currentTimeMillis());
    }
    /**
     * Acknowledges that the server received a particular packet.
     */
    public void acknowledge( int number )
    {
    	// Keys are boxed packet numbers, so this must equal the getNumber() value the packet had
    	// when it was dequeued.
    	Integer key = new Integer(number);
        synchronized( inFlight ) {
        	if (inFlight.containsKey(key))
        	{
        		inFlight.remove(key);
        		setLastActivity(System.currentTimeMillis());
        	}
        	else
        	{
        		// An unknown or repeated acknowledgement changes nothing and is logged only when
        		// windowing is on.
        		if(windowSize > 0) // if there might be an ack sequence issue, log something
        			ProxyLog.log(ProxyLog.localize("RECEIVED_ACK") + " " + number);
        	}
        }
    }
    /**
     * Enqueues a packet to be eventually sent to the server.
     */
    public void enqueue( DevicePacket packet )
    {
        if( packet != null )
        {
            synchronized( pending )
            {
                pending.add(     packet );
            }
        }
    }
    /**
     * Returns a packet that can be sent to the server or null if there are no
     * packets to send. When this method returns a non-null packet, it will be
     * considered sent.
     */
    public DevicePacket[] dequeue()
    {
    	// Untracked mode returns at most one packet per call, as a one-element array, or null when
    	// pending is empty.
    	if(windowSize <= 0) // we're in no-window-acking mode, so dequeue the head elt. but do not track
    	{
    		Object obj = null;
    		synchronized (pending)
    		{
                if( !pending.isEmpty() )
                {
                    obj = pending.remove( 0 );
                }
    		}

        	if(obj instanceof DevicePacket)
        	{
	        	DevicePacket returnValue = (DevicePacket)obj;
	            return new DevicePacket[]{ returnValue };
        	}
        	else
        		return null;
    	}
    	
        synchronized( inFlight )
        {
			// Free slots, capped by the pending count; for example window 5 with 3 in flight and
			// 10 pending releases 2, with 1 pending it releases 1, and a full window returns null.
			int lim = windowSize - inFlight.size();
			Object obj = null;
      		DevicePacket packet = null;

      		synchronized (pending)
      		{
                if( pending.size() < lim )
                    lim = pending.size();
		        if( lim > 0 )
		        {
		            DevicePacket rc[] = new DevicePacket[ lim ];
		            for( int i = 0; i < rc.length; i++ )
		            {
		            	obj = pending.remove(0);
		            	if (obj instanceof DevicePacket)
		            	{
			            	packet = (DevicePacket)obj;
		                    rc[ i ] = packet;
		                    // Only a CancelPacket carrying the device id is kept, so the window
		                    // does not hold on to the sent packet's payload.
		                    CancelPacket cancelPacket = new CancelPacket();
		                    cancelPacket.setDeviceId(packet.getDeviceId());
		                    // Packets with equal numbers share one key, so the later entry
		                    // replaces the earlier one and a single acknowledgement frees both.
		                    inFlight.put(new Integer( packet.getNumber() ), cancelPacket);
		            	}
		            }
		            packet = null;
		            return rc;
		        }
		      
            }
        }
        return null;
    }

    public long getLastActivity()
	{
		return lastActivity;
	}
    
    public int getWindowSize()
    {
    	return windowSize;
    }
    
	/**
     * Returns cancel packets for the packets that have been sent but not yet
     * acknowledged. Removes them from this window instance.
     */
    public Object[] drainInFlight()
    {
    	DevicePacket old = null;
        synchronized( inFlight ) 
        {
            Vector v = null;
            Iterator i = inFlight.keySet().iterator();
            while( i.hasNext() )
            {
                Object keyValue = i.next();
                if( v == null )
                    v = new Vector();
                
                old = (DevicePacket)inFlight.get(keyValue);
                if(old instanceof CancelPacket) // already cleared out
                {
	                v.addElement( old );
	                i.remove();
                }
                else if(old != null)
                {
	                // send a CancelPacket in this place
	                CancelPacket cancelPacket = new CancelPacket();
	                cancelPacket.setDeviceId(old.getDeviceId());
	                v.addElement( cancelPacket );
	                i.remove();
                }
            }
            old = null;
            if( v != null )
                return v.toArray();
        }
        return null;
}
    public void clear()
    {
        // Drops queued and unacknowledged packets without producing cancel packets for them.
        pending.clear();
        inFlight.clear();
    }
    public void setLastActivity(long lastActivity)
	{
		this.lastActivity = lastActivity;
	}
    public int size()
    {
    	// Counts queued and unacknowledged packets together; QueueManager compares this with its
    	// size cap.
    	return (inFlight.size() + pending.size());
    }
}
