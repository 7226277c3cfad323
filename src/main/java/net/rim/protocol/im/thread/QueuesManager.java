/*
 * Periodically scans the shared SendingQueueManager's per-device queue map and drops any queue
 * whose start time is at least the flow-control timeout in the past. For each dropped queue it
 * sends every pending IMEmpty through the shared DatagramPacketSender, then logs the removal when
 * logging is on. The scan holds the map's lock, so code that also synchronizes on the map cannot
 * change it mid-iteration.
 */
package net.rim.protocol.im.thread;

import java.util.HashMap;
import java.util.Iterator;

import net.rim.device.apps.internal.qm.proxy.IMEmpty;
import net.rim.protocol.im.IMSharedData;
import net.rim.protocol.im.logging.IMLogConstants;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.queue.DeviceQueue;
import net.rim.protocol.im.queue.SendingQueueManager;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.threading.GeneralThreadGroup;

/**
 *  Cancels old device sending queue.
 *  Sends IMEmpty(cancel) Packets for all pending messages in old queue
 */

public class QueuesManager extends Thread
{
	private long flowcontrolTimeOut;
	private long timeToSleep;

	/*
	 * Logging related stuff
	 */
	private PaneLogAttribute paneLogAttribute;

	public QueuesManager()
	{
		super(new GeneralThreadGroup("QueuesManagerGroup"), "QueuesManager");
		initialize();
	}

	public QueuesManager(ThreadGroup parentThreadGroup, String threadName)
	{
		super(parentThreadGroup, threadName);
		initialize();
	}

	private void initialize()
	{
		flowcontrolTimeOut = IMSharedData.DEFAULT_FLOWCONTROL_TIMEOUT;
		paneLogAttribute = new PaneLogAttribute();
	}

	/*
	 * Logs QueuesManager event in old sending queue removal
	 */
	private void logRemoved(String deviceId)
	{
		paneLogAttribute.append(IMLogConstants.Attribute_EVENT, IMLogConstants.Value_RemovedQueue);
		paneLogAttribute.append(IMLogConstants.Attribute_DEVICEPIN, deviceId);
		IMLogger.log(4, paneLogAttribute);
		paneLogAttribute.reset();
	}

	/**
	 * Thread run method
	 */
	public void run()
	{

		IMLogger.logThreadStatus(4, Thread.currentThread().getName(),
				IMLogConstants.Value_Started);

		// The pause between scans is the timeout divided by 1000, with a floor of 50 ms; a 30000
		// ms timeout gives 30, which is raised to 50, while 120000 gives 120 ms.
		timeToSleep = flowcontrolTimeOut / 1000;
		if(timeToSleep < 50)
		{
			timeToSleep = 50;
		}

		SendingQueueManager sendingQueueManager = IMSharedData.getSendingQueueManager();

		// The map is fetched once before the loop, so this thread works on that same map object
		// for its whole run.
		HashMap devicesQueues = sendingQueueManager.getDevicesQueues();

		Object imePack[];
		while(IMSharedData.isLayerStopping() == false)
		{
			try
			{
				synchronized(devicesQueues)
				{
					Iterator iteratorDeviceQueue = devicesQueues.keySet().iterator();
					while(iteratorDeviceQueue.hasNext())
					{
						Object keyDeviceId = iteratorDeviceQueue.next();
						DeviceQueue q = (DeviceQueue) devicesQueues.get(keyDeviceId);
						if(q != null)
						{
							if((System.currentTimeMillis() - q.getStartTime()) >= flowcontrolTimeOut)
							{
								imePack = q.getAllPending();
								// Removing through the iterator is required while walking keySet;
								// removing from the map directly here would make the next
								// iteration throw ConcurrentModificationException.
								iteratorDeviceQueue.remove(); // drop the expired device queue
								if(imePack != null && imePack.length > 0)
								{
									DatagramPacketSender aZPS =
											IMSharedData.getDatagramPacketSender();
									for(int i = 0; i < imePack.length; i++)
									{
										// Pending entries that are not IMEmpty are not sent and
										// are dropped along with the queue.
										if(imePack[i] instanceof IMEmpty)
										{
											IMEmpty iteratorIMEmpty = (IMEmpty) imePack[i];
											aZPS.send(iteratorIMEmpty);
											if(IMSharedData.isLoggingOn())
											{
												paneLogAttribute.append(
														IMLogConstants.Attribute_EVENT,
														IMLogConstants.Value_CancelledPacket);
												paneLogAttribute.append(
														IMLogConstants.Attribute_DEVICEPIN,
														(String) keyDeviceId);
												paneLogAttribute.append(
														IMLogConstants.Attribute_TAG,
														iteratorIMEmpty.getTag());
												IMLogger.log(4,
														paneLogAttribute);
												paneLogAttribute.reset();
											}
										}
									}
								}
								if(IMSharedData.isLoggingOn())
								{
									logRemoved((String) keyDeviceId);
								}
							}
						}
					}
				}
				try
				{
					// The sleep runs outside the synchronized block, so the map lock is released
					// between scans.
					Thread.sleep(timeToSleep);
				}
				catch(InterruptedException ie)
				{
					// Restores the interrupt flag; the loop still ends only when the layer reports
					// stopping.
					interrupt();
				}
			}
			catch(Throwable t)
			{
				// A failure during a scan, such as a send error, is logged, and the next pass
				// starts at once because the sleep is skipped.
				IMLogger.logStackTraceOfThrowable(1, t);
			}
		}
		IMLogger.logThreadStatus(4, Thread.currentThread().getName(),
				IMLogConstants.Value_Stopped);
	}
}
