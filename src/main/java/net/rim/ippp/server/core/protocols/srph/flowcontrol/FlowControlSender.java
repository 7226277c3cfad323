package net.rim.ippp.server.core.protocols.srph.flowcontrol;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import net.rim.ippp.gme.message.GmeMessage;
import net.rim.ippp.a.b.g.M.messages.StatusPacket;
import net.rim.ippp.server.core.protocols.srp.packet.Packet;
import net.rim.ippp.srp.element.IntegerElement;
import net.rim.ippp.core.base.services.srph.ConnectionRegistry;
import net.rim.ippp.core.base.services.srph.threads.ClientSenderThread;
import net.rim.ippp.core.base.services.srph.threads.OutboundDispatcher;
import net.rim.ippp.server.core.protocols.srph.logging.LogHelper;
import net.rim.ippp.server.core.protocols.srph.logging.LogTags;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Manages sending of messages using SRPH flow control.  All messages are grouped by destination.  A SendWindow
 * manages the limitation of the number of messages that may be sent at any one time and communicates
 * its status back in the form of acknowledgements.  This class manages the relationships between
 * SendWindows based on the relationship between the client which sent the message and the 
 * destination of that message.  Such a mapping is dynamically
 * assigned and is therefore accomplished via a hashtable.
 */
public class FlowControlSender {

	private HashMap queues; 
	private Hashtable sequenceKeys; 

	private int windowSize;
	private OutboundDispatcher sender;

	/**
	 * Static, so one limit applies to every destination; it counts pending plus in-flight messages
	 * through SendWindow.size().
	 */
	private static int maxQueueSize = 300; //max size of each queue

	public FlowControlSender() {
		initialize();
	}

	/**
	 * Handles acknowledgements for sent messages
	 */
	public void handleAck(int receivedTransactionId, int status) {
		Integer t = new Integer(receivedTransactionId);

		if (sequenceKeys.containsKey(t)) {
			String s = (String) sequenceKeys.remove(t);

			if (s != null) {
				// The value is split at the first ':', as written by sendPending: "abc:12" gives
				// client "abc" and queue "12". The client part must not contain ':'.
				int i = s.indexOf(':');

				String queueName = s.substring(i + 1);
				String clientName = s.substring(0, i);

				SendWindow queue;
				synchronized(queues) {
					queue = (SendWindow) queues.get(queueName);
				}

				if (queue != null) {
					// The acknowledgement frees a slot, so pending messages for that queue are
					// sent right away.
					queue.acknowledge(receivedTransactionId);
					sendPending(queue);
				}

				// The status goes back to the client even if the queue has already expired.
				ClientSenderThread client = ConnectionRegistry.getClient(clientName);
				if(client != null) {
					Packet packet = new Packet();
					packet.setVersion((byte) 1);
					packet.setCommand(StatusPacket.getInstance());
					packet.addElement(new IntegerElement(receivedTransactionId));
					packet.addElement(new IntegerElement(status));
					client.enqueue(packet);
				}
			}
		}
	}
	
	public HashMap getQueues() {
		return queues;
	}
	
	public void initialize() {
		//Maps destination to SendWindow
		queues = new HashMap();
		sequenceKeys = new Hashtable();

		//If this is 0 or less, no SRPH flow control is performed
		try {
			// A value of 0 or less, or one that fails to parse (set to -1), turns off windowing in
			// SendWindow.
			windowSize = Integer.parseInt(ConnectionRegistry.getConfig().getProperty("SRPH.queue.flowcontrol.window.size", "5"));
		} catch(Throwable t) {
			windowSize = -1;
		}

		sender = ConnectionRegistry.getSender();
	}

	private void logQueueCreated(String devicePin) {
		PaneLogAttribute attr = new PaneLogAttribute();
		attr.append(LogTags.eventKey, LogTags.createdQueueKey);
		attr.append(LogTags.devicePinKey, devicePin);
		LogHelper.logAttribute(4, attr);
		attr = null;
	}

	private void logDropped(GmeMessage m) {
		PaneLogAttribute attr = new PaneLogAttribute();
		attr.append(LogTags.eventKey, LogTags.droppedKey);		
		LogHelper.logAttribute(4, attr);
		attr = null;
	}

	public void enqueue(byte[] device, GmeMessage message) {	
		SendWindow queue = null;

		if(message != null) {
			String destination = new String(message.getDestination());

			if( destination != null) {
				//Initialize queue if needed
				synchronized(queues) {
				if(!queues.containsKey(destination)) {
					//Log the creation of queue
					if(ConnectionRegistry.isLogging()) {
						logQueueCreated(destination);
					}
					queue = new SendWindow(windowSize);
					// The map is locked for the lookup and the put; QueueExpiryMonitor holds the same lock
					// while it scans and removes.
					queues.put(destination, queue);
				} else {
					queue = (SendWindow) queues.get(destination);
				}
				}
			}

			if( queue != null ) {
				// At 300 queued or in-flight messages, new ones are dropped, but sending is still
				// attempted below.
				if(queue.size() < maxQueueSize) {
					queue.add(message);
				} else {
					//Drop message and log
					logDropped(message);
				}
				sendPending(queue);
			}
		}
	}

	private void sendPending(SendWindow queue) {
		try {
			//Take the messages that may be sent now
			GmeMessage[] a = queue.takeBatch();

			if(a != null) {
				for (int i = 0; i < a.length; i++) {
					if(a[i] != null) {
						// The transaction id is recorded before sending so that an acknowledgement
						// arriving at once can still be matched.
						sequenceKeys.put(new Integer(a[i].getTransactionId()), new String(a[i].getSource()) + ':' + new String(a[i].getDestination()));
						sender.send(a[i]);
					}
				}
			}
		} catch (IOException t) {
			// An IOException ends the loop, so later messages of this batch are not sent in this
			// call.
			LogHelper.logException(1, t);
		}
	}

}
