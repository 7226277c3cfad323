package net.rim.protocol.im.queue;

import java.io.IOException;
import java.util.HashMap;

import net.rim.device.apps.internal.qm.proxy.IMPacket;
import net.rim.protocol.im.IMSharedData;
import net.rim.protocol.im.logging.IMLogConstants;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.thread.DatagramPacketSender;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This class contains the queues for sending with flow control.
 * <b>Busy flow control mechanism</b>
 * A DeviceQueue has a window size. If the window size > 0 we retrieve packets from
 * the deviceQueue if the pending packets to the device that didn't receive an ACK
 * don't exceed the window size.
 * Example: window size = 2
 * Packets coming P1, P2, P3, P4, P5, P6
 * The table follows the mechanism showing the pending packets and the queue with the
 * packets sent to DatagramPacketSender.
 * {P..} = pending packets
 * {P}   = queue
 * <b>P1</b> {P1} {P}
 * <b>P2</b> {P1, P2} {P}
 * P3 {P1, P2}{P3}
 * P4 {P1,P2} {P3, P4}
 * <b>ACK for P1 received</b> {P2, P3} {P}
 * P5 {P2, P3} {P5}
 * P6 {P2, P3} {P5, P6}
 * <b>ACK for P2 received</b> {P3, P5} {P6}
 * <b>ACK for P3 received</b> {P5, P6} {}
 * - P5, P6 will be sent just after ACKs for other packets are received
 */
public class SendingQueueManager
{
	private HashMap mappingPacketIDToDevice;

	private HashMap devicesQueues;

	private int windowSize;

	/**
	 * used to send the datagram packets over the wire
	 */
	private DatagramPacketSender datagramPacketSender;

	/**
	 * This caps pending plus queued packets per device. Once a queue holds 300, further packets
	 * are dropped and logged.
	 */
	private static int maxOutStandingPackets = 300;

	/**
	 * Create a new instance of SendingQueueManager
	 */
	public SendingQueueManager()
	{
		initialize();
	}

	public void ack(int packetId)
	{
		Integer packetIDKey = new Integer(packetId);
		if (mappingPacketIDToDevice.containsKey(packetIDKey))
		{
			// The mapping is removed first, so a repeated ack for the same id is ignored. Ids with
			// no mapping never reach a device queue.
			Object o = mappingPacketIDToDevice.remove(packetIDKey);
			if (o != null)
			{
				DeviceQueue devQueue = (DeviceQueue) devicesQueues.get(o);
				if (devQueue != null)
				{
					devQueue.ack(packetId);
					// The ack freed a window slot, so waiting packets can go out now.
					sendFromDeviceQueue(devQueue);
				}
			}
		}
	}

	/** 
	 * get the Map storing all packets queued to devices, grouped by
	 * device ID key in the map. Each key maps to a <code>DeviceQueue</code>
	 * objects containing the packets for that device (if any packets exists).
	 * 
	 * @return the Map of packets destined for the devices
	 */
	public HashMap getDevicesQueues()
	{
		return devicesQueues;
	}

	/**
	 * Initialize the <code>DeviceQueue</code> mappings
	 */
	public void initialize()
	{
		// Calling this again discards every queue and mapping and rereads the window size.
		devicesQueues = new HashMap();
		mappingPacketIDToDevice = new HashMap();
		try
		{
			// This defaults to 5, and "abc" gives -1. Each queue keeps the size it was created
			// with.
			windowSize = Integer.parseInt(IMSharedData.getProperties().getProperty(
					"IPPP.queue.flowcontrol.window.size", "5"));
		}
		catch (Throwable t)
		{
			// if it's not a valid number then the flow control is disabled
			windowSize = -1;
		}

		datagramPacketSender = IMSharedData.getDatagramPacketSender();
	}

	private void logCreateQueue(String identifer)
	{
		PaneLogAttribute log = new PaneLogAttribute();
		log.append(IMLogConstants.Attribute_EVENT, IMLogConstants.Value_CreatedQueue);
		log.append(IMLogConstants.Attribute_DEVICEPIN, identifer);
		IMLogger.log(4, log);
		log = null;
	}

	private void logDropped(IMPacket packet)
	{
		PaneLogAttribute log = new PaneLogAttribute();
		log.append(IMLogConstants.Attribute_EVENT, IMLogConstants.Value_Dropped);
		packet.appendLogAttributes(log);
		IMLogger.log(4, log);
		log = null;
	}

	private void logRemoveQueue(String identifier)
	{
		PaneLogAttribute log = new PaneLogAttribute();
		log.append(IMLogConstants.Attribute_EVENT, IMLogConstants.Value_RemovedSendQueue);
		log.append(IMLogConstants.Attribute_DEVICEPIN, identifier);
		// This is the number of device queues, not packets. The emptied queue stays in the map, so
		// a later send for the identifier reuses it.
		log.append(IMLogConstants.Attribute_QUEUESIZE, devicesQueues.size());
		IMLogger.log(4, log);
		log = null;
	}

	public void removeQueue(String identifier)
	{
		if (identifier != null)
		{
			DeviceQueue deviceQueue = (DeviceQueue) devicesQueues.get(identifier);
			if (deviceQueue != null)
			{
				deviceQueue.removeAll();
				if (IMSharedData.isLoggingOn())
				{
					logRemoveQueue(identifier);
				}
			}
		}
	}

	/**
	 * Queue the packet for its device and send what the flow control allows.
	 */
	public void send(IMPacket packet)
	{
		DeviceQueue deviceQueue = null;
		long startTime = 0;
		// A null packet is ignored.
		if (packet != null)
		{
			String deviceIdentifier = packet.getDeviceIdentificationString();
			// The queue is created and the cap checked under one lock, so concurrent first sends
			// for a device share one queue.
			synchronized (devicesQueues)
			{
				if (!devicesQueues.containsKey(deviceIdentifier))
				{
					if (IMSharedData.isLoggingOn())
					{
						logCreateQueue(deviceIdentifier);
					}
					deviceQueue = new DeviceQueue(windowSize);
					devicesQueues.put(deviceIdentifier, deviceQueue);
				}
				else
				{
					deviceQueue = (DeviceQueue) devicesQueues.get(deviceIdentifier);
				}
				if (deviceQueue != null)
				{
					if (deviceQueue.size() < maxOutStandingPackets)
					{
						deviceQueue.add(packet);
					}
					else
					{
						// Drops are logged whatever isLoggingOn says. IMLogger still applies its
						// own switch.
						logDropped(packet);
					}
				}
			}
			if (deviceQueue != null)
			{
				// This runs after the devicesQueues lock is released, so sends for other devices
				// are not held up by the network write.
				sendFromDeviceQueue(deviceQueue);
			}
		}
	}

	/**
	 * Send the device queue packets
	 * @param deviceQueue the DeviceQueue containing the packets
	 */
	private void sendFromDeviceQueue(DeviceQueue deviceQueue)
	{
		{
			// get packets from queue
			IMPacket[] packets = deviceQueue.get();
			if (packets != null)
			{
				for (int i = 0; i < packets.length; i++)
				{
					// Slots left null by get() are skipped.
					if (packets[i] != null)
					{
						// registered before the send, so that its ack finds the device queue
						mappingPacketIDToDevice.put(new Integer(packets[i].getId()), packets[i].getDeviceIdentificationString());
						// A failed send is logged, and the rest of the batch is still sent.
						try
						{
							datagramPacketSender.send(packets[i]);
						}
						catch (IOException e)
						{
							IMLogger.logStackTraceOfThrowable(4, e);
						}
					}
				}
			}
		}
	}
}
