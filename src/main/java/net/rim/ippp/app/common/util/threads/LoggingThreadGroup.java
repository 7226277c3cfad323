/*
 * A thread group that reports each uncaught exception from its threads to the shared log, as the
 * thread's name plus the full stack trace at a configurable level, and, when exitOnError is set,
 * logs an error naming the group and the thread and then ends the JVM with status 1.
 */
package net.rim.ippp.app.common.util.threads;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class LoggingThreadGroup extends ThreadGroup
{
	/**
	 * Log level used for uncaught exceptions; it is 1 unless a constructor sets it.
	 */
	private int     priority    = 1;
	/**
	 * When true, any uncaught exception in a member thread stops the whole process once it has
	 * been logged.
	 */
	private boolean exitOnError = false;

	public LoggingThreadGroup(String name)
	{
		super(name);
	}

	public LoggingThreadGroup(ThreadGroup parent, String name)
	{
		super(parent, name);
	}

	public LoggingThreadGroup(String name, int priority)
	{
		super(name);
		this.priority = priority;
	}

	public LoggingThreadGroup(String name, int priority, boolean exitOnError)
	{
		super(name);
		this.priority = priority;
		this.exitOnError = exitOnError;
	}

	public void uncaughtException(Thread t, Throwable e)
	{
		// The full stack trace is logged, and the thread still terminates.
		StringWriter sWriter = new StringWriter();
		PrintWriter pWriter = new PrintWriter(sWriter);
		// Printing into a StringWriter turns the trace, including any cause chain, into one
		// string, so a single log call carries all of it.
		e.printStackTrace(pWriter);
		SharedLogger.log(this.priority, "Thread: " + t.getName() + " shutdown because of uncaught exception: " + sWriter.toString());
		if (exitOnError)
		{
			SharedLogger.log(LogService.LEVEL_ERROR, "System exit because of exception caught in ThreadGroup:" + getName() + " Thread:" + t.getName());
			System.exit(1);
		}
	}
}
