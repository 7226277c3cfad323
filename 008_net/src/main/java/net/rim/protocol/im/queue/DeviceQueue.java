package net.rim.protocol.im.queue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.rim.device.apps.internal.qm.proxy.IMEmpty;
import net.rim.device.apps.internal.qm.proxy.IMPacket;
import net.rim.protocol.im.logging.IMLogger;

/**
 * This class manages the outgoing datagram packets send to a device with flow control.
 * <b>Queue Mechanism</b>
 * The queue uses the following data structures:
 * <li>packetsQueue - contains the outstanding packets </li>
 * <li>pendingPackets - contains the packets that were sent and are no yet acked. This
 * hashmap maps the packet tag to a dummy IMEmpty packet (packet without payload) .
 * This is needed for GC purposes to avoid hanging packets with attachment</li>
 * <li>windowSize - the number of packets that we send out to a device. This window size
 * limits the pendinpackets map size .
 * 
 * <b>Adding packets</b>
 * When packets are added then they are added to the packetsQueue for the matching device.
 * 
 * <b>Removing packets</b>
 * Packets from the packetsQueue will be removed only if less than window size packets
 * are waiting for ack. When packets are removed from the queue they are added to the
 * pendingPackets queue and a dummy acked IMEmpty packet is added to the pendingpackets
 * map (key - the packet tag, value an IMEmpty packet) </li> @see get()
 * 
 * <b>Acking packets</b>
 * Asociated with the queue there is a startTime property which indicates when was the
 * last ack'ed received from the associated device. When acks are received the queue
 * removes the acked packets from the pendingPackets queue. If the queue is empty it
 * needs to get a new packet from the PacketsQueue. 
 */
public class DeviceQueue
{
	/**
	 * Zero or less turns flow control off: get() hands out one packet per call and records nothing
	 * as pending.
	 */
	private int windowSize = 0;

	private ArrayList packetsQueue;

	private HashMap pendingPackets;

	private long startTime = 0L;

	public DeviceQueue()
	{
		// The default allows one unacked packet at a time.
		this(1);
	}

	public DeviceQueue(int windowSize)
	{
		super();
		// if windowSize < = 0 then flow control is disabled
		this.windowSize = windowSize;
		packetsQueue = new ArrayList();
		pendingPackets = new HashMap();
		setStartTime(System.currentTimeMillis());
	}

	public void ack(int tag)
	{
		Integer mappingKey = new Integer(tag);
		synchronized (pendingPackets)
		{
			// An unknown or repeated tag removes nothing and leaves startTime unchanged.
			if (pendingPackets.containsKey(mappingKey))
			{
				pendingPackets.remove(mappingKey);
				// startTime moves only on a matching ack, so it measures time since the device
				// last made progress.
				setStartTime(System.currentTimeMillis());
			}
			else if (windowSize > 0) // log errors only when window size > 0
			{
				IMLogger.log(IMLogger.getResource("RECEIVED_ACK") + " " + tag);
			}
		}
	}

	/** 
	 * add IMPacket to device queue
	 */
	public void add(IMPacket packet)
	{
		// Null packets are ignored.
		if (packet != null)
		{
			synchronized (packetsQueue)
			{
				packetsQueue.add(packet);
			}
		}
	}

	/**
	 * Return an array of IMPacket waiting length window size - queue size
	 */
	public IMPacket[] get()
	{
		IMPacket[] packetsArray = null;
		if (windowSize <= 0)
		{
			Object o = null;
			synchronized (packetsQueue)
			{
				if (!packetsQueue.isEmpty())
				{
					o = packetsQueue.remove(0);
				}
			}
			if (o instanceof IMPacket)
			{
				IMPacket p = (IMPacket) o;
				packetsArray = new IMPacket[]
				{ p };
			}
		}
		else
		{
			// The locks are taken as pendingPackets, then packetsQueue. Any code that takes both
			// must use the same order.
			synchronized (pendingPackets)
			{
				// The free window is windowSize minus pending. Window 5 with 3 pending gives 2. If
				// only 1 packet is queued, it is trimmed to 1.
				int size = windowSize - pendingPackets.size();
				Object o = null;
				synchronized (packetsQueue)
				{
					if (packetsQueue.size() < size)
					{
						size = packetsQueue.size();
					}
					if (size <= 0)
					{
						// When the window is full or the queue is empty, this returns null, not an
						// empty array.
						return null;
					}
					packetsArray = new IMPacket[size];
					for (int i = 0; i < packetsArray.length; i++)
					{
						o = packetsQueue.remove(0);
						if (o instanceof IMPacket)
						{
							IMPacket p = (IMPacket) o;
							packetsArray[i] = p;
							// put the packet to be send in the pending queue
							IMEmpty emptyPacket = new IMEmpty();
							emptyPacket.setDeviceIdentificationString(p.getDeviceIdentificationString());
							// A payload-less IMEmpty is kept per tag. Two packets with the same
							// tag share one entry, so the window counts them once.
							pendingPackets.put(new Integer(p.getTag()), emptyPacket);
						}
					}
				}
			}
		}
		return packetsArray;
	}

	/**
	 * The start time of the queue.
	 * This is set when the queue is created and when an ack is received.
	 * Used to determine how long is the flow control closed.
	 */
	public long getStartTime()
	{
		return startTime;
	}

	public int getWindowSize()
	{
		return windowSize;
	}

	/**
	 * This drains the whole pending map, which reopens the full window. It returns one IMEmpty per
	 * entry, or null if nothing was pending.
	 */
	public Object[] getAllPending()
	{
		synchronized (pendingPackets)
		{
			Vector vector = null;
			Iterator it = pendingPackets.keySet().iterator();
			while (it.hasNext())
			{
				Object key = it.next();
				if (vector == null)
				{
					vector = new Vector();
				}
				IMPacket p = (IMPacket) pendingPackets.get(key);
				if (p instanceof IMEmpty)
				{
					vector.addElement(p);
					it.remove();
				}
				else if (p != null)
				{
					IMEmpty empty = new IMEmpty();
					empty.setDeviceIdentificationString(p.getDeviceIdentificationString());
					vector.addElement(empty);
					it.remove();
				}
			}
			return (vector != null) ? vector.toArray() : null;
		}
	}

	/**
	 * Clears both the queued and the pending packets.
	 * @see removeQueue in SendingQueueManager
	 */
	public void removeAll()
	{
		// Clearing pendingPackets also reopens the full window.
		packetsQueue.clear();
		pendingPackets.clear();
	}

	/**
	 * Set the start time for the flow control timeout. 
	 */
	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	/**
	 * 
	 * @return return number as pending packets and queued packets
	 */
	public int size()
	{
		// SendingQueueManager compares this total against its per-device cap.
		return pendingPackets.size() + packetsQueue.size();
	}

}
