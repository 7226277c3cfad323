/*
 * Thread group that logs the full stack trace of any exception a member thread fails to catch, at
 * a level chosen per group, and can end the whole process when that happens.
 */
package net.rim.ippp.threading;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Provide a basic means of logging uncaught exceptions for a ThreadGroup
 * 
 */
public class LoggingThreadGroup extends ThreadGroup {
	private int level;
	private boolean exitOnUncaught;

	public LoggingThreadGroup(String p_threadGroupName) {

		super(p_threadGroupName);
		level = 1;
		exitOnUncaught = false;
	}

	public LoggingThreadGroup(ThreadGroup group, String p_threadGroupName) {
		super(group, p_threadGroupName);
		level = 1;
		exitOnUncaught = false;
	}

	public LoggingThreadGroup(String p_threadGroupName, int p_level) {
		super(p_threadGroupName);
		level = p_level;
		exitOnUncaught = false;
	}

	public LoggingThreadGroup(String p_threadGroupName, int p_level, boolean p_exitOnUncaught) {
		super(p_threadGroupName);
		level = p_level;
		exitOnUncaught = p_exitOnUncaught;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		StringWriter sr = new StringWriter();
		// Prints the trace into a string so it goes to the logger rather than to standard error.
		e.printStackTrace(new PrintWriter(sr));
		SharedLogger.log(level, "Thread: " + t.getName() + " shutdown because of uncaught exception: " + sr.toString());
		if (exitOnUncaught) {
			SharedLogger.log(LogService.LEVEL_ERROR, "System exit because of exception caught in ThreadGroup:" + getName() + " Thread:"
					+ t.getName());
			// Exit code 1 ends the JVM for every thread, not only this group.
			System.exit(1);
		}
	}

}
