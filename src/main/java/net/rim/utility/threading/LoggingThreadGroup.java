/*
 * Called for threads in this group that end with an uncaught exception and have no handler of
 * their own, the override logs through SharedLogger in place of the default ThreadGroup handling,
 * and can end the process. The log level and exit behaviour are fixed at construction; the
 * constructor taking a parent group keeps both defaults.
 */
package net.rim.utility.threading;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Thread group that logs the stack trace of the uncaught exception that killed one of its threads.
 */
public class LoggingThreadGroup extends ThreadGroup
{
    /**
     * Level passed to SharedLogger for the stack-trace message; constructors without a level
     * argument keep 1.
     */
    private int     logLevel        = 1;
    /**
     * When true, an uncaught exception ends the process with status 1 after both messages are
     * logged.
     */
    private boolean exitOnUncaught  = false;

    public LoggingThreadGroup(String name)
    {
        super(name);
    }

    public LoggingThreadGroup(ThreadGroup parent, String name)
    {
        super(parent, name);
    }

    public LoggingThreadGroup(String name, int logLevel)
    {
        super(name);
        this.logLevel = logLevel;
    }

    public LoggingThreadGroup(String name, int logLevel, boolean exitOnUncaught)
    {
        super(name);
        this.logLevel = logLevel;
        this.exitOnUncaught = exitOnUncaught;
    }

    public void uncaughtException(Thread t, Throwable e)
    {
        StringWriter stackTrace = new StringWriter();
        // Renders the stack trace into a string so it fits in a single log entry.
        e.printStackTrace(new PrintWriter(stackTrace));
        SharedLogger.log(logLevel, "Thread: " + t.getName()
                                                  + " shutdown because of uncaught exception: "
                                                  + stackTrace.toString());

        if (exitOnUncaught)
        {
            SharedLogger.log(LogService.LEVEL_ERROR,
                             "System exit because of exception caught in ThreadGroup:" + getName()
                                                                                       + " Thread:"
                                                                                       + t.getName());
            System.exit(1);
        }
    }
}
