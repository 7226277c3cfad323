package net.rim.shared.service.log;

import java.io.IOException;

/**
 * Base for log destinations that hand formatted messages to a Logger and flush it from a
 * background thread. log filters by level and writes through the Logger; run waits on this
 * object's monitor for millisecondsToSleep or until notified, flushes, and loops while running is
 * set. stopLogger clears running, closes the Logger and notifies, which ends the loop. Subclasses
 * provide startLogger.
 */
abstract class LogTarget implements Runnable
{
    public static final int LOG_TARGET_CONSOLE = 0;
    public static final int LOG_TARGET_FILE = 1;
    public static final int LOG_TARGET_REMOTE = 2;
    public static final int LOG_TARGET_RMI_REMOTE = 3;

    protected Thread runningThread;
    protected Logger logger;
    protected boolean running;
    protected int millisecondsToSleep = 60000;
    protected MessageLayout messageLayout;
    /**
     * Logging level. Messages with a higher level than this are not logged.
     */

    protected int loggingLevel;
    
    /**
     * Shared by every target; LogServiceImpl sets both to its configured header when it creates a
     * target.
     */
    static String headerVersion;
    
    static String footerVersion;
    
    LogTarget(int level)
    {
        loggingLevel = level;
        messageLayout = new DefaultMessageLayout();
    }
    

    synchronized void log(LogMessage info)
    {
        int level = info.getLevel();
        // Nothing is written until a subclass has set logger; with loggingLevel 3, a level-3
        // message passes and a level-4 message is dropped.
        if((logger == null) || (loggingLevel < level))
        {
            return;
        }
        
        try
        {
        	logger.setMessageLayout(messageLayout);
	        logger.log(messageLayout.layoutLogMessage(info).toString());
	        if(this instanceof ConsoleLogTarget)
	        {
	        	// Console output and level-0 messages wake run early instead of waiting out the
	        	// sleep period, so they are flushed at once.
	        	notify(); 
	        }
	        else if(level == 0)
	        {
	        	// wake the flushing thread right away
	        	notify();
	        }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    void flush() throws IOException
    {
        logger.flushInputQueue();
    }

    public synchronized void run()
    {
        try
        {
            while (isRunning())
            {
            	try
            	{
            		try{
            			// wait releases the monitor, so log can run and notify while the thread
            			// sleeps.
            			wait(millisecondsToSleep);
            		}
            		catch(InterruptedException e){}
            		
	                flush();
            	}
            	catch(Throwable e)
            	{
            		System.out.println(e.getMessage());
            	}
            }
        }
        finally
        {
            // However the loop ends, including by an exception, the Logger is closed on the way
            // out.
            stopLogger();
        }
    }

    /**
     * Start the Logger
     */
    public abstract void startLogger();

    public synchronized void stopLogger()
    {
        running = false;
        try
        {
        	if (logger != null)
        	{
        		logger.close();
        	}
        }
        catch (Throwable e) {}
        notify();
    }

    public boolean isRunning()
    {
        return running;
    }

    public void setLoggingLevel(int level)
    {

        loggingLevel = level;
    }

    public int getLoggingLevel()
    {
        return loggingLevel;
    }

    public static void resetMessageCount()
    {
        LogMessage.resetMessageCount();
    }

    public void setMilliSecondsToSleep(int milliSecondsToSleep)
    {
        this.millisecondsToSleep = milliSecondsToSleep;
    }


}
