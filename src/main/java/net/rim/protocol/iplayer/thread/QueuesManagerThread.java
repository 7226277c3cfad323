package net.rim.protocol.iplayer.thread;

import java.io.IOException;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.queue.ReceivingQueueManager;
import net.rim.protocol.iplayer.queue.SendingQueueManager;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.shared.service.log.LogService;

/**
 * Periodically checks the queues for timeouts and removes the timed out queues.
 */
public class QueuesManagerThread extends Thread
{
    /** The flow control timeout in milliseconds.*/
	private long flowControlTimeout;
	/**
	 * Derived in run(): one hundredth of the flow control timeout, at least 50 ms.
	 */
	private long sleepInterval;
	
	
	public  QueuesManagerThread() {
		super(new LoggingThreadGroup("QueuesManagerGroup"), "QueuesManager");
		initialize();
	}

	
	/**
	 * QueuesManagerThread constructor
	 */
	public QueuesManagerThread(ThreadGroup tg, String name) {
		super(tg, name);
		initialize();
	}
	
	/**
	 * Initialize the queue cleanup.  This will read the configurable values from the
	 * registry.
	 */
	private void initialize() {
		try {
			String flowControlTimeoutValue = IPLayerRegistry.getProperties().getProperty("IPPP.queue.flowcontrol.timeout", "600000");
			flowControlTimeout = Long.parseLong(flowControlTimeoutValue);
		} catch (Throwable e) {
			flowControlTimeout = 600000;
			LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR,e);
		}
	}

	/**
	 * Runs the queue cleanup thread.
	 */
	public void run()
	{
		LogHelper.logThreadStatus(LogService.LEVEL_DEBUG, Thread.currentThread().getName(),ResourceKeys.startedKey);		
		// E.g. the default 600000 ms gives 6000 ms; 3000 ms would give 30, raised to 50.
		sleepInterval = flowControlTimeout/100;
		if (sleepInterval < 50) sleepInterval = 50;
		// Names follow the registry getters: getReceiveQueue returns the sending queue and
		// getQueue the receiving one.
		SendingQueueManager receiveQueue = IPLayerRegistry.getReceiveQueue();
		ReceivingQueueManager sendQueue = IPLayerRegistry.getQueue();
		
		while (IPLayerRegistry.isLayerStopping() == false) {
			try {
				receiveQueue.checkTimeouts();
				sendQueue.removeTimedOutQueues();
								
				try {
					Thread.sleep(sleepInterval);
				} catch (InterruptedException ie) {
					// Restores the interrupt flag; the loop condition checks layer shutdown alone.
					this.interrupt();
				}
			} catch (Throwable e) {
				LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
			}
		}
		LogHelper.logThreadStatus(LogService.LEVEL_DEBUG, Thread.currentThread().getName(), ResourceKeys.stoppedKey);		
	}

	
	/**
	 * Logs the removal of a send queue.
	 * 
	 * @param devicePin		the pin of the device
	 * @param userId		the user id of the device
	 */
	public static void logEvent(String devicePin, String userId) {						
		PaneLogAttribute logAttr = new PaneLogAttribute(ResourceKeys.logPrefix);
		logAttr.appendPair(ResourceKeys.eventKey, ResourceKeys.removedSendQueueKey);
		// A null or empty pin or user id is left out of the log entry.
		if (devicePin != null && devicePin.length() > 0) {
			logAttr.appendPair(ResourceKeys.devicePinKey, devicePin);
		}
		if (userId != null && userId.length() > 0) {
			logAttr.appendPair(ResourceKeys.userIdKey, userId);
		}
				
		LogHelper.log(LogService.LEVEL_DEBUG, logAttr); 
	}
	
	
	/**
	 * Sends the packets of a removed queue and logs them as cancelled.
	 * @param defaultPin	the device pin used when neither dPin nor userId is given
	 * @param dPin			the device Pin
	 * @param userId		the userId
	 * @param queue			The messages in the queue
	 * @throws IOException	If there is an error sending.
	 */
	public static void logPackets(String defaultPin, String dPin, String userId, Object[] queue) throws IOException {	

		// Null or empty input returns before the sender is fetched.
		if (queue == null || queue.length <= 0) return;
		
		PacketSender monitor = IPLayerRegistry.getMonitor();

		IPLayerPacket lp = null;
		
		for (int i = 0; i < queue.length; i++) {
			// Entries that are not packets are skipped.
			if (queue[i] instanceof IPLayerPacket) {
				lp = (IPLayerPacket) queue[i];
				
				//unregister the connection of the packet
				AbstractConnectionThread.unregisterConnection(lp.getID());
			
				// The connection is unregistered before sending. An IOException here ends the
				// loop, leaving later packets unsent and unlogged.
				monitor.sendPacket(lp);
				if (LogHelper.isLoggingEnabled(LogService.LEVEL_DEBUG)) {
					PaneLogAttribute logAttr = new PaneLogAttribute(ResourceKeys.logPrefix);
					logAttr.appendPair(ResourceKeys.eventKey, ResourceKeys.cancelledPacketKey);
					if (dPin != null && dPin.length() > 0) {
						logAttr.appendPair(ResourceKeys.devicePinKey, dPin);
					}
					if (userId != null && userId.length() > 0) {
						logAttr.appendPair(ResourceKeys.userIdKey, userId);
					}
					// The default pin is logged only when both are null; empty strings don't
					// count.
					if (dPin == null && userId == null && defaultPin != null) {
						logAttr.appendPair(ResourceKeys.devicePinKey, defaultPin);
					}
					
					logAttr.appendObject(ResourceKeys.tagKey, lp.getID());				
					LogHelper.log(LogService.LEVEL_DEBUG, logAttr);

				}
			}
		}
	}
}
