package net.rim.protocol.gme.implementation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.rim.protocol.gme.implementation.parsing.GmeEmptyMessage;
import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.protocol.gme.implementation.servicelog.ServiceLog;

/**
 * The DeviceQueue receives messages
 */
public class DeviceQueue {
    /**
     * At most this many messages may await an ack. A value of 0 or less disables the pending
     * tracking.
     */
    private int windowSize = 0;
    private ArrayList packetsQueue;
    private HashMap pendingPackets;
    /**
     * Set at construction and on each ack that matches a pending id. DevicesQueues discards the
     * queue once this is older than its flow control timeout. Handing out messages does not
     * refresh it.
     */
    private long startTime = 0;
    
    /**
     * DeviceQueue Constructor
     */
    public DeviceQueue() {
        // Default window of one outstanding message.
        this(1);
    }
    
    /**
     * DeviceQueue Constructor
     * If the windowsize <= 0, messages are handed out one at a time
     * without being tracked as pending.
     * @param windowSize
     */
    public DeviceQueue(int windowSize) {
        this.windowSize = windowSize;
        packetsQueue = new ArrayList();
        pendingPackets = new HashMap();
        startTime = System.currentTimeMillis();
    }

    /**
     * ack a particular transaction
     * @param transID
     */
    public void ack(int transID) {
        //remove the transaction from the pending queue
        Integer index = new Integer(transID);
        // An ack for an id that is not pending is ignored and does not refresh startTime.
        synchronized(this.pendingPackets) {
	        if(pendingPackets.containsKey(index)){
	        	pendingPackets.remove(index);
	        	startTime = System.currentTimeMillis();
	        	if (windowSize > 0)
	        		ServiceLog.logDebugInfo("Received ACK",Integer.toString(transID));
	        	ServiceLog.logDebugInfo("Number of pending packets",Integer.toString(pendingPackets.size()));
	        }
        }
    }
    
    /**
     * Adds a GmeMessage to the queue
     * @param message
     */
    public void add(GmeMessage message) {
        if(message!=null) {
            // Empty messages are never queued. One only removes a matching queued message, and
            // only while its transaction id is not pending.
            if(message instanceof GmeEmptyMessage) {
                synchronized(pendingPackets) {
                    Integer key = new Integer(message.get_transactionIdentifier());
                    if(!pendingPackets.containsKey(key)) {
                    	//remove the message from the packetsQueue
                    	synchronized(packetsQueue) {
                    		packetsQueue.remove(message);
                    	}
                    }
                }
                
            }
            else {
                // No size limit here. DevicesQueues stops adding once size() reaches its cap.
                synchronized(packetsQueue) {
                    packetsQueue.add(message);
                }
            }
        }
    }
    
    
    /**
     * Get an array of GmeMessages.
     * The array contains as many messages as possible to have outstanding
     * transactions equal to the windowsize when queue isn't empty.
     * An empty GmeMessage gets added to the pending queue before 
     * the message is returned
     * @return
     */
    public GmeMessage[] get() {
    	GmeMessage[] newPacket = null;
    	Object obj = null;
    	// With no window, at most one message is handed out per call and nothing is recorded as
    	// pending.
    	if (windowSize <= 0)
    	{
	        synchronized(packetsQueue) {
	        	if (!packetsQueue.isEmpty())
	        		obj = packetsQueue.remove(0);	        	
			}
	        if (obj instanceof GmeMessage)
	        {
	        	GmeMessage mes = (GmeMessage) obj;
	        	newPacket = new GmeMessage[1];
	        	newPacket[0] = mes;
	        }
    	}
    	else
    	{
	        // Locks are taken in the order pendingPackets, then packetsQueue. Code that needs both
	        // should keep this order.
	        synchronized(pendingPackets) {

	        // There is-or-is-no-room for more pending messages
	            int send = windowSize - pendingPackets.size();

	            synchronized(packetsQueue) {
	            if (packetsQueue.size() < send) {
	                send= packetsQueue.size();
	            }

	            if (send > 0) {
	                newPacket = new GmeMessage[send];

	                // pull out @send messages from the packetsQueue and place the messages
	                // into the newPacket array.  Also, generate an empty acknowledgement
	                // message and place this in the pendingPackets map with the
	                // index of the packetsQueue message's transaction id
	                //
	                for (int i = 0; i < newPacket.length; i++) {
	                    newPacket[i] = 
	                        (GmeMessage)packetsQueue.remove(0);
	                    // create an empty GmeMessage
	                    GmeEmptyMessage em = new GmeEmptyMessage();
	                    // The placeholder keeps the addressing of the sent message under its
	                    // transaction id. A repeated id replaces the earlier entry, so a single
	                    // ack clears it.
	                    em.set_source(newPacket[i].get_source());
	                    em.set_destination(newPacket[i].get_destination());
	                    em.set_contentIdentifier(newPacket[i].get_contentIdentifier());
	                    // save the transaction id of the packet and the pointer to the
	                    // empty GmeMessage
	                    em.set_transactionIdentifier(newPacket[i].get_transactionIdentifier());
	                    //useful information for acknowledgement, setting the 
	                    //transaction id
	                    pendingPackets.put(new Integer(newPacket[i].get_transactionIdentifier()), em);
	                }
	            }
	            else {
	                newPacket = null;
	            }
	        }
	        
        }
    	}
    	// Null when nothing may be sent now, or when the queue is empty.
    	return newPacket;
    }
    

    /**
     * get size of the window
     * @return
     */
    public int getWindowSize() {
        return windowSize;
    }
    
    /**
     * Get all pending elements in the queue and remove them from it.
     * @return 
     */
    public Object[] getAllPending() {
        // Empties pendingPackets and returns what was stored there. Returns null when nothing is
        // pending.
        Object[] pending = null;
        synchronized(pendingPackets) {
            Vector v = null;
            Iterator it = pendingPackets.keySet().iterator();
            while(it.hasNext()) {
                Object nextKey = it.next();
                if(v==null) {
                    v = new Vector();
                }
                
                GmeMessage message = (GmeMessage) pendingPackets.get(nextKey); 
                if(message instanceof GmeEmptyMessage) {
                    v.addElement(message);
                    it.remove();
                }
                else if(message!=null) {
                    GmeEmptyMessage em = new GmeEmptyMessage();
                    em.set_source(message.get_source());
                    em.set_destination(message.get_destination());
                    em.set_transactionIdentifier(message.get_transactionIdentifier());
                    v.addElement(message);
                    it.remove();
                }
            }
            if(v!=null) {
                pending = v.toArray();
            }
        }
    return pending;
    }
    
    /**
     * size of the queue
     * @return
     */
    public int size() {
        // Counts both pending and still-queued messages. DevicesQueues compares this against its
        // cap.
        return pendingPackets.size()+packetsQueue.size();
    }

	/**
	 * @return Returns the startTime.
	 */
	public long getStartTime() {
		return startTime;
	}
}
