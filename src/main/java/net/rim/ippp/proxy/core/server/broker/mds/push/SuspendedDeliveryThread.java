/*
 * Holds message file names held back by flow control, grouped by expiry time in a sorted map so
 * the earliest expiries are released first. suspend takes a queue slot from the service and files
 * the name under its expiry. The run loop works under this object's monitor. When the dispatcher
 * has at least a fetch-size of free capacity, it drains up to that many names in key order,
 * releases one slot per name and submits the batch to the service's message store. Otherwise it
 * waits for a notify on this object, as setStopped does.
 */
package net.rim.ippp.proxy.core.server.broker.mds.push;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushServiceUnavailableException;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.push.PushDispatcher;
import net.rim.shared.SharedLogger;

public class SuspendedDeliveryThread extends Thread {
	private TreeMap<Long,ArrayList<String>> messages;
	private boolean stopped = false;
	private PushServiceImpl service;
	private int suspendedCount = 0; // number of suspended messages
	/**
	 * Used as the delay when no expiry is given; the default of 600000 ms is ten minutes.
	 */
	private static long flowControlTimeout = RimPublicProperties.getInstance().getLongProperty("IPPP.queue.flowcontrol.timeout", 600000); // 10 min default
	
	/**
	 * Caps the batch size at "push.max.connections". With the defaults, 10 and 1000, it gives 10;
	 * a fetch size of 2000 would give 1000.
	 */
	private int getFetchSize()
	{
		int fetch = RimPublicProperties.getInstance().getIntProperty("push.suspended.fetchsize", 10);
		int max   = RimPublicProperties.getInstance().getIntProperty("push.max.connections",    1000);
		return (fetch > max) ? max : fetch;
	}

	public SuspendedDeliveryThread(PushServiceImpl service) {
		super();
		this.setName("SuspendedDeliveryThread");
		this.service = service;
		messages = new TreeMap<Long,ArrayList<String>>();
	}

	/** @return true if the thread is holding suspended messages. */
	public boolean hasMessages()
	{
		return (messages.size() > 0) ? true : false;
	}

	public void run() {
		try {
			while (!stopped)
			{
				synchronized(this)
				{
					int fetch = getFetchSize();
					// A batch is formed only when messages exist and the dispatcher can take a
					// full fetch-size at once.
					if (hasMessages() && (PushDispatcher.getAvailableCount() >= fetch))
					{
						ArrayList<String> batch = new ArrayList<String>(fetch);
						Iterator<Long> it = messages.keySet().iterator();
						while (it.hasNext()) {
							ArrayList<String> list = messages.get(it.next());
							Iterator<String> inner = list.iterator();
							// Drains the earliest keys first and decrements the count per name
							// moved.
							while (inner.hasNext() && (batch.size() < fetch)) {
								batch.add(inner.next());
								inner.remove();
								suspendedCount--;
							}
							if (list.size() == 0) {
								// Emptied keys are removed so that hasMessages turns false once
								// every list is drained.
								it.remove();
							}
							if (batch.size() == fetch) {
								break;
							}
						}
						try {
							deliver(batch);
						}
						catch(ServiceException e) {
							SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_FAILED") + " SuspendedDeliveryThread: " + e.toString());
						}
					}
					else
					{
						wait(); // stopped or no messages left or no slots available
					}
				}
			}
		}
		catch (InterruptedException e) {
			; // stopped
		}
	}
	
	private void deliver(ArrayList<String> aFileNames) throws ServiceException
	{
		SharedLogger.log(4, SharedLogger.getResource("PUSH_PROCESSING_SUSPENDED_MESSAGES") + aFileNames.size());
		for (String fileName : aFileNames) {
			// Gives back one slot per file, matching the acquireQueueSlot in suspend, before the
			// batch is submitted.
			service.releaseQueueSlot();
		}
		// deliver the batch
		service.getMessageStore().submit(aFileNames);
	}
	
	public synchronized void setStopped(boolean value) {
		stopped = value;
		notify(); // so that the thread can realize for sure that it needs to be stopped
	}
	
	public void suspend(long expirytime, String aFileName) throws PushServiceUnavailableException
	{
		// If no slot is available, the PushServiceUnavailableException propagates and nothing is
		// stored.
		service.acquireQueueSlot(); // hold on to the slot until we deliver
		if (expirytime == 0)
		{
			// An expiry of 0 means none was given, so it becomes now plus the timeout, for example
			// now + 600000 ms.
			expirytime = System.currentTimeMillis() + flowControlTimeout;
		}
		// Files with the same expiry share one list in arrival order.
		ArrayList<String> list = messages.get(expirytime);
		if (list == null) {
			list = new ArrayList<String>();
			messages.put(expirytime, list);
		}
		list.add(aFileName);
		suspendedCount++;
	}

}
