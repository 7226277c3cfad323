/*
 * Thread group that records threads passed to addThread in a public vector and logs any exception
 * its threads fail to catch as one error line.
 */
package net.rim.ippp.threading;

import java.util.Vector;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Thread group that keeps a list of added threads and logs uncaught exceptions.
 * 
 */
public class CollectingThreadGroup extends ThreadGroup {
	public Vector threads;

	public CollectingThreadGroup(String p_name) {
		super(p_name);
		threads = new Vector();
	}

	public CollectingThreadGroup(ThreadGroup p_group, String p_name) {
		super(p_group, p_name);
		threads = new Vector();
	}

	/**
	 * Null threads are skipped; duplicates are kept, and this class never removes entries.
	 */
	public void addThread(Thread p_thread) {
		if (p_thread != null) {
			threads.addElement(p_thread);
		}
	}

	@Override
	public void uncaughtException(Thread p_thread, Throwable p_e) {
		SharedLogger.log(LogService.LEVEL_ERROR, "UncaughtException in Thread: " + p_thread.getName() + ": " + p_e.toString());
	}
}
