package net.rim.protocol.smp.queue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.rim.protocol.smp.logging.SmpLogger;
import net.rim.protocol.smp.packet.SmpEmpty;
import net.rim.protocol.smp.packet.SmpPacket;

/**
 * Keeps track of all the packets for a given device.
 */
public class DeviceQueue {

	/**
	 * Packets waiting to be sent to the device.
	 */
	private ArrayList packetsQueue;

	//flow control window; 0 or less sends packets immediately
	private int windowSize = 0;
	
	/**
	 * Maps packet ID to an SmpEmpty that holds the ID and pin of a packet sent and still awaiting
	 * its ack.
	 */
	private HashMap pendingPackets;	
	
	private long startTime = 0;
	
	private long timeOut = 0;	
	
	public DeviceQueue(){
		this( 1);
	}
	
	/**
	 * A windowSize of 0 or less turns off flow control; the no-argument constructor uses 1.
	 */
	public DeviceQueue( int windowSize){
		this.windowSize = windowSize;
		packetsQueue = new ArrayList();
		pendingPackets = new HashMap();
		setStartTime( System.currentTimeMillis());
	}
	
	/**
	 * This means that the a packet with that id has been ack'ed, so make it
	 * live again to be pushed out
	 * 
	 * @param packetID -- This identifies which packet is ack'ed
	 */
	public void ack( int packetID) {
		// A matching ack frees one window slot and resets startTime. An unknown ID is only logged.
		Integer key=new Integer(packetID);
		synchronized( pendingPackets){
			if( pendingPackets.containsKey( key)){
				pendingPackets.remove( key);
				setStartTime( System.currentTimeMillis());
			}
			else //only log if in flow control mode
				if( windowSize > 0)
					SmpLogger.log( SmpLogger.getResource("RECEIVED_ACK") + " " + packetID);
		}
	}	
	
	/**
	 * Adds the packet to the queue; null is ignored.
	 * 
	 * @param p
	 */
	public void add( SmpPacket p ) {
		if(p!=null)
			synchronized( packetsQueue) {
				packetsQueue.add( p);
			}
	}
	
	/**
	 * Returns <code>SmpPacket[]</code> if full to the windowSize of packets or 
	 * <code>SmpPacket</code> where array is of size one.<br>
	 * Means that all pending packets are pushed out and put aside in pendingPackets
	 * to wait for acks.
	 * 
	 * @return
	 */
	public SmpPacket[] get() {
		// With a window, this returns at most windowSize minus the pending count: window 5, 3
		// pending and 10 queued gives 2. Returns null when nothing can be sent.
		Object op=null;
		SmpPacket[] res=null;
		// Without a window, at most one packet per call, and nothing is recorded as pending.
		if( windowSize <= 0){
			synchronized (packetsQueue) {
				if( !packetsQueue.isEmpty())
					op = packetsQueue.remove(0);
			}
			if( op instanceof SmpPacket){			
				res = new SmpPacket[1];
				res[0] = (SmpPacket)op;
				return res;			
			}
			return null;
		}
		else{
			synchronized( pendingPackets){
				int numToGet = windowSize-pendingPackets.size(), i;
				synchronized( packetsQueue){
					if( packetsQueue.size() < numToGet)
						numToGet = packetsQueue.size();

					if( numToGet > 0){
						res=new SmpPacket[numToGet];
						for( i=0;i<res.length;i++){
							op = packetsQueue.remove(0);
							if( op instanceof SmpPacket){
								res[i]=(SmpPacket)op;
								SmpEmpty empty = new SmpEmpty();
								empty.setPacketID( res[i].getPacketID());
								empty.setDeviceIdentificationString( res[i].getDeviceIdentificationString());
								pendingPackets.put( new Integer( res[i].getPacketID()), empty);					
							}
						}		
					}
					else
						return null;
				}
			}			
		}
		
		return res;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getWindowSize() {
		return windowSize;
	}

	/**
	 * Checks all pending packets and returns all that don't have a payload to be put back
	 * on the queue
	 * @return Object[] of <code>SmpPackets</code> to be put back on the queue
	 */
	public Object[] getAllPending(){
		// Empties pendingPackets and returns null if it was already empty. Entries that are not
		// SmpEmpty are returned as new SmpEmpty copies holding the same ID and pin.
		Object[] res=null;
		Object key, o;
		Vector removedElements=null;
		synchronized( pendingPackets){
			Iterator iter=pendingPackets.keySet().iterator();
			while( iter.hasNext()){
				key=iter.next();
				if( removedElements == null)
					removedElements = new Vector();
				o = pendingPackets.get( key);
				if( o instanceof SmpEmpty){
					removedElements.addElement( o );
					iter.remove();
				}
				else{//this is considered a packet
					if( o != null){
						SmpEmpty sempty = new SmpEmpty();
						sempty.setPacketID( (( SmpPacket )o ).getPacketID());
						sempty.setDeviceIdentificationString( (( SmpPacket )o ).getDeviceIdentificationString());
						removedElements.addElement( sempty);					
						iter.remove();
					}
				}
			}

			if( removedElements != null)
				res = removedElements.toArray();
		}		

		return res;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	/**
	 * @return number of packets on deviceQueue
	 */
	public int size() {
		// Counts both queued packets and packets awaiting an ack, without taking either lock.
		return pendingPackets.size()+packetsQueue.size();
	}

}
