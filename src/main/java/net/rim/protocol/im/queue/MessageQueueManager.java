package net.rim.protocol.im.queue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.im.packet.ImPacket;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.threads.PacketSender;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Manages a set of message queues to store outgoing packets for a given device
 * or group PIN. Outgoing packets are sent from these queues as soon as possible
 * unless they are moved to the pending state. Pending packets are those packets
 * that have been dispatched but have not yet been acknowledged by the device.
 * This class manages the set of queues and interfaces with the
 * {@linkplain DeviceQueue} to insert packets into the queues, forward
 * acknowledgements and set up new queues for devices as necessary.
 */
public class MessageQueueManager {

	private Map deviceByMessageId;
	private Map queues;
	private int windowSize;

	private PacketSender packetSender;

	/**
	 * A cap per device that counts queued and in-flight packets together, since DeviceQueue.size()
	 * includes both.
	 */
	private static int MAX_QUEUE_SIZE = 300;

	private boolean sendDirect;

	/**
	 * Constructor for MessageQueueManager.
	 */
	public MessageQueueManager() {
		initialize();
	}

	/**
	 * Acknowledge that the given message has been received by the device. Only
	 * then, is it OK to remove it from the pending set.
	 * 
	 * @param messageId
	 *          ID of message acknowledged from device
	 * @return void
	 */
	public void acknowledge(int messageId) {

		// The mapping is removed first, so a repeated acknowledgement for the same id does
		// nothing.
		String deviceId = (String) deviceByMessageId.remove(new Integer(messageId));
		if (deviceId != null) {
			DeviceQueue q = (DeviceQueue) queues.get(deviceId);
			if (q != null) {
				q.acknowledge(messageId);

				// An acknowledgement frees a window slot, so the next batch is sent at once.
				drainQueue(q);
			}
			// The queue is dropped only after a closed packet has been sent and nothing is queued
			// or in flight.
			if (q != null && q.isRemove() && q.size() == 0) {
				removeQueue(deviceId);
			}
		}
	}

	/**
	 * Remove a message from the set of pending messages.
	 * 
	 * @param messageId
	 *          ID of message to remove
	 * @return void
	 */
	public void removeMessage(int messageId) {
		// Only the id mapping is removed. A later acknowledgement for this id finds no device and
		// is ignored.
		deviceByMessageId.remove(new Integer(messageId));
	}

	/**
	 * Return map of queues to the caller. Each key is a device identifier and
	 * each value is the corresponding DeviceQueue for the device that is
	 * identified by the key.
	 */
	public Map getQueues() {
		return queues;
	}

	/**
	 * Initialize the queue manager by creating data structures to store
	 * information about the active queues. This implementation uses synchronized
	 * HashMaps to store the list of queues at runtime.
	 */
	public void initialize() {

		queues = Collections.synchronizedMap(new HashMap());
		deviceByMessageId = Collections.synchronizedMap(new HashMap());
		// Direct sending defaults to whether the named feature is present.
		sendDirect = RimPublicProperties.getInstance().getBooleanProperty(
		    "improxy.senddirect", Features.hasFeature("bbm"));

		try {
			// The window defaults to 5. A missing or unparsable setting gives -1, which
			// DeviceQueue treats as no flow control.
			windowSize = Integer.parseInt(IMLayerSettings.getProperties().getProperty(
			    "improxy.queue.flowcontrol.window.size", "5"));
		} catch (Throwable e) {
			// no flow control for this implementation, default to no window
			windowSize = -1;
		}

		packetSender = IMLayerSettings.getStatusListener();

	}

	/**
	 * Called to log message when a new queue is created.
	 * 
	 * @param deviceId
	 *          DeviceQueue pin number whose queue is being created
	 * @return void
	 */
	private void logNewQueue(String deviceId) {
		PaneLogAttribute logAttribute = new PaneLogAttribute();
		logAttribute.appendPair(LogTags.EVENT, LogTags.CREATED_QUEUE);
		logAttribute.appendPair(LogTags.DEVICE_PIN, deviceId);
		Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
		logAttribute = null;

	}

	/**
	 * Called to log message when a queue is full.
	 * 
	 * @param packet
	 *          ImPacket which is dropped
	 * @return void
	 */
	private void logQueueFull(ImPacket packet) {
		PaneLogAttribute logAttribute = new PaneLogAttribute();
		logAttribute.appendPair(LogTags.EVENT, LogTags.DROPPED);
		packet.appendLogAttributes(logAttribute);
		Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
		logAttribute = null;
	}

	/**
	 * Called to log message when a queue is removed.
	 * 
	 * @param deviceId
	 *          DeviceQueue pin number whose queue is being removed
	 * @return void
	 */
	private void logQueueRemoved(String deviceId) {
		PaneLogAttribute logAttribute = new PaneLogAttribute();
		logAttribute.appendPair(LogTags.EVENT, LogTags.REMOVED_SEND_QUEUE);
		logAttribute.appendPair(LogTags.DEVICE_PIN, deviceId);
		logAttribute.appendInt(LogTags.QUEUE_SIZE, queues.size());
		Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
		logAttribute = null;
	}

