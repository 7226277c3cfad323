package net.rim.ippp.push;

import java.util.ArrayList;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.internal.server.common.command.ExecutableCommand;
import net.rim.shared.SharedLogger;

/** Executes tasks in its worker queue. */
public class PushNotificationWorker implements Runnable {
	/** Queue being worked from. */
	private static ArrayList workQueue;

	/** Signal to stop all worker threads. */
	private static boolean stopRequested = false;

	// Static initializer. Responsible for creating workers.
	static {
		// The queue must exist before any worker starts, because each worker locks on it at once.
		// "push.notification.maxconns" defaults to 10 workers; a value of 0 or less starts none,
		// so enqueued commands would never run.
		workQueue = new ArrayList();
		int maxConnections = RimPublicProperties.getInstance().getIntProperty(
				"push.notification.maxconns", 10);
		for (int i = 0; i < maxConnections; i++)
			new Thread(new PushNotificationWorker()).start();
	}

	/**
	 * Add a command to be executed.
	 * 
	 * @param cmd
	 */
	public static void enqueue(ExecutableCommand cmd) {
		synchronized (workQueue) {
			workQueue.add(cmd);
			workQueue.notifyAll();
		}
	}

	/** Thread execution method. */
	public void run() {
		SharedLogger
				.log(
						4,
						SharedLogger
								.getResource("PUSH_NOTIFICATION_THREAD_STARTING")
								+ ": " + Thread.currentThread().getName());
		while (!stopRequested) {
			ExecutableCommand cmd = null;
			synchronized (workQueue) {
				// A loop rather than one wait: notifyAll wakes every idle worker, but only one of
				// them gets each command.
				while (workQueue.size() == 0 && !stopRequested)
					try {
						workQueue.wait();
					} catch (InterruptedException ex) {
						// ignore thread interruption
					}
				// Commands still queued at stop are never run; continue returns to the outer
				// check, which ends the loop.
				if (stopRequested)
					continue;
				cmd = (ExecutableCommand) workQueue.remove(0);
			}

			try {
				// CommandException and unchecked exceptions are logged; an Error ends this worker thread.
				cmd.execute();
			} catch (CommandException | RuntimeException ex) {
				SharedLogger
						.log(
								4,
								SharedLogger
										.getResource("PUSHSERVICE_NOTIFICATION_FAILED")
										+ ex.toString());
			}
		}
		SharedLogger
				.log(
						4,
						SharedLogger
								.getResource("PUSH_NOTIFICATION_THREAD_STOPPING")
								+ ": "
								+ Thread.currentThread().getName());
	}

	/**
	 * Stop flag.
	 * 
	 * @param stopRequested
	 */
	public static void setStopRequested(boolean stopRequested) {
		PushNotificationWorker.stopRequested = stopRequested;
		synchronized (workQueue) {
			workQueue.notifyAll();
		}
	}
}
