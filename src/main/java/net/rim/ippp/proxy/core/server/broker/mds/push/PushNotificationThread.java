/*
 * Runs push notification commands on a fixed pool of worker threads that share one static FIFO
 * queue. Loading the class starts the workers. enqueue appends a command and wakes them. Each
 * worker removes the head under the queue lock, then executes it outside the lock. Failures are
 * logged so the worker keeps running. setStopped makes the workers exit after their current
 * command, and queued commands stay in the list.
 */
package net.rim.ippp.proxy.core.server.broker.mds.push;

import java.util.ArrayList;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.platform.core.protocol.push.mds.servicebook.PushException;
import net.rim.ippp.proxy.core.common.command.PushHandler;
import net.rim.shared.SharedLogger;
import net.rim.shared.command.Command;

public class PushNotificationThread implements Runnable {
	private static ArrayList<Command> queue = new ArrayList<Command>();
	private static boolean stopped          = false;
	
	static {
		// The pool size comes from "push.notification.maxconns", default 10, read once when the
		// class is first initialized.
		int maxconns = RimPublicProperties.getInstance().getIntProperty("push.notification.maxconns", 10);
		for (int i = 0; i < maxconns; i++) {
			new Thread(new PushNotificationThread()).start();
		}
	}
	
	public static void enqueue(PushHandler aCmd) {
		synchronized (queue) {
			queue.add(aCmd);
			queue.notifyAll();
		}
	}

	public void run() {
		SharedLogger.log(4,  SharedLogger.getResource("PUSH_NOTIFICATION_THREAD_STARTING") + ": " + Thread.currentThread().getName());
		while (!stopped) {
			PushHandler cmd = null;
			synchronized (queue) {
				// Rechecks after each wake because another worker may have taken the item;
				// interrupts are ignored.
				while (queue.size() == 0 && !stopped) {
					try { queue.wait(); } catch (InterruptedException e) { }
				}
				if (!stopped) {
					cmd = (PushHandler) queue.remove(0);
				}
			}
			if (cmd != null) {
				try {
					// Runs outside the lock so other workers can dequeue meanwhile.
					cmd.execute();
				}
				catch(PushException e) {
					SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_NOTIFICATION_FAILED") + e.toString());
				}
				catch(RuntimeException e) {
					SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_NOTIFICATION_FAILED") + e.toString());
				}
			}
		}
		SharedLogger.log(4, SharedLogger.getResource("PUSH_NOTIFICATION_THREAD_STOPPING") + ": " + Thread.currentThread().getName());
	}
	
	/**
	 * Wakes every waiting worker so it rechecks the flag and exits.
	 */
	public static void setStopped(boolean value) {
		stopped = value;
		synchronized (queue) {
			queue.notifyAll();
		}
	}

}
