package net.rim.shared.service.monitor.file;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.monitor.MonitorException;

/**
 * The PersistentManager handles the persisting of statistical data to a persistent storage
 * provider.
 */
public class PersistentManager {

    // collection of the stats being monitored
    protected Map statsByName = Collections.synchronizedMap( new HashMap() );

    // collection of StatRings for each monitored stat that has been recorded
    Map seriesByName = null;

    // reference to the monitor service - used to allow call backs to the service from the save task
    FileMonitorService service = null;

    // persistence strategy used to store, load and purge the statistics
    MonitorStrategy strategy = null;

    // a timer which runs once a day, and calls the purge task
    private Timer purgeTimer = null;

    // a task which purges data older than the history period defined in the properties
    private TimerTask purgeTask = null;

    /**
     * Replaced on every startSaveTask call. A restart carries the previous task's last saved time
     * forward.
     */
    private SaveTask saveTask = null;

    // flag indicating if persistence is enabled
    private boolean enabled = false;

    // properties for use by strategies
    Properties properties = null;

    // time length of each interval in milliseconds
    long intervalMillis;

    /**
     * The series map is taken from the service once, here. The save task reads its rings from it
     * by stat name.
     */
    public PersistentManager( Properties p_properties, FileMonitorService p_service, MonitorStrategy p_strategy ) {
        seriesByName = p_service.getEntries();
        strategy = p_strategy;
        properties = p_properties;
        service = p_service;
    }

    public void setProperties( Properties p_properties ) {
        properties = p_properties;
    }

    /**
     * A missing strategy counts as unavailable instead of throwing.
     */
    boolean isStrategyAvailable() {
        return strategy == null ? false : strategy.isAvailable();
    }

    /**
     * Enable persistence of statistical data. Will start a save task that repeatedly saves records at the
     * save interval given by the service, and a purge task that runs daily to remove outdated data.
     */
    void enablePersistence() {

        // A missing service is a hard error. An unavailable strategy only leaves persistence
        // disabled.
        SharedLogger.log( LogService.LEVEL_ALL, "PersistentManager::Enable Persistence" );

        if ( null == service ) {
            SharedLogger.log( LogService.LEVEL_ERROR, SharedLogger.getResource( "MONITOR_SERVICE_UNAVAILABLE" ) );
            throw new NullPointerException();
        }

        // With enabled left false, later loads return nothing and purges throw.
        if ( !strategy.isAvailable() ) {
            SharedLogger.log( LogService.LEVEL_ALL, SharedLogger.getResource( "MONITOR_DB_STRATEGY_NOT_AVAILABLE" ) );
            enabled = false;
            return;
        }

        // get the length of each interval
        intervalMillis = service.getIntervalLength();

        // A save interval of zero or less starts neither task, so persistence stays disabled.
        // intervalMillis must be set before the save task starts, because SaveTask divides by it.
        if ( service.getSaveIntervalMinutes() > 0 ) {
            startSaveTask();
            schedulePurge();
            enabled = true;
        }
    }

    /**
     * The save interval is given in minutes; the first pass waits 10% longer. For example, 5
     * minutes gives delay 300000 ms and firstDelay 330000 ms.
     */
    private void startSaveTask() {
        long delay = service.getSaveIntervalMinutes() * 60000L;
        if ( delay > 0 ) {
            long firstDelay = (long)(1.1 * delay);
            // Continue from the previous task's last saved interval, so intervals already written
            // are not saved again.
            if ( saveTask != null ) {
                // we have been running
                long lastSavedTime = saveTask.getLastSavedTime();
                saveTask = new SaveTask( this, firstDelay, delay, lastSavedTime );
            } else {
                saveTask = new SaveTask( this, firstDelay, delay );
            }
            saveTask.start();
        }
    }

    /**
     * The first purge runs at the next local midnight, then every 86400000 ms (24 hours).
     */
    private void schedulePurge() {

        // calculate the time to next midnight, to be used to schedule the first run of the purge task
        Calendar midnight = Calendar.getInstance();
        // Move to tomorrow, then clear the time fields. HOUR is the 12-hour field, so setting
        // AM_PM to AM lands on 12:00:00.000 AM.
        midnight.add( Calendar.DAY_OF_YEAR, 1 );
        midnight.set( Calendar.MILLISECOND, midnight.getActualMinimum( Calendar.MILLISECOND ) );
        midnight.set( Calendar.SECOND, midnight.getActualMinimum( Calendar.SECOND ) );
        midnight.set( Calendar.MINUTE, midnight.getActualMinimum( Calendar.MINUTE ) );
        midnight.set( Calendar.HOUR, midnight.getActualMinimum( Calendar.HOUR ) );
        midnight.set( Calendar.AM_PM, Calendar.AM );

        purgeTask = new PurgeTask( this );
        purgeTimer = new Timer();
        // The period is a fixed 24 hours. After a daylight saving change, runs shift an hour away
        // from local midnight.
        purgeTimer.scheduleAtFixedRate( purgeTask, midnight.getTime(), 86400000L );
    }

