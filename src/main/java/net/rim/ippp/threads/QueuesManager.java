/*
 * Periodically scans the shared dispatcher's packet windows. For each device whose window has been
 * idle for at least the timeout, it drains the in-flight packets, passes each DevicePacket to the
 * shared PacketSender and removes the window. It needs the dispatcher and listener set in
 * YahooSharedData before run(), and logs cancelled packets and removed queues when a session is
 * active.
 */
package net.rim.ippp.threads;

import java.util.HashMap;
import java.util.Iterator;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.logging4.LogKeys;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.packet.DevicePacket;
import net.rim.ippp.queue.PacketWindow;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class QueuesManager extends Thread {
	private long timeout;
	private long pollSeconds;
	private PaneLogAttribute logAttribute;

	public QueuesManager() {
		super((new LoggingThreadGroup("QueuesManagerGroup")),
				"QueuesManager");
		this.readConfig();
	}

	public QueuesManager(ThreadGroup group, String name) {
		super(group, name);
		this.readConfig();
	}

	private void readConfig() {
		this.timeout = YahooSharedData.oneDayMillis;
		this.logAttribute = new PaneLogAttribute();
	}

	private void logEvent(String logKey) {
		this.logAttribute.append(LogKeys.eventKey, LogKeys.removedQueue);
		this.logAttribute.append(LogKeys.devicePin, logKey);
		ProxyLog.log(4, this.logAttribute);
		this.logAttribute.reset();
	}

	public void run() {
		ProxyLog.log(4, Thread.currentThread().getName(),
				LogKeys.startedKey);
		// pollSeconds is timeout divided by 1000 with a floor of 50, and is then passed to
		// Thread.sleep as milliseconds. A timeout of 30000 gives 30, raised to 50, so a 50 ms
		// pause; 120000 gives a 120 ms pause.
		this.pollSeconds = this.timeout / (long) 1000;
		if (this.pollSeconds < (long) 50) {
			this.pollSeconds = (long) 50;
		}
		HashMap queues = YahooSharedData.getDispatcher().getQueues();
		while (!YahooSharedData.isRunning()) {
			try {
				// The whole scan, including every send, holds the map lock, so other code that
				// synchronizes on the map waits until the pass ends.
				synchronized (queues) {
					Iterator iterator = queues.keySet().iterator();
					while (iterator.hasNext()) {
						Object key = iterator.next();
						PacketWindow value = (PacketWindow) queues.get(key);
						if (value != null) {
							if (System.currentTimeMillis() - value.getLastActivity() >= this.timeout) {
								Object[] window = value.drainInFlight();
								// Removal goes through the iterator, which lets the keySet scan
								// continue without a ConcurrentModificationException.
								iterator.remove();
								if (window != null && window.length > 0) {
									PacketSender sender = YahooSharedData
											.getListener();
									for (int i = 0; i < window.length; i++) {
										if (!(window[i] instanceof DevicePacket)) {
											continue;
										}
										DevicePacket packet = (DevicePacket) window[i];
										sender.send(packet);
										if (YahooSharedData
												.isSessionActive()) {
											this.logAttribute
													.append(LogKeys.eventKey,
															LogKeys.cancelledPacket);
											// The cast requires String keys; any other key type
											// throws here, and the outer Throwable handler then
											// ends the whole pass and skips the sleep.
											this.logAttribute
													.append(LogKeys.devicePin,
															(String) key);
											this.logAttribute
													.append(LogKeys.tag,
															packet.getNumber());
											ProxyLog.log(
													4,
													this.logAttribute);
											this.logAttribute.reset();
										}
									}
								}
								if (YahooSharedData.isSessionActive()) {
									this.logEvent((String) key);
								}
							}
						}
					}
				}
				try {
					Thread.sleep(this.pollSeconds);
				} catch (InterruptedException ex189) {
					this.interrupt();
				}
			} catch (Throwable e) {
				ProxyLog.log(1, e);
			}
		}
		ProxyLog.log(4, Thread.currentThread().getName(),
				LogKeys.stoppedKey);
	}
}
