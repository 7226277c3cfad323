/*
 * Base for sinks that filter log events by level, format them with an MdsLogFormatter and hand the
 * text to a LogSink. An event passes only when its level number is at most the sink's level, so
 * lower numbers are more severe. As a Runnable it flushes the LogSink's pending output, and
 * shutdown flushes, closes the sink and cancels the scheduled flush.
 */
package net.rim.shared.service.log;

import java.io.IOException;
import java.util.concurrent.ScheduledFuture;

abstract class AbstractLogSink implements Runnable {
    public static final int LEVEL_SEVERE = 0;
    public static final int LEVEL_WARNING = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_DEBUG = 3;
    
    /**
     * Cancelled by shutdown with cancel(false), so a flush already running is not interrupted.
     */
    protected ScheduledFuture flushTask;
    protected LogSink sink;
    protected boolean running;	// If true, task is running.
    protected int flushIntervalMillis = 60000;
    protected LogFormatter formatter;
    protected int level;

    /**
     * Shared by every sink; ConsoleLogSink and RollingFileLogSink each write it once when
     * non-empty.
     */
    static String header;
    static String footer;
    
    AbstractLogSink(int ll) {
    	this.level = ll;
    	this.formatter = new MdsLogFormatter();
    }
    
    /**
     * Writes the event to a lower layer of logging subsystem.
     */
    void writeEvent(LogMessage2 event) /* no exception */  {
	    int el = event.getLevel();
		// Example: at sink level 2 an event of level 3 is dropped (2 < 3), while level 0 passes.
		if (this.sink == null || this.level < el) return;
		
		try {
			// The formatter is handed to the sink before each write because RollingFileLogSink
			// picks its write path by the formatter's type.
			this.sink.setFormatter(this.formatter);
            this.sink.log(this.formatter.format(event).toString());
            // Wakes threads waiting on this sink's monitor, but only for console sinks or severe
            // events.
            if (this instanceof ConsoleLogSink) {
                synchronized(this) {
                    notifyAll();
                }
            } else if (el == LEVEL_SEVERE) {
                synchronized(this) {
                    notifyAll();
                }                
            }
		} catch (Exception e) {
			// if all else fails....
            e.printStackTrace();
		}
	}
	
    /**
     * Set the top line
     */
	void writeTopLine(LogMessage2 event) /* no exception */  {
	    int el = event.getLevel();
		if (this.sink == null || this.level < el) return;
		
		try {
			this.sink.setFormatter(this.formatter);
			// Goes to setTopLine rather than log, so the sink keeps it as the line placed at the
			// front of its output.
			this.sink.setTopLine(this.formatter.format(event).toString());
			
            if (this instanceof ConsoleLogSink) {
                synchronized(this) {
                    notifyAll();
                }
            } else if (el == LEVEL_SEVERE) {
                synchronized(this) {
                    notifyAll();
                }                
            }
		} catch (Exception e) {
			// if all else fails....
            e.printStackTrace();
		}
	}
	
	void appendTopLine(String str)  {
		try {
			if (this.sink != null) {
				this.sink.appendTopLine(str);
			}
		} catch (Exception e) {
			// if all else fails....
            e.printStackTrace();
		}
	}
	
    void flush() throws IOException {
    	// Requires a non-null sink; both callers catch the resulting failure.
    	this.sink.writePending();
    }

    /**
     * Flushes the pending events. 
     */
    @Override
    public void run() {
    	try {
    		// Throwables are caught here so a failed periodic flush cannot escape run.
    		flush();
    	} catch(Throwable t) {
            System.out.println(t.getMessage());
    	}
    }

    /**
     * Initialize the log sink
     */
    public abstract void start();
       
    /**
     * Shutdown the log sink and flush the events.
     */
    public synchronized void shutdown() {
		this.running = false;

    	try {		
    		flush();
    		if (this.sink != null) {
    			this.sink.close();
    		}
    	} catch(Throwable t) {
    	}
    	if (flushTask != null) {
    		flushTask.cancel(false);
    	}
       	// Removes cancelled tasks, this flush among them, from the shared job pool's queue.
       	net.rim.utility.jobpool.JobPoolManager.getInstance().getExecutor().purge();
    }
    
    
    public boolean isRunning() {
    	return this.running;
    }
    
	public void setLevel(int ll) {
		this.level = ll;
	}
	
	public int getLevel() {
		return this.level;
	}
	
	public static void refreshEventCount() {
		// Resets the global counter shown in brackets in each formatted line.
		LogMessage2.resetMessageCount();
	}

	public void setFlushInterval(int millis) {
		this.flushIntervalMillis = millis;
	}
}