    /**
     * Query the strategy for existing stats and evaluate them. Does not use StatRing.
     * 
     * @param statNames names of stats to query
     * @param statIds id of stats to query
     * @param statKeyNames key to sub-stats
     * @param startTime start time of query window
     * @param endTime end time of query window
     * @return the evaluated stats, or null if the query failed
     */
    List loadAndEvaluateStats( String[] statNames, int[] statIds, String[] statKeyNames, long startTime, long endTime ) {

        SharedLogger.log( LogService.LEVEL_ALL, "PersistentManager::Loading and evaulating statistics" );

        // Disabled gives an empty list. A failed query below gives null instead.
        if ( !enabled ) {
            SharedLogger.log( LogService.LEVEL_ALL, SharedLogger.getResource( "MONITOR_DB_STRATEGY_NOT_AVAILABLE" ) );
            return new ArrayList();
        }

        List stats = null;

        try {
            stats = strategy.computeStatistics( statNames, statIds, statKeyNames, startTime, endTime );
        } catch ( MonitorException e ) {
            // The failure is logged and stats stays null.
            SharedLogger.log( LogService.LEVEL_WARN, SharedLogger.getResource( "EV_MONITOR_SERVICE_LOADANDEVALSTAT_EXCEPTION" ) + ( e.getCause() != null ? e.getCause() : e ).getLocalizedMessage() );
        }

        return stats;
    }

    /**
     * Load the stored stats for the given keys into the given map of StatRings.
     * 
     * @param keys names of stats to query
     * @param startTime start time of query window
     * @param endTime end time of query window
     * @param stats map of StatRings to place loaded stats into, keyed by relevant stat name
     */
    void loadStats( Collection keys, long startTime, long endTime, Map stats ) {

        SharedLogger.log( LogService.LEVEL_ALL, "PersistentManager::Loading statistics" );

        // Disabled leaves the caller's map untouched.
        if ( !enabled ) {
            SharedLogger.log( LogService.LEVEL_ALL, SharedLogger.getResource( "MONITOR_DB_STRATEGY_NOT_AVAILABLE" ) );
            return;
        }

        Iterator i = keys.iterator();

        // descriptors of the requested stats that are being monitored
        List statItems = new ArrayList();

        // add all the stats to track into the collection
        while ( i.hasNext() ) {
            Object name = i.next();
            // Only names already registered through recordStat are queried. Unknown keys are
            // dropped silently.
            StatDescriptor descriptor = (StatDescriptor)statsByName.get( name ); // lets go find this item in our master
            if ( descriptor != null ) {
                statItems.add( descriptor );
            }
        }

        // no point in continuing query if there is still nothing in list
        if ( statItems.size() == 0 ) {
            return;
        }

        try {
            // perform the query for these stats over the period
            List results = strategy.selectRecords( statItems, startTime, endTime );

            // nothing was loaded
            if ( results == null ) {
                return;
            }

            // for each result, sort into appropriate buckets
            for ( int j = 0; j < results.size(); j++ ) {

                // Every loaded record is applied to every requested descriptor. A descriptor with
                // no values in a record still gets an all-zero accumulator in that record's
                // bucket.
                for ( Iterator it = statItems.iterator(); it.hasNext(); ) {

                    StatDescriptor statItem = (StatDescriptor)it.next(); // get the item in our master
                    StatAccumulator accumulator = new StatAccumulator(); // create the accumulator for the loaded values

                    int[] statIds = statItem.getStatIds(); // get the id's for the item

                    for ( int a = 0; a < statIds.length; a++ ) {
                        // read the value for the id from the current result
                        Number value = ( (StatRecord)results.get( j ) ).getIndexed( statItem.name, statIds[a] );

                        // add the value to the accumulator
                        if ( value != null ) {
                            accumulator.setValue( statIds[a], value );
                        }
                    }

                    // find the ring for this item of the map
                    StatRing track = (StatRing)stats.get( statItem.name );

                    // no ring in the map yet
                    if ( null == track ) {
                        // The ring is built from the window midpoint and half the window length.
                        // For example, a window of 1000 to 5000 gives 3000 and 2000.
                        track = new StatRing( startTime + ( endTime - startTime ) / 2, service.getIntervalLength(), ( endTime - startTime ) / 2 );
                        stats.put( statItem.name, track );
                    }

                    track.setLoaded( true );

                    // place the accumulator into the relevant bucket
                    track.putBucket( ( (StatRecord)results.get( j ) ).getTime(), accumulator );
                }
            }
        } catch ( MonitorException e ) {
            SharedLogger.log( LogService.LEVEL_WARN, SharedLogger.getResource( "EV_MONITOR_SERVICE_LOADSTAT_EXCEPTION" ) + ( e.getCause() != null ? e.getCause() : e ).getLocalizedMessage() );

        }
    }

    /**
     * Disable the saving/purging of statistics.
     */
    void disablePersistence() {

        SharedLogger.log( LogService.LEVEL_ALL, "PersistentManager::Disable Persistence" );

        // Only acts when enabled, so repeated calls do nothing. saveTask.cancel blocks until the
        // save thread has made its final pass.
        if ( enabled ) {
            saveTask.cancel();
            purgeTimer.cancel();
            purgeTask.cancel();
            enabled = false;
        }
    }

    /**
     * Mark the stat for persistent save
     */
    void recordStat( String itemName, int stat ) {
        // The lock makes check-then-put atomic, and it is the same lock the save task holds while
        // iterating descriptors.
        synchronized ( statsByName ) {
            if ( statsByName.containsKey( itemName ) ) {
                ( (StatDescriptor)statsByName.get( itemName ) ).addStat( stat );
            } else {
                StatDescriptor si = new StatDescriptor( itemName );
                si.addStat( stat );
                statsByName.put( itemName, si );
            }
        }
    }

    /**
     * Remove statistics older than the given date.
     * 
     * @param date the date to purge statistics older than
     * @return the result of the strategy's purge
     */
    int purgeOlderThan( Date date ) throws MonitorException {

        // A disabled manager throws instead of purging silently.
        if ( enabled ) {
            return strategy.purgeBefore( date );
        } else {
            throw new MonitorException( SharedLogger.getResource( "MONITOR_DB_STRATEGY_NOT_AVAILABLE" ) );
        }
    }
}
