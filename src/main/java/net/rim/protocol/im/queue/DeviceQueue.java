package net.rim.protocol.im.queue;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import net.rim.device.im.packet.DeviceRequest;
import net.rim.device.im.packet.ImPacket;
import net.rim.device.im.packet.Priority;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.logging.Logger2;

/**
 * Implementation of a Queue that supports multiple levels of Prioritization. It
 * also supports acknowledgment from the Device in reference to messages that
 * were "in-flight"
 */
public class DeviceQueue {

	/**
	 * A size of zero or less turns off flow control.
	 */
	private int windowSize = 0;

	private LinkedList[] priorityQueues;
	private HashMap[] inFlightByPriority;

	private long startTime = 0;
	private boolean pendingRemoval = false;

	/** Constructs Device Queue setting window size to 1 */
	public DeviceQueue() {
		this(1);
	}

	/**
	 * Constructs a DeviceQueue given a window size.
	 * 
	 * @param size
	 *          int window that limits number of messages in-flight on the queue
	 */
	public DeviceQueue(int size) {

		windowSize = size;
		// The arrays are indexed by Priority.value(). Loops walk EnumSet.range(HIGH, LOW), in
		// declaration order.
		priorityQueues = new LinkedList[Priority.values().length];
		inFlightByPriority = new HashMap[Priority.values().length];

		for (int i = 0; i < Priority.values().length; i++) {
			priorityQueues[i] = new LinkedList();
			inFlightByPriority[i] = new HashMap();
		}

		// Refreshed on every matched acknowledgement.
		setStartTime(System.currentTimeMillis());
	}

	/**
	 * Clears the in-flight requests of every priority, so that they no longer
	 * limit the next batch.
	 */
	public synchronized void flushPending() {
		// Queued packets are untouched. Acknowledgements for the cleared ids later count as
		// unknown.
		for (Priority p : EnumSet.range(Priority.HIGH, Priority.LOW)) {
			inFlightByPriority[p.value()].clear();
		}
	}

	/**
	 * Removes the Message from the inFlightRequests if the Messages matches the
	 * ID that the Acknowledgement was received for
	 */
	public synchronized void acknowledge(int messageId) {
		boolean foundMessage = false;
		for (Priority p : EnumSet.range(Priority.HIGH, Priority.LOW)) {

			// The packet's priority is not known from its id, so every priority is checked.
			ImPacket ipkt = (ImPacket) inFlightByPriority[p.value()]
			    .remove(new Integer(messageId));

			if (ipkt != null) {
				if (ipkt.getContentType() != null) {
					ipkt.getContentType().onAcknowledged(ipkt);
				}
				foundMessage = true;
				setStartTime(System.currentTimeMillis());
			}
		}

		// Unknown acknowledgements are expected without a window, because nothing is tracked then.
		if (foundMessage == false && windowSize > 0) {
			Logger2.log(Logger2.getResource("RECEIVED_ACK") + " " + messageId);
		}
	}

	/**
	 * Adds the ImPacket to the queue of its priority, appending it to the last
	 * queued packet when both together stay below half the packet size.
	 */
	public synchronized void add(ImPacket packet) {
		if (packet != null) {
			LinkedList queue = priorityQueues[packet.priority.value()];
			if (queue.size() > 0) {
				ImPacket last = (ImPacket) queue.getLast();
				// For example, with packetSize 1000, a 300-byte last packet and a 150-byte new one
				// are merged because 450 < 500. 300 + 250 would be queued separately. A merged
				// packet does not add to size().
				if ((last.getBufferLength() + packet.getBufferLength()) < IMLayerSettings.packetSize / 2) {
					last.appendPacket(packet);
				} else {
					queue.addLast(packet);
				}
			} else {
				queue.addLast(packet);
			}
		}
	}

	/**
	 * Returns the next batch from the queue. Checks priority queues
	 * 
	 * @return ImPacket[] next batch from queue. Will return null if nothing is
	 *         available
	 */
	public synchronized ImPacket[] nextBatch() {

		// Each priority has its own window, so a full HIGH window does not stop LOW packets.
		for (Priority p : EnumSet.range(Priority.HIGH, Priority.LOW)) {

			ImPacket[] packet = takeBatch(inFlightByPriority[p.value()],
			    priorityQueues[p.value()]);
			if (packet != null && packet.length > 0) {
				return packet;
			}
		}

		return null;
	}

