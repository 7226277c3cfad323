package net.rim.protocol.iplayer.queue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.ippp.core.common.service.lowerlayer.logging.AppLog;
import net.rim.ippp.lowerlayer.threads.ConnectionsInputStreamReader;
import net.rim.protocol.iplayer.packet.IPLayerPacket;

/**
 * Queue that holds packets waiting to be sent, with a separate queue
 * for priority packets.
 */
public class IPLayerPacketsQueue 
{   
	/**
	 * Each list is its own lock. No method here holds both locks at once, so no lock order between
	 * them can deadlock.
	 */
	private ArrayList normalPackets;
    private ArrayList priorityPackets;

    /**
     * Number of priority packets taken in a row since the last normal take; get() compares it with
     * maxPriorityBurst.
     */
    public int prioritySentCount = 0;
    /**
     * Static, so every queue shares one limit. With 2 and both queues busy, get() yields priority,
     * priority, normal, priority, priority, normal.
     */
    public static int maxPriorityBurst = 2;
	
	/**
	 * Default constructor.
	 */
    public IPLayerPacketsQueue() 
    {
    	normalPackets = new ArrayList();
        priorityPackets = new ArrayList();
    }

    /**
     * Adds a packet to the right queue
     */
    public void add(IPLayerPacket packet) 
    {
        // A null packet is dropped here, so the queues never hold null.
        if (packet != null) {
            if (packet.isPriority()) {
                synchronized (priorityPackets) {
                    priorityPackets.add(packet);
                    AppLog.log(5, "Priority packet added for connection: " + packet.getConnectionId());
                }
            } else {
                synchronized (normalPackets) {
                    normalPackets.add(packet);
                    AppLog.log(5, "Normal packet added for connection: " + packet.getConnectionId());
                }
            }
        }
    }

    /**
     * Takes priority packets while there are any, at most maxPriorityBurst
     * in a row; otherwise takes a packet from the normal queue.
     *
     * @return The first thing found in the queue
     */
    public Object get() 
    {
        // Once the burst limit is reached, this call goes to the normal queue even if priority
        // packets are waiting. It returns null when the normal queue is empty, and the reset lets
        // the next call take priority again.
        if ((priorityPackets.size() != 0) && (prioritySentCount < maxPriorityBurst)) {
            return getPriority();
        } else {
            prioritySentCount = 0; //reset it;
            return getNormal();
        }
    }

    /**
     * This gets a packet from the priority queue
     *
     * @return Object The first priority packet, or null if none exists
     */
    private Object getPriority()
    {
        synchronized (priorityPackets) {
        	// Counted before the empty check, so a call that finds no packet still uses up part of
        	// the burst.
        	prioritySentCount++;
            AppLog.log(5, "Send IPPP packet from priority queue ");
            if (!priorityPackets.isEmpty()) {
                // Taken from the head, so priority packets leave in the order they were added.
                return priorityPackets.remove(0);
            } else {
                return null;
            }
        }
    }

    /**
     * Gets a packet from the normal queue
     *
     * @return object The first packet in the normal queue or null if not found
     */
    private Object getNormal() 
    {
    	prioritySentCount = 0; //reset it;
        synchronized (normalPackets) {
        	 AppLog.log(5, "Send packet from normal queue ");
            if (!normalPackets.isEmpty()) {
                // Taken from the head, so normal packets also leave in the order they were added.
                return normalPackets.remove(0);
            } else {
                return null;
            }
        }
    }

    /**
     * Removes all packets with the given connection id
     *
     * @param uniqueId The connection id to look for
     */
    public void removeAll(int uniqueId) 
    {
    	boolean priceRemove = false;
    	// No connection tag is unregistered here, unlike removeForConnection, which unregisters
    	// one for each packet it drops.
    	synchronized (normalPackets) {
    		Iterator iter = normalPackets.iterator();
    		IPLayerPacket packetToProc;
    		while (iter.hasNext()) {
    			packetToProc = (IPLayerPacket)iter.next();
    			if(packetToProc != null) {
    				if(packetToProc.getConnectionId() == uniqueId) {
    					iter.remove();
    					priceRemove = false;
    				} 
    			}
    		}
    	}
    	if(!priceRemove) {
    		synchronized (priorityPackets) {
    			Iterator iter = priorityPackets.iterator();
    			IPLayerPacket packetToProc;
    			while (iter.hasNext()) {
    				packetToProc = (IPLayerPacket)iter.next();
    				if(packetToProc != null) {
    					if(packetToProc.getConnectionId() == uniqueId) {
    						iter.remove();
    					} 
    				}
    			}
    		}
    	}
    }

