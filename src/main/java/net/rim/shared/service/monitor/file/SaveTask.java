package net.rim.shared.service.monitor.file;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.monitor.MonitorService;
import net.rim.shared.service.monitor.StatisticRecord;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.monitor.MonitorException;

/**
 * Called once per interval to save the previous interval to a persistent provider.
 */
class SaveTask extends java.lang.Thread {
    
    /**
     * Both delays are in milliseconds. lastSavedTime is the start of the next interval to save.
     */
    private long firstDelay;
    private long delay;
    
    // record of the last saved time
    private long lastSavedTime = 0;
    
    // flag indicating if this task is to be cancelled
    private boolean cancelled = false;
    
    /**
     * A fresh task starts saving from MonitorService.startDate.
     */
    public SaveTask( PersistentManager saver, long firstDelay, long delay ) {
        this( saver, firstDelay, delay, MonitorService.startDate.getTime() );
        setName( "PersistenceTask" );
    }
    
    public long getLastSavedTime() {
        return lastSavedTime;
    }
    
    public SaveTask( PersistentManager p_owner, long initialTime, long delayTime, long existingStart ) {
        this.manager = p_owner;
        firstDelay = initialTime;
        delay = delayTime;
        lastSavedTime = existingStart;
    }
    
    final PersistentManager manager;
    
