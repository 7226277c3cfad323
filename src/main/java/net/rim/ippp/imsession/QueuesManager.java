/*
 * Expires idle per-device flow-control queues. Once a minute, while it holds the lock on the queue
 * manager's map, it compares each device queue's last activity with ImProxy.queueTimeout. An
 * expired queue is drained of its in-flight packets, and each DataBufferCodec among them is
 * dropped from acknowledgement tracking and sent through PacketSender. The queue is then removed
 * from the map and, when logging is on, the timeout is logged.
 */
package net.rim.ippp.imsession;

import java.util.HashMap;
import java.util.Iterator;

import net.rim.ippp.app.server.im.core.ImProxy;
import net.rim.ippp.proxy.logging.LogAttributeKeys;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.proxy.queue.DeviceQueueManager;
import net.rim.ippp.proxy.queue.FlowControlQueue;
import net.rim.ippp.messaging.protocol.DataBufferCodec;
import net.rim.ippp.threading.LoggingThreadGroup;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class QueuesManager extends Thread {
	private PaneLogAttribute paneLog;
	
	private long maxAge;      // maximum age threshold for the queue
	private long sleepInterval;  // sleep interval between scans (in milliseconds)
	
	public QueuesManager() {
		super(new LoggingThreadGroup("QueuesManagerGroup"), "QueuesManager");
		initialize();
	}
	
	public QueuesManager(ThreadGroup threadGroup, String id) {
		super(threadGroup, id);
		initialize();
	}
	
	private void initialize() {
		// Read once here, so later changes to ImProxy.queueTimeout do not affect a running
		// scanner.
		maxAge = ImProxy.queueTimeout;
		
		paneLog = new PaneLogAttribute();
		
	}
	
	private void logTimeout(String devicePin) {
		paneLog.add(LogAttributeKeys.EVENT_KEY, LogAttributeKeys.QUEUE_TIMEOUT);
		paneLog.add(LogAttributeKeys.DEVICE, devicePin);
		ProxyLog.logAttributes(4, paneLog);
		paneLog.reset();		
	}	
	
	@Override
	public void run() {
		ProxyLog.logWithTag(4, Thread.currentThread().getName(), LogAttributeKeys.THREAD_STARTED);
		// The first scan runs at once; the sleep follows each scan.
		sleepInterval = 60000; // 1 minute
		
		DeviceQueueManager queueMgr = ImProxy.getQueueManager();
		HashMap queues = queueMgr.getQueues();
		
		while(!ImProxy.isShuttingDown()) {
			try {
				// obtain the lock on queues to prevent any updates until the
				// full scan is complete.
				synchronized(queues) {
					Iterator iterator = queues.keySet().iterator();
					while(iterator.hasNext()) {
						String devicePin = (String) iterator.next();
						FlowControlQueue queue = (FlowControlQueue) queues.get(devicePin);
						
						// A null entry is skipped and stays in the map.
						if(queue != null){
							// With maxAge 300000, a queue last active exactly 300000 ms ago is
							// expired, because the test is >=.
							long age = System.currentTimeMillis() - queue.getLastActivity();
							if(age >= maxAge) {
                        Object[] packets = queue.drainInFlight();
                        PacketSender ps = ImProxy.getPacketSender();
                        if (packets != null && packets.length > 0)
                        {
                          for (int i=0; i < packets.length; i++){
                            if (packets[i] instanceof DataBufferCodec){
                              DataBufferCodec packet = (DataBufferCodec)packets[i];
                              // Stop tracking the timed-out packet in the queue manager before sending it.
                              queueMgr.removeAcknowledged(packet.getPacketId());
                              
                              ps.sendPacket(packet);
                              if(ImProxy.isLoggingEnabled()) {
                                paneLog.add(LogAttributeKeys.EVENT_KEY, LogAttributeKeys.PACKET_EXPIRED);
                               paneLog.add(LogAttributeKeys.DEVICE, devicePin);
                               // Masked to an unsigned 32-bit value, so id -1 logs as FFFFFFFF.
                               paneLog.add(LogAttributeKeys.PACKET_ID, Long.toHexString(((long)packet.getPacketId() & 0xFFFFFFFFL)).toUpperCase());
                                ProxyLog.logAttributes(4, paneLog);
                                paneLog.reset();		
                              }
                            }
                          }
                        }
									// Removing through the iterator avoids the
									// ConcurrentModificationException that a direct map removal
									// during iteration would raise. Expired queues with no packets
									// are removed too.
									iterator.remove();

									if(ImProxy.isLoggingEnabled())
										logTimeout(devicePin);
								} 
                        
							}
						}
					}
				try {
					Thread.sleep(sleepInterval);
				} catch (InterruptedException e) {
					// An interrupt during the sleep ends the thread, even before shutdown.
					interrupt();
					break;
				}
			} catch (Throwable e) {
				// A Throwable from the scan skips this pass's sleep, so the next scan starts
				// immediately.
				ProxyLog.logException(1, e);
			}
		}
		ProxyLog.logWithTag(4, Thread.currentThread().getName(), LogAttributeKeys.THREAD_STOPPED);
	}
}