    /**
     * Removes any packet that has been waiting for too long
     * 
     * @return the earliest timeout of the remaining packets, or -1 if none remain
     */
    public long removeTimedOut() {
        // -1 means no packet remains. Timeouts are absolute times in milliseconds, compared with
        // System.currentTimeMillis().
        long closestTimeout = -1;
    	// Note: we always check the normalPackets queue first
    	synchronized (normalPackets) {
    		Iterator iter = normalPackets.iterator();
    		IPLayerPacket packetToProc;
    		while (iter.hasNext()) {
    			packetToProc = (IPLayerPacket)iter.next();
    			if(packetToProc != null) {
    			    // A timeout equal to the current time counts as expired. The clock is read
    			    // again for each packet.
    			    if (packetToProc.getAbsoluteFlowControlTimeout() <= System.currentTimeMillis()) {                		
    				    //log packet being discarded
    				    AppLog.log(4, AppLog.getResource("REMOVED_TIMED_OUT_UNSENT_PACKET") + packetToProc.getID());    					
    			        iter.remove();
                        // Uses the packet ID, not its connection ID, and runs only after the
                        // packet has left the queue.
                        ConnectionsInputStreamReader.unregisterConnectionTag(new Integer(packetToProc.getID()));
                    } else if ((packetToProc.getAbsoluteFlowControlTimeout() < closestTimeout) || (closestTimeout == -1)) {
                        closestTimeout = packetToProc.getAbsoluteFlowControlTimeout();
                    }
    			} 
    		}
    	}
    
	
		// Priority packets are purged second, and closestTimeout carries over, so the result is
		// the minimum across both queues.
		synchronized (priorityPackets) {
			Iterator iter = priorityPackets.iterator();
			IPLayerPacket packetToProc;
			while (iter.hasNext()) {
				packetToProc = (IPLayerPacket)iter.next();
				if(packetToProc != null) {
				    if (packetToProc.getAbsoluteFlowControlTimeout() <= System.currentTimeMillis()) {
				        //log packet being discarded
                		AppLog.log(4, AppLog.getResource("REMOVED_TIMED_OUT_UNSENT_PACKET") + packetToProc.getID());
                        iter.remove();
                        ConnectionsInputStreamReader.unregisterConnectionTag(new Integer(packetToProc.getID()));
                    } else if ((packetToProc.getAbsoluteFlowControlTimeout() < closestTimeout) || (closestTimeout == -1)) {
                        closestTimeout = packetToProc.getAbsoluteFlowControlTimeout();
                    }
				} 
			}	
		}
        
		return closestTimeout;
    }
    
    /**
     * Remove all packets with the given connectionId
     * from both queues
     */
    public void removeForConnection(int connectionId) 
    {
    	// Normal queue first, then priority. Each queue is locked separately, so a packet added to
    	// the normal queue during the second step stays.
    	removeForConnection(connectionId, normalPackets);
    	removeForConnection(connectionId, priorityPackets);
    }
    
    /**
     * Removes the packets of the given connection from one queue.
     *
     * @param connectionId the connection whose packets are removed
     * @param queue the queue to purge
     */
    private void removeForConnection(int connectionId, List queue) 
    {
		// No null check here; add() never stores null.
		synchronized (queue) {
			Iterator iter = queue.iterator();
			IPLayerPacket packetToProc;
			while (iter.hasNext()) {
				packetToProc = (IPLayerPacket)iter.next();
				if(packetToProc.getConnectionId() == connectionId){
					// Unregister the packet's tag before dropping the packet.
	                ConnectionsInputStreamReader.unregisterConnectionTag(new Integer(packetToProc.getID()));
					iter.remove();
				}
			}
		}
    }

    /**
     * Number of packets in the queue
     *
     * @return int the total size of the queue
     */
    public int size() {
        int totalSize = 0;
        // Each lock is held only while its own size is read, so the sum can mix two moments if
        // other threads add or take between the blocks.
        synchronized (normalPackets) {
            totalSize += normalPackets.size();
        }
        synchronized (priorityPackets) {
            totalSize += priorityPackets.size();
        }
        return totalSize;
    }
}
