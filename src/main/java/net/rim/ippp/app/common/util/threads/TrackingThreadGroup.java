/*
 * Thread group that logs uncaught exceptions at error level and keeps the threads passed to
 * addThread, ignoring nulls.
 */
package net.rim.ippp.app.common.util.threads;

import java.util.Vector;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class TrackingThreadGroup extends ThreadGroup
{
	public Vector threads = new Vector();

	public TrackingThreadGroup(String s)
	{
		super(s);
	}

	public TrackingThreadGroup(ThreadGroup parent, String s)
	{
		super(parent, s);
	}

	public void addThread(Thread t)
	{
		if (t != null)
		{
			threads.addElement(t);
		}
	}

	public void uncaughtException(Thread t, Throwable e)
	{
		// Only the thread name and exception text are logged, not the stack trace.
		SharedLogger.log(LogService.LEVEL_ERROR, "UncaughtException in Thread: " + t.getName() + ": " + e.toString());
	}
}
