/*
 * Per-user flow control for outgoing packets. enqueue puts each Packet into its user's SendWindow,
 * then flush sends whatever the window releases and records each sequence number. acknowledge uses
 * that record to find the window, frees a slot and flushes again. loadConfig, run by the
 * constructor, resets all of this state.
 */
package net.rim.ippp.a.b.g.w.queue;

import java.io.IOException;
import java.util.HashMap;

import net.rim.ippp.im.ImContext;
import net.rim.ippp.a.b.g.w.logging.LogKeys;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.im.service.ImMessageSender;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.Packet;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This class manages the default send window for all the connections in
 * the system.
 */
public class FlowController {
	/**
	 * Maps sequence number to user id; entries are filled in flush and consumed once by
	 * acknowledge.
	 */
	private HashMap windowsById;
	private HashMap windowsByName;
	private int windowLimit;
	private ImMessageSender sender;

	/**
	 * Caps pending plus in-flight packets per window; once a window holds 300, each further packet
	 * is dropped and logged.
	 */
	private static int MAX_QUEUED = 300;
	
	public FlowController() {
		super();
		loadConfig();
	}
	
	public void acknowledge(int sequenceNo) {
		SendWindow sw;
		Integer intKey = new Integer(sequenceNo);
		if(windowsById.containsKey(intKey)) {
			Object key = windowsById.remove( intKey );
			if( key != null ) {
				sw = (SendWindow)windowsByName.get(key);
				if(sw != null) {
					sw.acknowledge(sequenceNo);
					// Flushing after the ack lets the next pending packet go out: with a window of
					// 5 and 5 in flight, one ack frees one slot and sends one packet.
					flush(sw);
				}
			}
		}
		
	}
	
	public HashMap getWindows() {
		return windowsByName;
	}

	public void loadConfig() {
		windowsByName = new HashMap();
		windowsById = new HashMap();
		try {
			// The default window is 5; an unparsable value gives -1, which puts each SendWindow
			// into one-packet-at-a-time pass-through.
			windowLimit = Integer.parseInt(ImContext.getProperties().getProperty("IPPP.queue.flowcontrol.window.size", "5"));
		} catch( Throwable t ) {
			windowLimit = -1;
		}
		sender = ImContext.getMessageSender();
	}

	private void logQueued(String userId) {
		PaneLogAttribute attrs = new PaneLogAttribute();
		attrs.append(LogKeys.EVENT_KEY, LogKeys.CREATED_QUEUE);
		attrs.append(LogKeys.DEVICE_PIN, userId);
		LogUtil.logAttributes(4, attrs);
		attrs = null;
	}

	private void logOverflow(Packet p) {
		PaneLogAttribute attrs = new PaneLogAttribute();
		attrs.append(LogKeys.EVENT_KEY, LogKeys.DROPPED);
		p.fillLogAttributes(attrs);
		LogUtil.logAttributes(4, attrs);
		attrs = null;
	}
	
	private void logFlushed(String userId) {
		PaneLogAttribute attrs = new PaneLogAttribute();
		attrs.append(LogKeys.EVENT_KEY, LogKeys.REMOVED_SEND_QUEUE);
		attrs.append(LogKeys.DEVICE_PIN, userId);
		// This is the number of user windows, not the number of packets.
		attrs.append(LogKeys.QUEUE_SIZE, windowsByName.size());
		LogUtil.logAttributes(4, attrs);
		attrs = null;
	}
	
	public void clearQueue(String userId) {
		if(userId != null) {
			SendWindow sw = (SendWindow)windowsByName.get(userId);
			if(sw != null) {
				// empty the window queue
				sw.clear();
				if(ImContext.isTraceEnabled()) {
					logFlushed(userId);
				}
			}
		}
	}

	public void enqueue(Packet p) {
		SendWindow sw = null;
		long time = 0;
		if(p != null) {
			String userId = p.getUserId();
			synchronized( windowsByName ) {
				if(!windowsByName.containsKey(userId) ) {
					if(ImContext.isTraceEnabled()) {
						logQueued(userId);
					}
					sw = new SendWindow(windowLimit);
					windowsByName.put(userId, sw);
				} else {
					sw = (SendWindow)windowsByName.get(userId);
				}
				if(sw != null) {
					if( sw.size() < MAX_QUEUED ) {
						sw.enqueue(p);
					} else {
						// report that we have hit the limit and dropped this
						// packet on the floor
						logOverflow(p);
					}
				} 
			}
			// Sent outside the synchronized block, so sending does not hold the windowsByName
			// lock.
			if( sw != null ) {
				flush( sw );
			}
		}
	}

	private void flush(SendWindow sw) {
		try {
			Packet[] packets = sw.dequeueBatch();
			if(packets != null) {
				for(int k=0; k < packets.length; k++ ) {
					// make sure we don't send a null
					if(packets[k] != null) {
						// register the sequence number, so that its ack finds this user's window
						windowsById.put(new Integer(packets[k].getSequenceNo()), packets[k].getUserId());
						sender.sendMessage(packets[k]);
					}
				}
			}
		} catch( IOException ex ) {
			LogUtil.logException(4,
								ex);
		}
	}
}
