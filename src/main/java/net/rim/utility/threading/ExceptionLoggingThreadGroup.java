package net.rim.utility.threading;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * ThreadGroup that overrides uncaughtException(Thread, Throwable) to log
 * exceptions that occur during run() together with their stack trace.
 */
public class ExceptionLoggingThreadGroup extends ThreadGroup {

	/**
	 * Level passed to SharedLogger for uncaught exceptions; the constructors without a logLevel
	 * argument set it to 1.
	 */
	private int logLevel;
	private boolean exitOnException;

	/**
	 * CONSTRUCTOR
	 *
	 * @param name the name of the thread group
	 */
    public ExceptionLoggingThreadGroup( String name ) {
		super( name );
		logLevel = 1;
		exitOnException = false;
	}

	/**
	 * Nests this group under the given parent, with the same defaults as the name-only
	 * constructor: level 1 and no exit message.
	 */
	public ExceptionLoggingThreadGroup(ThreadGroup parent, String name)
	{
		super(parent, name);
		logLevel = 1;
		exitOnException = false;
	}

	/**
	 * CONSTRUCTOR
	 *
	 * @param name the name of the thread group
	 * @param logLevel the level used to log uncaught exceptions
	 */
	public ExceptionLoggingThreadGroup( String name, int logLevel ) {
		super( name );
		this.logLevel = logLevel;
		exitOnException = false;
	}

	/**
	 * CONSTRUCTOR
	 *
	 * @param name the name of the thread group
	 * @param logLevel the level used to log uncaught exceptions
	 * @param exitOnException whether a system exit message is logged and the process exits
	 */
	public ExceptionLoggingThreadGroup( String name, int logLevel, boolean exitOnException )
	{
		super( name );
		this.logLevel = logLevel;
		this.exitOnException = exitOnException;
	}

	/**
	 * If the thread group has an uncaught exception, it gets logged with its stack trace.
	 *
	 * @param t The thread that this throwable was raised on
	 * @param e The exception that occurred
	 */
	public void uncaughtException( Thread t, Throwable e ) {
        // The stack trace goes into a string so it is logged as part of one message.
        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter));
		SharedLogger.log( logLevel, "Thread: " + t.getName() + " shutdown because of uncaught exception: " + stringWriter.toString() );
		// The extra exit message always uses level 1, whatever logLevel is.
		if( exitOnException ) {
			SharedLogger.log( LogService.LEVEL_ERROR, "System exit because of exception caught in ThreadGroup:" +
												  this.getName() + " Thread:" + t.getName() );
			System.exit( 1 );
		}
	}

}
