/*
 * Base for the legacy loggers. It formats each LogEvent with its LogFormat and passes the text to
 * a LogWriter sink, dropping events whose level number is above the threshold; smaller numbers are
 * more severe. As a Runnable, each run flushes the sink, and flushTask holds the handle that
 * shutdown cancels after a last flush and close. The formatter is set on the sink before every
 * write. Threads waiting on the logger's monitor are woken after console writes and fatal events.
 */
package net.rim.shared.service.log;

import java.io.IOException;
import java.util.concurrent.ScheduledFuture;

import net.rim.utility.jobpool.DelayedJobPool;

abstract class AbstractLogger implements Runnable {

	public final static int PRIORITY_NONE = 0;
    public final static int PRIORITY_LOW = 1;
    public final static int PRIORITY_MEDIUM = 2;
    public final static int PRIORITY_HIGH = 3;

    /**
     * Handle of the scheduled run; shutdown cancels it when it is non-null.
     */
    protected ScheduledFuture flushTask;
    /**
     * writeEvent, writeTopLine and appendTopLine skip the sink when it is null, while flush calls
     * it directly.
     */
    protected LogWriter sink;
    protected boolean running;
    protected int flushInterval = 60000;
    /**
     * Handed to the sink before every write, so the sink's header and footer handling uses the
     * same formatter that produced the text.
     */
    protected LogFormat formatter;      // used by sinks
    /**
     * Highest level number still written; with LEVEL_INFO (3), a LEVEL_DEBUG (4) event is dropped
     * and a LEVEL_WARN (2) event is kept.
     */
    protected int threshold;
    /**
     * Static, so every logger shares one banner; ConsoleLogger and DailyFileLogger print it once
     * before their output.
     */
    static String banner = null;
    static String bannerSuffix = null;
    
    AbstractLogger(int level) {
        this.threshold = level;
        this.formatter = new MdsLogFormatter();
    }   
    
    void writeEvent(LogEvent event) {
    	
    	int level = event.getLevel();
    	
    	// Formatting happens here, so the sink only receives finished text.
    	if(sink != null && threshold >= level) {
    		try {
    			sink.setFormatter(this.formatter);
    			sink.log(this.formatter.formatEvent(event).toString());
    			// Wakes any thread in wait() on this logger after each console write, and after
    			// fatal events for other loggers.
    			if(this instanceof ConsoleLogger) 
    				synchronized(this) { notifyAll(); }
    			    			
    			//fatal events wake up waiting threads immediately
    			else if(level == LogService.LEVEL_FATAL) 
    				synchronized(this) { notifyAll(); }
    			
    		} catch (Exception e) {
    			// Sink failures are printed and not thrown, so a failing write never reaches the
    			// code that logged the event.
    			e.printStackTrace();
    		}            
        }
    }   
    
    void writeTopLine(LogEvent event) {
    	
    	int level = event.getLevel();
    	       
          if(sink != null && threshold >= level) {
      		try {
      			sink.setFormatter(this.formatter);
      			// The sink keeps this line as its top line rather than as an ordinary entry;
      			// DailyFileLogger puts it at the head of its queue and repeats it at the start of
      			// each new file.
      			sink.setTopLine(this.formatter.formatEvent(event).toString());
      			if(this instanceof ConsoleLogger) 
      				synchronized(this) { notifyAll(); }
      			
      			//fatal events wake up waiting threads immediately
      			else if(level == LogService.LEVEL_FATAL) 
      				synchronized(this) { notifyAll(); }
      			  
      			
      		} catch (Exception e) {
      			e.printStackTrace();
      		}            
          }
       
    } 

    /**
     * Appends the information to the topline.
     * @param appendingString the string
     */
    void appendTopLine(String appendingString) {
    	try {
    		if(sink != null) sink.appendTopLine(appendingString);
    		
    	} catch (Exception e) {
    		e.printStackTrace();}  
    }

    void flush() throws IOException {
    	   sink.flush();
    }

    @Override
    public void run(){

        // Throwable is caught so that a failing flush does not end the task; a periodic executor
        // stops rescheduling a task that throws.
        try{
            flush();
        }catch (Throwable th){
            System.out.println(th.getMessage());
        }
    }
    
    public abstract void prepare();
     
    public synchronized void shutdown() {
        // Cleared first so that callers of isRunning see the logger as stopping while the final
        // flush runs.
        running = false;
        try{
	    	flush();
	    	if(sink != null) sink.close();
        }catch (Throwable ignored) { }
        if(flushTask != null){
        	// false lets a flush already in progress finish instead of interrupting it.
        	flushTask.cancel(false);
        }
        
        // Removes the cancelled task from the shared executor's queue instead of leaving it until
        // its scheduled time.
        DelayedJobPool.getDefault2().getExecutor().purge();
    }

    public boolean isRunning() { return running; }

    public void setLevel(int level) { this.threshold = level;
    }

    public int getLevel() { return this.threshold; }

   public static void resetSequence() {
	   // DailyFileLogger calls this on a date rollover, so event numbering restarts in each day's
	   // file.
	   LogEvent.resetEventCount();
   }

   public void setFlushInterval(int interval){
	   flushInterval = interval;
   }
}
