package net.rim.ippp.a.b.g.w.queue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.NullRecordWriter;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.Packet;

/**
 * This is an implementation of a standard send window buffer, which will 
 * provide flow control for an outgoing bulk data transfer.  Basically, 
 * you open the window, fill it up with windowSize messages, and start
 * on sending them.  As soon as an ACK comes in, the top of the window
 * is incremented by one, and the next messages is sent.
 */
public class SendWindow {
	/**
	 * A positive size caps the number of unacknowledged packets. Zero or less switches to
	 * passthrough, where nothing is tracked in flight.
	 */
	private int windowSize;
	
	private ArrayList pending;
	/**
	 * Maps a sequence number to a NullRecordWriter that holds only the user id, so sent packet
	 * contents are not kept while waiting for the ack.
	 */
	private HashMap inFlight;
	
	private long lastAckTime;
		
	public SendWindow() {
		this(1);
	}

	/**
	 * If the windowSize is zero or less, then we disable flow control
	 * @param windowSize
	 */
	public SendWindow(int windowSize) {
		this.windowSize = 0;
		this.windowSize = windowSize;
		
		this.pending = new ArrayList();
		this.inFlight = new HashMap();

		setLastAckTime(System.currentTimeMillis());
	}

	/**
	 * Only an ack for a tracked sequence number frees a slot and updates lastAckTime. Unknown acks
	 * are logged only when windowing is on.
	 */
	public void acknowledge(int sequenceNo) {
		Integer intKey = new Integer(sequenceNo);
		synchronized( inFlight ) {
			if( inFlight.containsKey( intKey ) ) {
				inFlight.remove( intKey );
				setLastAckTime(System.currentTimeMillis());
			} else {
				if( windowSize > 0 ) {
					// do not log this error if we are in straight thru mode
					LogUtil.logInfo(LogUtil.formatKey("RECEIVED_ACK") + " " + sequenceNo);
				}
			}
		}
	}

	/**
	 * A null packet is ignored.
	 */
	public void enqueue( Packet p ) {
		if(p != null ) {
			synchronized( pending ) {
				pending.add(p);
			}
		}
	}
	
	/**
	 * Returns null when nothing can be sent. Passthrough mode releases one packet per call.
	 * Windowed mode releases windowSize minus the in-flight count, capped by the number pending.
	 * For example, window 5 with 3 in flight and 10 pending releases 2. Locks are taken in the
	 * order inFlight, then pending; keep that order everywhere both are held.
	 */
	public Packet[] dequeueBatch() {
		int count;
		// we are in direct passthru mode -- return only one packet at a time
		if( windowSize <= 0 ) {
			synchronized( pending ) {
				Object raw = null;
				if(!pending.isEmpty()) {
					raw = pending.remove(0);
				}
				if(raw instanceof Packet) {
					Packet p = (Packet)raw;
					Packet[] ppp = new Packet[1];
					ppp[0] = p;
					return ppp;
				}
				return null;
			}
		}
		
		synchronized( inFlight ) {
			// determine the number of packets that we can send immediately
			count = ( windowSize - inFlight.size() );
			
			synchronized( pending ) {
				// if we have nothing to dequeue, then bail
				if( pending.size() < count ) {
					count = pending.size();
				}
				if( count <= 0 ) {
					return null;
				}
				
				// pull the packets off for sending.
				Packet[] ppp = new Packet[count];
				Packet p;
				Object raw;
				Integer intKey;
				for(int k=0; k < ppp.length; k++ ) {
					raw = pending.remove(0);
					if(raw instanceof Packet) {
						p = (Packet)raw;
						ppp[k] = p;
						intKey = new Integer(p.getSequenceNo());
						NullRecordWriter writer = new NullRecordWriter();
						writer.setUserId(p.getUserId());
						inFlight.put( intKey, writer);
					}
				}
				
				return ppp;
			}
		}
	}
	
	public long getLastAckTime() {
		return lastAckTime;
	}
	
	public int getWindowSize() {
		return windowSize;
	}

	/**
	 * Empties the in-flight map and returns a NullRecordWriter with the user id for each entry, or
	 * null if nothing was in flight.
	 */
	public Object[] takeUnacked() {
		synchronized( inFlight ) {
			Vector packets = null;
			Iterator keys = inFlight.keySet().iterator();
			Object key;
			Packet p;
			while(keys.hasNext()) {
				key = keys.next();
				if(packets == null) {
					packets = new Vector();
				}
				p = (Packet)inFlight.get(key);
				if(p instanceof NullRecordWriter) {
					// do not re-send empty records
					packets.addElement(p);
					keys.remove(); // remove from iterator
				} else if(p != null) {
					// this is a real packet -- we must clear its value though
					NullRecordWriter writer = new NullRecordWriter();
					writer.setUserId(p.getUserId());
					packets.addElement(writer);
					keys.remove();
				}
			}
			
			if( packets != null ) {
				return packets.toArray();
			} else {
				return null;
			}
		}
	}
	
	public void clear() {
		pending.clear();
		inFlight.clear();
	}

	/**
	 * @param lastAckTime The lastAckTime to set.
	 */
	public void setLastAckTime(long lastAckTime) {
		this.lastAckTime = lastAckTime;
	}

	/**
	 * Counts both waiting and unacknowledged packets. FlowController applies MAX_QUEUED to this
	 * total.
	 */
	public int size() {
		return inFlight.size()+pending.size();
	}
}