	/**
	 * Delete a DeviceQueue managed by this class.
	 * 
	 * @param deviceId
	 *          DeviceQueue pin number to whose queue is being removed
	 * @return void
	 */
	public void removeQueue(String deviceId) {
		if (deviceId == null) {
			return;
		}
		DeviceQueue q = (DeviceQueue) queues.get(deviceId);
		if (q == null) {
			return;
		}

		// Packets are cleared before unmapping, so a caller still holding the queue sees it empty.
		q.removeAll();
		queues.remove(deviceId);
		if (IMLayerSettings.isLogging()) {
			logQueueRemoved(deviceId);
		}
	}

	/**
	 * Add a packet to one of the outgoing queues. If no outgoing queue exists for
	 * the ImPacket recipient, create a new DeviceQueue.
	 * 
	 * @param packet
	 *          packet to be sent
	 * @return void
	 */
	public void enqueue(ImPacket packet) {
		// Direct mode bypasses the queues, window and cap. A failed send is logged and the packet
		// is lost.
		if (sendDirect) {
			try {
				packetSender.send(packet);
			} catch (IOException e) {
				Logger2.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
			}
			return;
		}

		DeviceQueue q = null;
		if (packet == null) {
			return;
		}

		String deviceId = packet.getDeviceIdentificationString();
		// The lock is the synchronized map's own mutex, so the check and put happen as one step
		// relative to the map's other calls.
		synchronized (queues) {
			if (!queues.containsKey(deviceId)) {
				if (IMLayerSettings.isLogging()) {
					logNewQueue(deviceId);
				}

				q = new DeviceQueue(windowSize);
				queues.put(deviceId, q);
			} else {
				q = (DeviceQueue) queues.get(deviceId);
			}
			// Once the cap is reached, for example 300 queued plus in flight, the new packet is
			// dropped and logged rather than queued.
			if (q.size() < MAX_QUEUE_SIZE) {
				q.add(packet);
			} else {
				logQueueFull(packet);
			}
		}

		// Draining happens outside the map lock; DeviceQueue synchronizes itself.
		drainQueue(q);
	}

	/**
	 * Sends the queued packets of every queue, clearing the pending state after
	 * each pass so that packets keep flowing from queues whose earlier packets
	 * were not acknowledged.
	 * 
	 * @return void
	 */
	public void flush() {

		List snapshot;
		synchronized (getQueues()) {
			snapshot = new ArrayList(getQueues().values());
		}
		for (Iterator iter = snapshot.iterator(); iter.hasNext();) {
			DeviceQueue deviceQueue = (DeviceQueue) iter.next();

			// Each pass sends what the window allows and then forgets the in-flight packets, so
			// unacknowledged packets no longer hold back the rest. Queues marked for removal are
			// skipped.
			while (deviceQueue.pendingCount() > 0 && !deviceQueue.isRemove()) {
				drainQueue(deviceQueue);
				deviceQueue.flushPending();
			}
		}
	}

	/**
	 * Drain queue by send requests and adding items to pending set. This method
	 * acts as the interface between the internal queue management system and
	 * external send functionality. Here, items are dequeued from the
	 * implementation specific internal queue and sent using the PacketSender.
	 * The window size is the maximum number of pending packets that may be kept
	 * in flight at any given time.
	 */
	private void drainQueue(DeviceQueue deviceQueue) {

		{

			// Null means there is nothing queued, or every priority's window is full.
			ImPacket nextBatch[] = deviceQueue.nextBatch();
			if (nextBatch == null) {
				return;
			}

			for (int i = 0; i < nextBatch.length; i++) {

				if (nextBatch[i] == null) {
					continue;
				}

				// The id is recorded before sending, so an acknowledgement that arrives during the
				// send can still be matched.
				deviceByMessageId.put(nextBatch[i].getId(),
				    nextBatch[i].getDeviceIdentificationString());
				try {
					packetSender.send(nextBatch[i]);
				} catch (IOException e) {
					Logger2.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
					continue;
				}

				// A closed packet marks the queue for removal. The queue is removed on the
				// acknowledgement that leaves it empty.
				if (nextBatch[i].isClosed()) {
					deviceQueue.setPendingRemoval(true);
				}
			}
		}
	}

	/**
	 * Gets the current size of a queue.
	 * 
	 * @param deviceId
	 *          ImPacket pin number of queue of interest
	 * @return int size of Queue, or -1 if there is no queue
	 */
	public int getQueueSize(String deviceId) {
		DeviceQueue q = (DeviceQueue) queues.get(deviceId);
		if (q != null) {
			return q.size();
		} else {
			// -1 distinguishes a device with no queue from one with an empty queue.
			return -1;
		}
	}

	/**
	 * Remove all packets from a given device pin whose groupId matches supplied
	 * groupId.
	 * 
	 * @param deviceId
	 *          DeviceQueue pin number whose packets are to be removed.
	 * @param groupId
	 *          DeviceQueue group id of packets to be removed.
	 */
	public void removeGroup(String deviceId, String groupId) {
		// Only queued packets are removed. In-flight ones stay until they are acknowledged or
		// flushed.
		DeviceQueue q = (DeviceQueue) queues.get(deviceId);
		if (q != null) {
			q.removeGroup(groupId);
		}
	}
}
