/*
 * Runs as a background thread that repeatedly scans the status handler's map of SendWindows and
 * removes any destination queue that has been idle for at least timeoutMillis. The timeout is read
 * once at construction. For each expired window, the thread drains its in-flight entries, removes
 * the map entry, sends each drained GmeMessage through the registry's sender and, if logging is
 * on, records the removal.
 */
package net.rim.ippp.core.base.services.srph.threads;

import java.util.HashMap;
import java.util.Iterator;

import net.rim.ippp.gme.message.GmeMessage;
import net.rim.ippp.server.core.protocols.srp.packet.Packet;
import net.rim.ippp.core.base.services.srph.ConnectionRegistry;
import net.rim.ippp.server.core.protocols.srph.flowcontrol.SendWindow;
import net.rim.ippp.server.core.protocols.srph.logging.LogHelper;
import net.rim.ippp.server.core.protocols.srph.logging.LogTags;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Manages SRPH queue expirations
 */
public class QueueExpiryMonitor extends Thread {

	private long timeoutMillis;     //in milliseconds to delete queue
	private long sleepMillis;       //in milliseconds to poll queues
	private PaneLogAttribute logAttribute;

	public QueueExpiryMonitor() {
		super(new LoggingThreadGroup("QueuesManagerGroup"), "SRPHQueuesManager");
		loadTimeouts();
	}
	
	public QueueExpiryMonitor(ThreadGroup group, String name) {
		super(group, name);
		loadTimeouts();
	}

	private void loadTimeouts() {
		try {
			//default to 10 minute timeout, 6 second poll of queues
			timeoutMillis = Long.parseLong(ConnectionRegistry.getConfig().getProperty("SMP.queue.flowcontrol.timeout", "600000"));
			long min = Long.parseLong(ConnectionRegistry.getConfig().getProperty("SMP.queue.flowcontrol.timeout.min", "60000"));
			long max = Long.parseLong(ConnectionRegistry.getConfig().getProperty("SMP.queue.flowcontrol.timeout.max", "1800000"));			
			// A configured timeout outside [min, max] falls back to 600000 ms. For example, 30000
			// with the default min of 60000 is rejected, while 60000 itself is kept.
			if((timeoutMillis < min) || timeoutMillis > max) {
				timeoutMillis = 600000;
			}
		} catch (Throwable e) {
			timeoutMillis = 600000;
			LogHelper.logException(1, e);
		}
		//Initialize an attribute for logging events
		if(ConnectionRegistry.isLogging()) {
			logAttribute = new PaneLogAttribute();
		}
	}

	private void logEvent(String devicePin) {
		logAttribute.append(LogTags.eventKey, LogTags.removedQueueKey);
		logAttribute.append(LogTags.devicePinKey, devicePin);
		
		LogHelper.logAttribute(4, logAttribute);
		logAttribute.reset();
	}

	@Override
	public void run() {
		LogHelper.logWithTag(4, Thread.currentThread().getName(), LogTags.startedKey);

		//Sleep for 1% of the total, but at least 50 milliseconds
		sleepMillis = timeoutMillis / 100;
		// With the default 600000 ms timeout the thread polls every 6000 ms. The 50 ms floor only
		// applies to timeouts below 5000 ms, which requires a lowered min.
		if(sleepMillis < 50) {
			sleepMillis = 50;
		}

		HashMap queues = ConnectionRegistry.getStatusHandler().getQueues();

		while (!ConnectionRegistry.isStopping()) {
			try {
				// Holding the map's monitor keeps out any writer that locks the same map. Removing
				// entries through the iterator avoids a ConcurrentModificationException during the
				// scan.
				synchronized(queues) {
					for(Iterator i = queues.keySet().iterator(); i.hasNext();) { //loop over all queues
						Object devicePin = i.next();

						SendWindow window = (SendWindow) queues.get(devicePin);
						if(window != null) {
							long timeout = System.currentTimeMillis() - window.getLastActivity();
							if(timeout >= timeoutMillis) { //If queue is expired
								// The window is drained before its entry is removed. After removal
								// the window is no longer reachable from the map, and its
								// in-flight acks are collected here to be sent.
								Object[] inFlight = window.drainInFlight();

								i.remove(); //Remove the entry
								
								if(inFlight != null && inFlight.length > 0) { //If pending packets
									OutboundDispatcher sender = ConnectionRegistry.getSender();
									for(int j=0; j < inFlight.length; j++) {
										if(inFlight[j] instanceof GmeMessage) { //Cancel packet
											sender.send((GmeMessage) inFlight[j]);
										}
									}
								}
								
								//Log that queue was removed
								if(ConnectionRegistry.isLogging()) {
									logEvent((String) devicePin);
								}
							}
						}
					}
				}

				try {
					Thread.sleep(sleepMillis);
				} catch (InterruptedException e) {
					interrupt();
				}
			} catch (Throwable e) {
				// A failure anywhere in a pass, including a send, ends that pass early and is
				// logged at level 1. The sleep is skipped in that case, so the next pass starts at
				// once.
				LogHelper.logException(1, e);
			}
		} // while(!isStopping)
		
		LogHelper.logWithTag(4, Thread.currentThread().getName(), LogTags.stoppedKey);
	}

}