	/**
	 * Returns an array of ImPackets that are to be send to the queue next from
	 * the information given.
	 * 
	 * @param inFlightRequests
	 *          HashMap of Messages currently in-flight
	 * @param messages
	 *          LinkedList of remaining Messages
	 * @return ImPacket[] returns the next batch from the information given.
	 */
	private ImPacket[] takeBatch(HashMap inFlightRequests, LinkedList messages) {

		// flow control is disabled. Don't use an in-flight request table
		if (windowSize <= 0) {
			// nothing queued at this priority; let the next one be checked
			if (messages.size() == 0) {
				// Without a window, one packet is taken per call and nothing is recorded as in
				// flight.
				return null;
			}
			ImPacket resultBatch = (ImPacket) messages.removeFirst();
			return new ImPacket[] { resultBatch };
		}

		// flow control is enabled
		int batchLimit = windowSize - inFlightRequests.size();
		ImPacket resultBatch[] = null;

		if (messages.size() < batchLimit) {
			batchLimit = messages.size();
		}

		if (batchLimit <= 0) {
			return null;
		}

		resultBatch = new ImPacket[batchLimit];

		for (int i = 0; i < resultBatch.length; i++) {
			ImPacket next = (ImPacket) messages.removeFirst();
			resultBatch[i] = next;

			// The in-flight entry is a DeviceRequest built from the packet's id, device, content
			// and user, not the packet itself.
			DeviceRequest req = new DeviceRequest();
			req.setDeviceIdentificationString(next.getDeviceIdentificationString());
			req.setId(next.getId());
			req.setContent(next.getContentType(), next.getContentValue());
			req.setUserId(next.getUserId());

			inFlightRequests.put(next.getId(), req);
		}

		return resultBatch;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getWindowSize() {
		return windowSize;
	}

	/**
	 * Returns every in-flight entry, HIGH first, and leaves all in-flight sets empty.
	 */
	public synchronized Object[] takePending() {

		int size = 0;
		for (Priority p : EnumSet.range(Priority.HIGH, Priority.LOW)) {

			size = size + inFlightByPriority[p.value()].size();
		}
		int pos = 0;

		Object[] result = new Object[size];

		for (Priority p : EnumSet.range(Priority.HIGH, Priority.LOW)) {
			HashMap inFlight = inFlightByPriority[p.value()];
			if (!inFlight.isEmpty()) {
				for (Iterator iter = inFlight.entrySet().iterator(); iter.hasNext();) {
					Map.Entry entry = (Map.Entry) iter.next();
					result[pos++] = entry.getValue();
				}
				inFlight.clear();
			}
		}

		return result;
	}

	/**
	 * Removes all the packets from this Queue, queued and in-flight.
	 */
	public synchronized void removeAll() {
		for (Priority p : EnumSet.range(Priority.HIGH, Priority.LOW)) {
			priorityQueues[p.value()].clear();
			inFlightByPriority[p.value()].clear();
		}
	}

	/**
	 * Sets the start time of the Queue.
	 * 
	 * @param startTime
	 *          long value for start time.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Gets the size of the queue, queued and in-flight.
	 * 
	 * @return int size.
	 */
	public synchronized int size() {
		// Counts both queued and in-flight entries, which is what MessageQueueManager compares to
		// its cap.
		int size = 0;
		for (Priority p : EnumSet.range(Priority.HIGH, Priority.LOW)) {
			size += inFlightByPriority[p.value()].size();
			size += priorityQueues[p.value()].size();
		}
		return size;
	}

	/**
	 * Returns the number of packets waiting to be sent.
	 * 
	 * @return int number of queued packets.
	 */

	public synchronized int pendingCount() {
		// Counts queued packets only; in-flight ones are excluded.
		int size = 0;
		for (Priority p : EnumSet.range(Priority.HIGH, Priority.LOW)) {
			size += priorityQueues[p.value()].size();
		}
		return size;
	}

	/**
	 * Gets whether or not the queue is marked for removal.
	 * 
	 * @return boolean true if the queue is marked for removal.
	 */
	public boolean isRemove() {
		return pendingRemoval;
	}

	/**
	 * Sets the queue to be removed.
	 * 
	 * @param r
	 *          boolean value to set removal.
	 */
	public void setPendingRemoval(boolean r) {
		pendingRemoval = r;
	}

	/**
	 * Remove all packets from a group.
	 * 
	 * @param groupId
	 *          DeviceQueue group id of packets to be removed.
	 */
	public synchronized void removeGroup(String groupId) {

		for (Priority p : EnumSet.range(Priority.HIGH, Priority.LOW)) {
			LinkedList queue = priorityQueues[p.value()];
			int i = 0;
			while (i < queue.size()) {
				ImPacket pkt = (ImPacket) queue.get(i);

				// groupId must not be null. It is matched against each queued packet's user id,
				// and in-flight packets are not touched.
				if (groupId.equals(pkt.getUserId())) {
					queue.remove(i);
				} else {
					++i;
				}
			}
		}
	}
}
