package net.rim.ippp.push;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.web.server.service.push.exception.PushServiceUnavailableException;
import net.rim.shared.SharedLogger;

/** Handles delayed delivery. */
public class DelayedDeliveryThread extends Thread {
	/**
	 * List of delayed messages, indexed by delivery time.
	 */
	private TreeMap delayedMessages;

	/** Shutdown flag. */
	private boolean stopped = false;

	/** Push service. */
	private PushService service = null;

	/**
	 * Create new delayed delivery thread.
	 * 
	 * @param service
	 */
	public DelayedDeliveryThread(PushService service) {
		setName("DelayedDeliveryThread");
		this.service = service;
		delayedMessages = new TreeMap();
	}

	/** Thread main execution method. */
	public void run() {
		try {
			while (!stopped) {
				// Holding this lock keeps check-and-remove atomic against scheduleDelivery, and
				// wait() releases the lock while idle.
				synchronized (this) {
					long now = System.currentTimeMillis();
					Long firstKey = null;
					try {
						// Keys are times, so the first key is the earliest group; TreeMap throws
						// NoSuchElementException when empty.
						firstKey = (Long) delayedMessages.firstKey();
					} catch (NoSuchElementException ex) {
						// queue is empty
					}
					if (firstKey == null) {
						// Nothing is scheduled, so this sleeps until notified, for example by
						// setStopped.
						this.wait();
					} else if (firstKey.longValue() > now) {
						// The wait is always positive here, e.g. key 5000 and now 3000 waits 2000
						// ms.
						this.wait(firstKey.longValue() - now);
					} else {
						try {
							// The group is removed before delivery, so if deliver throws, that
							// group is only logged and not retried.
							deliver((ArrayList) delayedMessages
									.remove(firstKey));
						} catch (PushServiceException ex) {
							SharedLogger
									.log(
											4,
											SharedLogger
													.getResource("PUSHSERVICE_FAILED")
													+ " DelayedDeliveryThread: "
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
	 * Reschedules a list of messages for delivery once the current delay is
	 * over.
	 * 
	 * @param messages
	 * @throws PushServiceException
	 */
	private void deliver(ArrayList messages) throws PushServiceException {
		SharedLogger
				.log(
						4,
						SharedLogger
								.getResource("PUSH_PROCESSING_DELAYED_MESSAGES")
								+ messages.size());

		SuspendedDeliveryThread queue = service
				.getQueue();
		// Lock order is this thread, then the suspended queue. notifyAll wakes
		// SuspendedDeliveryThread, which waits on itself.
		synchronized (queue) {
			Iterator ite = messages.iterator();
			while (ite.hasNext()) {
				DelayedMessage msg = (DelayedMessage) ite.next();
				service.flush();
				queue.suspend(msg.time, msg.message);
			}
			queue.notifyAll();
		}
	}

	/**
	 * Shuts this thread down and wakes it up so it can quit immediately.
	 * 
	 * @param stopped
	 */
	public synchronized void setStopped(boolean stopped) {
		this.stopped = stopped;
		this.notifyAll();
	}

	/**
	 * Enqueue a message for delayed delivery. The message is held until the
	 * playgroundSize time arrives and is then suspended until the at time.
	 * 
	 * @param playgroundSize
	 *            when the message is handed to the suspended queue
	 * @param at
	 *            when to resume delivery
	 * @param body
	 *            the message
	 * @throws PushServiceUnavailableException
	 */
	public synchronized void scheduleDelivery(long playgroundSize, long at,
			String body) throws PushServiceUnavailableException {
		service.stop();

		// Check if there already is a group scheduled for that slot
		// and create it if none is present.
		ArrayList group = (ArrayList) delayedMessages
				.get(Long.valueOf(playgroundSize));
		// Messages with the same playgroundSize share one group and are handed over together.
		if (group == null) {
			group = new ArrayList();
			delayedMessages.put(Long.valueOf(playgroundSize), group);
		}
		group.add(new DelayedMessage(body, at));

	}

	/** Little class to hold delayed messages and its delivery time. */
	private static class DelayedMessage {
		/** Push message body. */
		public String message;

		/** Scheduled delivery time. */
		public long time;

		/**
		 * Hold on to delayed message until it is rescheduled.
		 * 
		 * @param message
		 * @param time
		 */
		DelayedMessage(String message, long time) {
			this.message = message;
			this.time = time;
		}
	}
}
