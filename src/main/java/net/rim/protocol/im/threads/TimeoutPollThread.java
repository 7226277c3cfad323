package net.rim.protocol.im.threads;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Class which polls active sessions on a timer and checks for timed out File
 * Transfers
 */
public class TimeoutPollThread extends Thread {
	/* 2 Minutes */
	private static final long DEFAULT_POLL_INTERVAL = 2 * 60 * 1000l;
	/**
	 * The service array is fetched once, when the thread object is constructed, and the same array
	 * is reused on every pass.
	 */
	private ImService[] sessionGroups = ServiceRegistry.getServices();

	public TimeoutPollThread(ThreadGroup group, String name) {
		super(group, name);
	}

	public void run() {
		Logger2.logThreadStatus(LogService.LEVEL_DEBUG, this.getName(), LogTags.THREAD_STARTED);

		while (!IMLayerSettings.isLayerStopping()) {
			try {
				// check every DEFAULT_POLL_INTERVAL milliseconds for expired
				// file transfer sessions
				long interval = RimPublicProperties.getInstance()
				    .getLongProperty("improxy.filetransfer.timeout.poll",
				        DEFAULT_POLL_INTERVAL);

				try {
					// The first check happens one full interval after start. An interrupt only
					// ends the current wait early and does not stop the loop.
					Thread.sleep(interval);
				} catch (InterruptedException e) {
				}

				// A new task is created for each pass, and the same task is shared by the sessions
				// of every service.
				SessionTimeoutTask task = new SessionTimeoutTask();

				// run the task on the sessions of every service
				for (int i = 0; i < sessionGroups.length; i++) {
					sessionGroups[i].performTaskOnSessions(task);
				}

			} catch (Throwable e) {
				// Any failure in a pass is logged and the loop goes on. Only the layer stopping
				// ends polling.
				SharedLogger.log(LogService.LEVEL_ERROR, e.getMessage());
			}
		}

		Logger2.logThreadStatus(LogService.LEVEL_DEBUG, this.getName(), LogTags.THREAD_STOPPED);

	}
}