    @Override
    public void run() {
        // Wait a while before we start
        synchronized ( this ) {
            try {
                // There is no loop around the wait, so cancel's notifyAll ends it early. A cancel
                // during the first delay still runs one full pass, including the partial interval,
                // before exiting.
                this.wait( firstDelay );
            } catch ( InterruptedException e ) {
                // do nothing
            }
        }
        
        while ( true ) {
            // Only whole elapsed intervals are saved. For example, an interval of 60000 ms with
            // 150000 ms elapsed saves 2 intervals, and the partial third waits for a later pass.
            try {
                if ( SharedLogger.isLoggingEnabled( LogService.LEVEL_ALL ) ) {
                    SharedLogger.log( LogService.LEVEL_ALL, SharedLogger.getResource("MONITOR_SERVICE_START_SAVE_TASK") );
                }
                
                // get the current time
                long currentTime = System.currentTimeMillis();
                
                // work out how many intervals need to be saved
                int intervals = (int)Math.floor( ( currentTime - lastSavedTime ) / manager.intervalMillis );
                
                // if cancelled, then need to save the last interval which has only been partially filled in
                if ( this.isCancelled() ) {
                    // one more interval to save
                    intervals++;
                }
                
                int saveCount = 0; // counter for diagnostics
                
                // for each interval, save all the stats
                for ( int i = 0; i < intervals; ++i ) {
                    
                    // A values view of a synchronized map must be iterated while holding the map's
                    // lock. recordStat takes the same lock.
                    Collection set = manager.statsByName.values();
                    
                    // process all stats under a single lock on the stats map
                    synchronized ( manager.statsByName ) {
                        
                        Iterator iter = set.iterator();
                        // One record per interval, stamped with the interval start and holding
                        // every descriptor's values.
                        StatRecord record = new StatRecord( lastSavedTime );
                        
                        List saveCollection = new ArrayList();
                        while ( iter.hasNext() ) {
                            StatDescriptor descriptor = (StatDescriptor)iter.next();
                            
                            Object gen = manager.seriesByName.get( descriptor.name );
                            // Get the series
                            if ( gen != null ) {
                                // A missing bucket moves lastSavedTime forward to the ring start,
                                // never back. It also recounts intervals, changing the loop bound
                                // mid-pass. If the time moved, the record is gathered again from
                                // the first descriptor, so earlier descriptors keep their values.
                                StatRing series = (StatRing)gen;
                                
                                // then save it
                                StatisticRecord stats = series.getBucketAt( lastSavedTime );
                                
                                // if we are saving and the ring has rolled around, it could be that the interval has now disappeared from the ring
                                // also on first startup, an interval must be selected for saving - we need to synch with the interval boundaries
                                // also if not first save but time has rolled past the time we started to save intervals from
                                if ( null == stats ) {
                                    long previousTime = lastSavedTime;
                                    // align the save interval with the first bucket in the ring
                                    alignToStart( series );
                                    
                                    // we may be off the ring in time, recalculate if necessary
                                    intervals = (int)Math.floor( ( currentTime - lastSavedTime ) / manager.intervalMillis );
                                    // if cancelled, then need to save the last interval which has only been partially filled in
                                    if ( this.isCancelled() ) {
                                        // one more interval to save
                                        intervals++;
                                    }
                                    
                                    if ( lastSavedTime != previousTime ) {
                                        // earlier descriptors were read at the old time, so start again
                                        record = new StatRecord( lastSavedTime );
                                        saveCollection = new ArrayList();
                                        iter = set.iterator();
                                        continue;
                                    }
                                    
                                    // and back to the original plan
                                    stats = series.getBucketAt( lastSavedTime );
                                }
                                
                                // Still missing after alignment means the descriptor is saved with
                                // no values.
                                if ( stats != null ) {
                                    int[] statIds = descriptor.getStatIds();
                                    for ( int k = 0; k < statIds.length; k++ ) {
                                        
                                        // put each value into the bucket
                                        record.putIndexed( descriptor.name, statIds[k], stats.getValue( statIds[k] ) );
                                        
                                    }
                                }
                            }
                            // Add the Stat Descriptor into the collection
                            saveCollection.add( descriptor );
                        }
                        // Lists every descriptor, including those with no ring or no values.
                        record.setCollection( saveCollection );

                        // lastSavedTime advances only after a successful save. On failure it stays
                        // put, so the next pass retries the same interval.
                        try {
                            // Save the stats through the strategy
                            if ( record != null ) {
                                manager.strategy.store( record );
                            }
                            
                            saveCount++;
                            
                            // update the last saved time for the next interval through the loop
                            lastSavedTime = lastSavedTime + manager.intervalMillis;
                        } catch ( MonitorException e ) {
                            
                            // whatever the exception, we cant continue - we will pick up the stats on the next interval
                            String msg = e.getMessage();
                            if ( null == msg || 0 == msg.length() ) {
                                msg = ExceptionFormatter.format(e);
                            }
                            
                            SharedLogger.log( LogService.LEVEL_WARN, SharedLogger.getResource("EV_MONITOR_SERVICE_SAVESTAT_EXCEPTION") + msg );

                            // Leaves only the interval loop. If cancelled, the unsaved intervals
                            // are not retried.
                            break;
                        }
                    }
                }
                
                if ( SharedLogger.isLoggingEnabled( LogService.LEVEL_ALL ) ) {
                    SharedLogger.log( LogService.LEVEL_ALL, SharedLogger.getResource("MONITOR_SERVICE_END_SAVE_TASK") + saveCount );
                }
                
                // stop once cancelled, after the final save pass
                if ( this.isCancelled() ) {
                    // Cancelled: the pass just made included the partial interval, so the thread
                    // ends here.
                    break;
                }
                
                // Sleep for the desired delay
                synchronized ( this ) {
                    try {
                        // cancel's notifyAll cuts this wait short.
                        this.wait( delay );
                    } catch ( InterruptedException e ) {
                        // do nothing
                    }
                }
            } catch ( Throwable t ) {
                // we dont want anything to stop this task, so we just log any exception
                SharedLogger.log( LogService.LEVEL_ERROR, "PersistenceTask.run(): " + t.getMessage() );
                SharedLogger.logStackTraceOfThrowable( t );
                
                // Sleep for longer to avoid spinning tightly in the event that a conditional exception recurs
                // indefinitely
                if ( !this.isCancelled() ) {
                    // A backoff five times the normal delay. For example, a 300000 ms delay waits
                    // 1500000 ms.
                    synchronized ( this ) {
                        try {
                            this.wait( delay * 5 );
                        } catch ( InterruptedException e2 ) {
                            
                        }
                    }
                } else {
                    // just stop here
                    break;
                }
            }
        }
    }
    
    private boolean isCancelled() {
        return cancelled;
    }
    
    /**
     * Thread.join waits on this thread object, which releases the monitor held here. The save
     * thread can therefore still enter its synchronized blocks and finish its final pass.
     */
    public synchronized boolean cancel() {
        cancelled = true;
        this.notifyAll();
        try {
            this.join();
        } catch ( InterruptedException e ) {
            // do nothing
        }
        
        // we always cancel successfully at this point
        return true;
    }
    
    /**
     * Only ever moves lastSavedTime forward, to the ring's start time.
     */
    private void alignToStart( StatRing series ) {
        
        long startTime = series.getStartTime();
        
        // if the saved time is before the ring start time, then we need to reset the last saved time so that it is in range
        if ( lastSavedTime < startTime ) {
            lastSavedTime = startTime;
        }
    }
    
}
