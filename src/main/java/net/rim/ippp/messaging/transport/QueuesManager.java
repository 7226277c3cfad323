package net.rim.ippp.messaging.transport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.core.base.gme.messaging.transport.logging.Logger2;
import net.rim.ippp.core.base.gme.messaging.transport.message.Message2;
import net.rim.ippp.threading.LoggingThreadGroup;
import net.rim.protocol.gme.implementation.GmeProtocol;

/**
 * Keeps one packet queue per destination and resends timed out packets.
 */
public class QueuesManager implements Runnable
{
	/**
	 * Messages ready for transmission, filled by offer and emptied first-in first-out by take.
	 */
	private ArrayList pendingMessages;
	private HashMap queuesByDestination;
	/**
	 * Maps the transaction id to "destination:contentId" so that acknowledge can find the
	 * destination's queue.
	 */
	private Hashtable destinationByTransaction;
	private int windowSize;
	
	/**
	 * Maximum number of entries in a destination queue before new messages are dropped.
	 */
	private static int maxQueueSize = 300;
	
	/**
	 * Size of timeout.
	 */
	private int timeoutMillis;
	
	/**
	 * Creates a new QueuesManager object.
	 * @param threadgroup the thread group
	 */
	public QueuesManager(ThreadGroup threadgroup)
	{
		RimPublicProperties properties = RimPublicProperties.getInstance();
		windowSize = properties.getIntProperty("GME.queue.flowcontrol.window.size", 5);
		timeoutMillis = properties.getIntProperty("GME.queue.flowcontrol.timeout", 10 * 60 * 1000);
		int minTimeout = properties.getIntProperty("GME.queue.flowcontrol.timeout.min", 60 * 1000);
		int maxTimeout = properties.getIntProperty("GME.queue.flowcontrol.timeout.max", 30 * 60 * 1000);
		// A timeout outside [min, max] falls back to 10 minutes, not to the nearer bound. For
		// example, 30000 with min 60000 becomes 600000.
		if (timeoutMillis < minTimeout || timeoutMillis > maxTimeout)
		{
			timeoutMillis = 10 * 60 * 1000;
		}
		queuesByDestination = new HashMap();
		destinationByTransaction = new Hashtable();
		pendingMessages = new ArrayList();
		(new Thread(new LoggingThreadGroup(threadgroup, "QueuesManagerGroup"), this, "GME::QueuesManager")).start();
	}
	
	/**
	 * Submits a message to the queue for processing.
	 * @param message the message
	 */
	public void submit(Message2 message)
	{
		PacketQueue queue = null;
		if (message != null)
		{
			String destination = new String(message.getDestination());
			if (destination != null)
			{
				synchronized (queuesByDestination)
				{
					if (!queuesByDestination.containsKey(destination))
					{
						queue = new PacketQueue(windowSize);
						queuesByDestination.put(destination, queue);
					} else
					{
						queue = (PacketQueue) queuesByDestination.get(destination);
					}
				}
			}
			if (queue != null)
			{
				// At 300 pending plus queued entries the message is dropped without notice.
				// releaseBatch still runs, so free window slots keep draining.
				if (queue.size() < maxQueueSize)
				{
					queue.enqueue(message);
				}
				// Messages leave a queue only through releaseBatch, here and on acknowledge.
				releaseBatch(queue, destination);
			}
		}
	}
	
	private void releaseBatch(PacketQueue queue, String destination)
	{
		Message2[] messages = queue.dequeueBatch();
		if (messages != null)
		{
			for (int i = 0; i < messages.length; i++)
			{
				if (messages[i] != null)
				{
					// acknowledge splits this value at the first ':', so the destination part must
					// contain no ':'.
					destinationByTransaction.put(new Integer(messages[i].getTransactionId()), destination + ':' + new String(messages[i].getContentId()));
					offer(messages[i]);
				}
			}
		}
	}
	
	/**
	 * Offers a message to the queue for processing.
	 * @param message the message
	 */
	public void offer(Message2 message)
	{
		// notify requires holding this object's monitor.
		synchronized (this)
		{
			pendingMessages.add(message);
			notify();
		}
	}
	
	/**
	 * Acknowledgement.
	 * @param transactionId transaction id
	 */
	public void acknowledge(int transactionId)
	{
		Integer key = new Integer(transactionId);
		if (destinationByTransaction.containsKey(key))
		{
			// Removing the mapping first means a repeated ACK for the same id finds nothing and
			// releases no second batch.
			String entry = (String) destinationByTransaction.remove(key);
			if (entry != null)
			{
				// entry has the form destination:contentId
				int separator = entry.indexOf(':');
				String destination = entry.substring(0, separator);
				entry.substring(separator + 1);
				PacketQueue queue = null;
				synchronized (queuesByDestination)
				{
					queue = (PacketQueue) queuesByDestination.get(destination);
				}
				if (queue != null)
				{
					queue.acknowledge(transactionId);
					releaseBatch(queue, destination);
				}
			}
		}
	}
	
	/**
	 * Gets the number of pending messages.
	 * @return pending messages
	 */
	public int getPendingCount()
	{
		return pendingMessages.size();
	}
	
	/**
	 * Enables the caller to take the oldest (i.e. first) message added to the
	 * queue.
	 * 
	 * FIFO.
	 * 
	 * @return the message to be transmitted
	 */
	public Message2 take()
	{
		// On an empty list, remove(0) throws IndexOutOfBoundsException.
		return (Message2) pendingMessages.remove(0);
	}
	
	public void run()
	{
		// The sweep interval is 1% of the timeout, but at least 5 seconds. 600000 ms gives 6000
		// ms; 60000 ms gives 600, which is raised to 5000.
		int interval = timeoutMillis / 100;
		if (interval < 5 * 1000)
		{
			interval = 5 * 1000;
		}
		// The sweep keeps running only while GmeProtocol.isRunning() returns false.
		while (!GmeProtocol.isRunning())
		{
			try
			{
				Thread.sleep(interval);
			} catch (InterruptedException interruptedexception)
			{
			}
			long now = System.currentTimeMillis();
			synchronized (queuesByDestination)
			{
				for (Iterator iterator = queuesByDestination.keySet().iterator(); iterator.hasNext();)
				{
					Object key = iterator.next();
					PacketQueue packetqueue = (PacketQueue) queuesByDestination.get(key);
					if (packetqueue == null)
					{
						continue;
					}
					// An idle queue is removed from the map, and its pending acks are re-offered.
					// Messages still waiting in it are not re-offered. The next submit for that
					// destination creates a fresh queue.
					if (now - packetqueue.getLastActivity() >= timeoutMillis)
					{
						Object timedOut[] = packetqueue.drainPending();
						iterator.remove();
						if (timedOut != null)
						{
							for (int j = 0; j < timedOut.length; j++)
							{
								Logger2.logWarning("Packet timed out:", Integer.toString(((Message2) timedOut[j]).getTransactionId()));
								offer((Message2) timedOut[j]);
							}
						}
					}
				}
			}
		}
	}
}
