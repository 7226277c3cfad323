package net.rim.utility.jobpool;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * This class logs uncaught exceptions that occur in the Runnables running in the
 * threads of this thread group.  Configure the thread group with:
 *  - the log level to write the message on, and
 *  - whether the process exits, after a system exit message is logged.
 * */
public class LoggingThreadGroup extends ThreadGroup {
	/**
	 * Level 1 unless a constructor sets it.
	 */
	private int logLevel = 1;
	/**
	 * Adds a second log line and exits the process.
	 */
	private boolean exitOnUncaught = false;

	/**
	 * Constructor of the logging thread group.
	 * Uses defaults for the log level and exit value.
	 * 
	 * @param groupName
	 *      Name of the this new thread group
	 */
	public LoggingThreadGroup(String groupName) {
		super(groupName);
	}
	
	/**
	 * Constructor of the logging thread group.
	 * Uses the provided threads group,
	 * and provided group name.
	 * 
	 * @param parentGroup
	 *      Parent thread group
	 * @param groupName
	 *      Name of the this new thread group
	 */
	public LoggingThreadGroup(ThreadGroup parentGroup, String groupName)
	{
		super( parentGroup, groupName);
	}

	/**
	 * Constructor of the logging thread group.
	 * Uses provided group name and the log level.
	 * Uses default for exit value.
	 * 
	 * @param groupName
	 *      Name of the this new thread group
	 * @param logLevel
	 *      Log level for uncaught exceptions
	 */
	public LoggingThreadGroup(String groupName, int logLevel) {
		super(groupName);
		this.logLevel = logLevel;
	}
	
	/**
	 * Constructor of the logging thread group.
	 * Uses provided group name, log level and exit value.
	 * 
	 * @param groupName
	 *      Name of the this new thread group
	 * @param logLevel
	 *      Log level for uncaught exceptions
	 * @param exitOnUncaught
	 *      Whether to log the system exit message and exit
	 */
	public LoggingThreadGroup(String groupName, int logLevel, boolean exitOnUncaught) {
		super(groupName);
		this.logLevel = logLevel;
		this.exitOnUncaught = exitOnUncaught;
	}
	
	
	/**
	 * Called when an exception is caught
	 * 
	 * @param t Thread instance
	 * @param e Exception throwable 
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		StringWriter writer = new StringWriter();
		// The full stack trace is captured into a string so it goes out in one log call.
		e.printStackTrace(new PrintWriter(writer));
		// Logged for every uncaught exception whatever the flag; the default printing to standard
		// error does not happen, since this override does not call super.
		SharedLogger.log(logLevel, "Thread: " + t.getName() + " shutdown because of uncaught exception: " + writer.toString());
		
		if (exitOnUncaught)	{
			// Always at level 1, regardless of logLevel.
			SharedLogger.log(LogService.LEVEL_ERROR, "System exit because of exception caught in ThreadGroup:" +
					this.getName() + " Thread:" + t.getName() );
			System.exit(1);
		}
	}
}
