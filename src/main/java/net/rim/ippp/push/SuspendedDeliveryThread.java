package net.rim.ippp.push;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.web.server.service.push.exception.PushServiceUnavailableException;
import net.rim.ippp.a.b.g.m.push.PushConnectionManager;
import net.rim.shared.SharedLogger;

/** Handles delivery of suspended messages. */
public class SuspendedDeliveryThread extends Thread {
	/** List of suspended messages indexed by the time to resume delivery. */
	private TreeMap suspendedByTime;

	/** Shutdown flag. */
	private boolean stopped = false;

	/** Push Service. */
	private PushService service = null;

	/** Suspended counter. */
	private int suspendedCount = 0;

	/** Default suspension time. */
	private static long flowControlTimeout = RimPublicProperties.getInstance()
			.getLongProperty("IPPP.queue.flowcontrol.timeout", 10 * 60 * 1000);

	/**
	 * Create a new Suspended message thread.
	 * 
	 * @param service
	 */
	public SuspendedDeliveryThread(PushService service) {
		setName("SuspendedDeliveryThread");
		this.service = service;
		suspendedByTime = new TreeMap();
	}

	/**
	 * Return number of suspended messages handed over per batch.
	 * 
	 * @return the batch size, capped by the maximum number of connections.
	 */
	private int getFetchSize() {
		// This is read on every pass and capped by "push.max.connections", e.g. a fetch size of
		// 2000 with a maximum of 1000 gives 1000.
		int size = RimPublicProperties.getInstance().getIntProperty(
				"push.suspended.fetchsize", 10);
		int max = RimPublicProperties.getInstance().getIntProperty(
				"push.max.connections", 1000);
		if (size > max)
			size = max;
		return size;
	}

	/**
	 * Whether there are messages scheduled for redelivery.
	 * 
	 * @return
	 */
	public boolean hasSuspended() {
		return suspendedByTime.size() > 0;
	}

	/** Main thread execution method. */
	public void run() {
		try {
			while (!stopped) {
				ArrayList batch = null;
				synchronized (this) {
					int num = getFetchSize();

					// Waits with no timeout when nothing is suspended or fewer connections are
					// free than a full batch needs. It resumes only on a notify, from setStopped
					// or DelayedDeliveryThread.deliver.
					if (!hasSuspended()
							|| PushConnectionManager.getAvailableConnections() < num)
						this.wait();
					else {
						batch = new ArrayList(num);
						// Resume times are walked in ascending order, earliest first. Removal goes
						// through the iterators so the map and lists can shrink during the walk.
						Iterator tsIte = suspendedByTime.keySet().iterator();
						while (tsIte.hasNext()) {
							Long ts = (Long) tsIte.next();
							ArrayList list = (ArrayList) suspendedByTime
									.get(ts.longValue());
							Iterator msgIte = list.iterator();
							while (msgIte.hasNext() && batch.size() < num) {
								batch.add(msgIte.next());
								msgIte.remove();
								--suspendedCount;
							}
							// Emptied time slots are dropped so hasSuspended stays accurate.
							if (list.size() == 0)
								tsIte.remove();
							// A slot that was only partly taken keeps its remaining messages for
							// the next batch.
							if (batch.size() == num)
								break;
						}

						try {
							deliver(batch);
						} catch (PushServiceException ex) {
							SharedLogger
									.log(
											4,
											SharedLogger
													.getResource("PUSHSERVICE_FAILED")
													+ " SuspendedDeliveryThread: "
													+ ex.toString());
						}
					}

				}
			}
		} catch (InterruptedException ex) {
			// interrupted: the thread ends
		}
	}

	/**
	 * Redeliver.
	 * 
	 * @param messages
	 *            the list of messages to retry
	 * @throws PushServiceException
	 *             if the delivery failed
	 */
	private void deliver(ArrayList messages) throws PushServiceException {
		SharedLogger
				.log(
						4,
						SharedLogger
								.getResource("PUSH_PROCESSING_SUSPENDED_MESSAGES")
								+ messages.size());

		Iterator ite = messages.iterator();
		while (ite.hasNext()) {
			ite.next();
			service.flush();
		}

		// flush runs once per message, then the whole batch is resubmitted in one call.
		service.getDatabase().resubmit(messages);
	}

	/**
	 * Shuts this thread down and wakes it up so it can quit immediately.
	 * 
	 * @param stopped
	 */
	public synchronized void setStopped(boolean stopped) {
		this.stopped = stopped;
		this.notify();
	}

	/**
	 * Suspend a message.
	 * 
	 * @param time
	 *            the requested delivery time.
	 * @param body
	 *            the push message
	 * @throws PushServiceUnavailableException
	 */
	public void suspend(long time, String body)
			throws PushServiceUnavailableException {
		service.stop();

		// 0 means no time was requested: resume after the flow-control timeout, by default
		// 10*60*1000 = 600000 ms.
		if (time == 0) {
			time = System.currentTimeMillis() + flowControlTimeout;
		}

		// Messages with the same resume time share one list.
		ArrayList list = (ArrayList) suspendedByTime.get(time);
		if (list == null) {
			list = new ArrayList();
			suspendedByTime.put(time, list);
		}
		list.add(body);
		++suspendedCount;
	}
}
