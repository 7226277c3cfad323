package net.rim.ippp.server.core.protocols.srph.flowcontrol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.rim.ippp.gme.message.AckMessage;
import net.rim.ippp.gme.message.GmeMessage;
import net.rim.ippp.server.core.protocols.srph.logging.LogHelper;

/**
 * Manages the sending of a series of packets.
 */
public class SendWindow {

	/**
	 * 0 or less means no flow control: takeBatch hands out one message per call and tracks nothing
	 * in flight.
	 */
	private int window;

	private ArrayList pending; //Messages not sent
	private HashMap inFlight; //Messages in flight

	/**
	 * Set at construction and by each matched acknowledgement; QueueExpiryMonitor expires the
	 * window once this is old enough.
	 */
	private long lastActivity;
	private long timeoutBase;

	public SendWindow() {
		this(1);
	}

	public SendWindow(int windowSize) {
		this.lastActivity = 0;
		this.timeoutBase = 0;
		this.window = windowSize;
		this.pending = new ArrayList();
		this.inFlight = new HashMap();
		setLastActivity(System.currentTimeMillis());
	}

	/**
	 * Acknowledges a packet receipt, meaning more packets may be sent
	 */
	public void acknowledge(int transactionId) {
		Integer key = new Integer(transactionId);
		synchronized(inFlight) {
			if (inFlight.containsKey(key)) {
				inFlight.remove(key);
				// Only an acknowledgement for a tracked transaction counts as activity; unknown
				// ids leave the expiry clock alone.
				setLastActivity(System.currentTimeMillis());
			} else {
				//Log if flow control enabled
				if(window > 0) {
					LogHelper.logMessage(LogHelper.formatKey("RECEIVED_ACK") + " " + transactionId);
				}
			}
		}
	}

	/**
	 * Adds a packet to the sending queue
	 */
	public void add(GmeMessage m) {
		if(m != null) {
			synchronized(pending) {
				pending.add(m);
			}
		}
	}

	/**
	 * Flow Controlled:
	 * Gets messages to be sent based on the window size.  If there are not enough
	 * messages to fill the queue fully, then all the messages are returned.
	 * Also, an ACK is recorded for each message taken.
	 *
	 * Without flow control:
	 * Just takes the next packet
	 */
	public GmeMessage[] takeBatch() {
		if(window <= 0) { //protect against windowSize of -1
			Object packet = null;
			synchronized(pending) {
				if(!pending.isEmpty()) {
					packet = pending.remove(0);
				}
			}
			if(packet instanceof GmeMessage) {
				GmeMessage m = (GmeMessage) packet;
				return new GmeMessage[] { m };
			} else {
				return null;
			}
		} else {
			// Locks inFlight, then pending; any other code taking both must keep this order or
			// risk deadlock.
			synchronized (inFlight) {
				int spaceInWindow = window - inFlight.size();
				GmeMessage outgoing[] = null;

				synchronized (pending) {
					int pendingBytes = pending.size();

					// Example: window 5, 3 in flight and 7 pending gives 2 to send; with 1 pending
					// only 1 is sent.
					if (pendingBytes < spaceInWindow) {
						spaceInWindow = pendingBytes;
					}

					if (spaceInWindow <= 0) {
						return null;
					}

					outgoing = new GmeMessage[spaceInWindow];
					for (int i = 0; i < outgoing.length; i++) {
						GmeMessage m = (GmeMessage) pending.remove(0);
						outgoing[i] = m;
						AckMessage ack = new AckMessage();

						ack.setDestination(m.getDestination());

						//The ACK carries the transaction id of the outgoing message
						ack.setTransactionId(m.getTransactionId());
						// Keyed by transaction id, so two outgoing messages with the same id leave
						// a single entry.
						inFlight.put(new Integer(m.getTransactionId()), ack);
					}

					return outgoing;
				}
			}
		}
	}

	public long getLastActivity() {
		return lastActivity;
	}
	
	public int getWindow() {
		return window;
	}

	/*
	 * Removes all in-flight entries and returns an ACK for each of them,
	 * or null if nothing was in flight.
	 */
	public Object[] drainInFlight() {
		synchronized(inFlight) {
			Vector a = null;
			for(Iterator i = inFlight.keySet().iterator(); i.hasNext(); ) {
				Object key = i.next();
				if(a == null) {
					a = new Vector();
				}
				
				// Entries from takeBatch are AckMessages; any other GmeMessage is turned into a
				// fresh ACK with the same destination and id.
				GmeMessage m = (GmeMessage) inFlight.get(key);
				if(m instanceof AckMessage) {
					//Already an ACK; hand it back and remove the entry
					a.addElement(m);
					i.remove();
				} else if(m != null) {
					//Create a new Ack for this transaction
					AckMessage ack = new AckMessage();
					ack.setDestination(m.getDestination());
					ack.setTransactionId(m.getTransactionId());
					a.addElement(ack);
					i.remove();
				}
			}
			if(a != null) {
				return a.toArray();
			} else {
				return null;
			}
		}
	}

	public void setLastActivity(long t) {
		lastActivity = t;
	}

	public int size() {
		// This is the total that FlowControlSender compares with its per-queue cap.
		return inFlight.size() + pending.size();
	}

}
