package net.rim.web.server.servlets.admincommands.statistics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import net.rim.ippp.monitor.StatisticEntry;
import net.rim.shared.StatisticsLogger;
import net.rim.web.server.servlets.tags.monitor.IntervalInfo;

/**
 * Statistics page configuration JavaBean.
 *
 */
public class StatisticsDisplayConfiguration
{
    /**
     * Session attribute key shared by the statistics page command and the configuration commands;
     * both read and store the bean under it.
     */
    public static final String BEAN_NAME = "statDisplayConfig";

    /**
     * Array of all statistics available from MDS.
     */
    private StatisticEntry[] allMDSStats_;
    /**
     * Set of StatisticEntry objects determining which statistics are to be displayed.
     */
    private Set displayStats_;
    /**
     * Set of IntervalInfo objects determining which intervals are to be displayed.
     */
    private Set intervals_;

    /**
     * Both sets are TreeSets, so their elements must be mutually comparable and duplicates by
     * compareTo are dropped. The arrays handed out are always in sorted order.
     */
    public StatisticsDisplayConfiguration()
    {
        displayStats_ = new TreeSet();
        intervals_ = new TreeSet();
        // Refresh runs before the defaults so that the default display list is built from the
        // loaded statistics.
        refresh();
        initDefaultConfiguration();
    }
    
    public synchronized void refresh()
    {
        try {
            allMDSStats_ = StatisticsLogger.getStatisticStrings();
        } catch( Exception e ) {
            // A null list is how callers learn that statistics are not available.
            allMDSStats_ = null;
        }
    }

    /**
     * @return Array of all statistics available from StatisticsLogger.
     */
    public StatisticEntry[] getAllMDSStats()
    {
        return allMDSStats_;
    }
    
    /**
     * @param allMDSStats Array of all statistics available from StatisticsLogger.
     */
    public synchronized void setAllMDSStats( StatisticEntry[] allMDSStats )
    {
        this.allMDSStats_ = allMDSStats;
    }
    
    /**
     * @return an array of all unique 'named' statistic report name defined by the available statistics.
     */
    public synchronized String[] getAllMDSStatNames()
    {
        int size = allMDSStats_.length;
        // A HashSet removes repeated names, so the order of the returned array is unspecified.
        Set names = new HashSet();
        
        for( int i = 0; i < size; i++ ) {
            // ensures uniqueness and no duplicates,
            names.add( allMDSStats_[i].getName() );
        }
        
        return (String[]) names.toArray( new String[names.size()] );
    }
    
    /**
     * @return unique set of statistic objects configured for display. 
     */
    public synchronized StatisticEntry[] getDisplayStatistics()
    {
        // Each call returns a new array in the set's sorted order. The configuration commands rely
        // on that order to map submitted indices back to entries.
        return (StatisticEntry[]) displayStats_.toArray( new StatisticEntry[displayStats_.size()] );
    }

    /**
     * Set the array of unique statistic objects configured for display.
     *
     * @param stats of statistic objects configured for display.
     */
    public synchronized void setDisplayStatistics( StatisticEntry[] stats )
    {
        displayStats_.clear();
        displayStats_.addAll( Arrays.asList( stats ) );
    }

    /**
     * Add a statistic entry for display.
     *
     * @param stat that is to be displayed.
     */
    public synchronized void addStatisticsToDisplay( StatisticEntry stat )
    {
        displayStats_.add( stat );
    }

    /**
     * Remove a statistic from display.
     *
     * @param stat to be removed for display.
     */
    public synchronized void removeStatisticFromDisplay( StatisticEntry stat )
    {
        displayStats_.remove( stat );
    }

    /**
     * Remove an array of statistics from display.
     *
     * @param stats to be removed for display.
     */
    public synchronized void removeStatisticsFromDisplay( StatisticEntry[] stats )
    {
        displayStats_.removeAll( Arrays.asList( stats ) );
    }

    /**
     * @return unique set of interval objects configured for display.
     */
    public synchronized IntervalInfo[] getDisplayIntervals()
    {
        return (IntervalInfo[]) intervals_.toArray( new IntervalInfo[intervals_.size()] );
    }

    /**
     * Set the array of unique interval objects configured for display.
     *
     * @param intervals of interval info objects configured for display.
     */
    public synchronized void setDisplayIntervals( IntervalInfo[] intervals )
    {
        intervals_.clear();
        intervals_.addAll( Arrays.asList( intervals ) );
    }

    /**
     * Add a Date offset for display.
     *
     * @param interval that is to be displayed.
     */
    public synchronized void addDisplayInterval( IntervalInfo interval )
    {
        intervals_.add( interval );
    }

    /**
     * Remove a Date offset from display.
     *
     * @param interval to be removed for display.
     */
    public synchronized void removeDisplayInterval( IntervalInfo interval )
    {
        intervals_.remove( interval );
    }

    /**
     * Remove an array of intervals from display.
     *
     * @param intervals to be removed for display.
     */
    public synchronized void removeDisplayIntervals( IntervalInfo[] intervals )
    {
        intervals_.removeAll( Arrays.asList( intervals ) );
    }

    private void initDefaultConfiguration()
    {
        if( getAllMDSStats() != null ) {
            setDisplayStatistics( getAllMDSStats() );
        }
        addDisplayInterval( new IntervalInfo( null, null, 3600 * 1000, false ) ); // 1 hour
        addDisplayInterval( new IntervalInfo( null, null, 21600 * 1000, false ) ); // 6 hours
        addDisplayInterval( new IntervalInfo( null, null, 86340 * 1000, false ) ); // 23 hours, and 59 minutes
    }
}
