package net.rim.ippp.messaging.transport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.rim.ippp.core.base.gme.messaging.transport.logging.Logger2;
import net.rim.ippp.core.base.gme.messaging.transport.message.AckMessage;
import net.rim.ippp.core.base.gme.messaging.transport.message.Message2;

/**
 * Per-destination message queue with window based flow control.
 */
public class PacketQueue {
	/**
	 * A value of 0 or less turns flow control off: dequeueBatch then hands out one message per
	 * call and records nothing as pending. The no-argument constructor uses a window of 1.
	 */
	private int windowSize = 0;
	private ArrayList queue;
	/**
	 * Maps the Integer transaction id to the AckMessage built when that message was dequeued. Its
	 * size counts against the window.
	 */
	private HashMap pending;
	/**
	 * Set at construction and refreshed only by an acknowledge that matches a pending entry.
	 * QueuesManager drops the queue once this is older than its timeout.
	 */
	private long lastActivity = 0;

	/**
	 * Creates a new PacketQueue object.
	 */
	public PacketQueue() {
		this(1);
	}

	/**
	 * Creates a new PacketQueue object for this size.
	 * 
	 * @param windowSize
	 *            window size for the queue
	 */
	public PacketQueue(int windowSize) {
		this.windowSize = windowSize;
		queue = new ArrayList();
		pending = new HashMap();
		this.lastActivity = System.currentTimeMillis();
	}

	/**
	 * Removes a transaction from the pending entries.
	 * 
	 * @param transactionId
	 *            the transaction id to be removed
	 */
	public void acknowledge(int transactionId) {
		Integer key = new Integer(transactionId);
		synchronized (pending) {
			// An id that is not pending is ignored, so it changes neither the heartbeat nor the
			// logs.
			if (pending.containsKey(key)) {
				pending.remove(key);

				// Update heartbeat
				lastActivity = System.currentTimeMillis();

				// Only logged when flow control is on
				if (windowSize > 0)
					Logger2.log("Received ACK", Integer.toString(transactionId));

				Logger2.log("Number of pending packets", Integer.toString(pending.size()));
			}
		}
	}

	/**
	 * Adds a message to the queue. An ACK instead removes the matching message
	 * from the queue when its transaction is not pending.
	 * 
	 * @param message
	 *            the message object to enqueue
	 */
	public void enqueue(Message2 message) {
		if (message == null) {
			return;
		}
		if (message instanceof AckMessage) {
			synchronized (pending) {
				Integer key = new Integer(message.getTransactionId());
				if (!pending.containsKey(key)) {
					// ArrayList.remove calls the AckMessage's equals, which compares transaction
					// ids only. So this drops the first queued message with the same id whatever
					// its type. While that id is pending, the queue is left as it is.
					queue.remove(message);
				}
			}
		} else {
			synchronized (queue) {
				queue.add(message);
				Logger2.log("Number of packets in queue", Integer.toString(queue.size()));
			}
		}
	}

	/**
	 * Removes the next messages to be sent. The window size will determine
	 * what is returned.
	 * 
	 * When the window size is 0 or less, a single message is removed from the
	 * queue and returned.
	 * 
	 * Otherwise the messages are returned in a batch that fills the free part
	 * of the window. An ACK for each of them is tracked as pending. Use
	 * acknowledge() to remove the pending entry.
	 * 
	 * @return An array of messages ready to be sent, or null if there are none.
	 */
	public Message2[] dequeueBatch() {
		if (windowSize <= 0) // non-flow control mode
		{
			Object o = null;

			synchronized (queue) {
				if (!queue.isEmpty()) {
					o = queue.remove(0);
				}
			}

			if (o instanceof Message2) {
				Message2 message = (Message2) o;
				return new Message2[] { message };
			} else
				return null;
		} else // flow control mode
		{
			// Locks are always taken pending first, then queue.
			synchronized (pending) {
				// Free slots are the window minus what is in flight. For example, window 5 with 3
				// pending and 10 queued returns 2 messages. With 5 pending the result is null.
				int win = windowSize - pending.size();
				Message2[] messages = null;

				synchronized (queue) {
					if (queue.size() < win) {
						win = queue.size();
					}

					if (win > 0) {
						messages = new Message2[win];
						for (int loop = 0; loop < messages.length; loop++) {
							Message2 message = (Message2) queue.remove(0);

							// Add to array of elements (e.g. elements to be
							// sent)
							messages[loop] = message;

							// Track items (e.g. acknowledgements)
							AckMessage ack = new AckMessage();
							ack.setSource(message.getSource());
							ack.setDestination(message.getDestination());
							ack.setContentId(message.getContentId());
							ack.setTransactionId(message.getTransactionId());

							// A transaction id that is already pending overwrites its entry, so
							// the pending count can be lower than the number of messages in
							// flight.
							pending.put(new Integer(message.getTransactionId()), ack);
						}
					}
				}

				return messages;
			}
		}
	}

	/**
	 * @return window size for the packet queue
	 */
	public int getWindowSize() {
		return windowSize;
	}

	/**
	 * Removes and returns all pending entries. Used when resending timed out
	 * packets.
	 * 
	 * @return array of timed out packets, or null if nothing is pending.
	 */
	public Object[] drainPending() {
		synchronized (pending) {
			Vector elements = null;

			Iterator i = pending.keySet().iterator();
			while (i.hasNext()) {
				Object key = i.next();
				if (elements == null) {
					elements = new Vector();
				}
				Message2 m = (Message2) pending.get(key);

				// Only dequeueBatch fills pending, so every entry is an AckMessage. The returned
				// array holds those acks, which carry the original source, destination, content id
				// and transaction id.
				if (m instanceof AckMessage) {
					elements.addElement(m);
					i.remove();
				} else if (m != null) {
					AckMessage dummyAck = new AckMessage();
					dummyAck.setSource(m.getSource());
					dummyAck.setDestination(m.getDestination());
					dummyAck.setTransactionId(m.getTransactionId());
					elements.addElement(m);
					i.remove();
				}
			}

			if (elements != null) {
				return elements.toArray();
			} else {
				return null;
			}
		}
	}

	/**
	 * @return the number of pending plus queued entries.
	 */
	public int size() {
		// Counts in-flight and waiting entries together; QueuesManager compares this against
		// maxQueueSize.
		return pending.size() + queue.size();
	}

	/**
	 * @return the last activity
	 */
	public long getLastActivity() {
		return lastActivity;
	}
}
