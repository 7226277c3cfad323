package net.rim.web.server.servlets.admincommands.statistics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.monitor.StatisticsString;
import net.rim.web.server.servlets.tags.monitor.IntervalInfo;

/**
 * Class that manages the state of the user settings relating to what statistics
 * and configuration details have been selected for display on the statistics
 * pages.  An instance of this class is stored on a session object under the key
 * BEAN_NAME.
 */
public class StatisticsDisplayConfiguration {
    /**
     * This session attribute key lets this command and StatisticsWebCommand share one instance.
     */
    public static final String BEAN_NAME = "statDisplayConfig";

    
    /**
     * Stores the StatisticsString objects corresponding to individual statistics
     * to display.
     */
    private Set displayStats_;
    
    /**
     * Stores the IntervalInfo objects which make up the intervals to display
     * to the user.
     */
    private Set intervals_;
    
    /**
     * Stores a cached copy of the statistics retrieved from MDS.
     */
    private StatisticsString[] allMDSStats_;

    /**
     * Creates a default configuration.  The MDS statistics are looked up and stored, the list
     * of statistics to display is set to be that of all statistics available, and three time
     * intervals are added to the display intervals (1 hour, 6 hours, and 23 hours 59 minutes)
     */
    public StatisticsDisplayConfiguration() {
        // TreeSets keep the display order sorted and drop duplicates. Because they use natural
        // ordering, StatisticsString and IntervalInfo must be mutually comparable.
        displayStats_ = new TreeSet();
        intervals_ = new TreeSet();
        // refresh() must run first because the default selection copies the statistics it loads.
        refresh();
        initDefaultConfiguration();
    }
    
    /**
     * Updates the stats to the latest available from MDS; If the statistics cannot
     * be retrieved, it sets the internal reference for available MDS stats to null.
     */
    synchronized public void refresh() {
        try { 
            // Any failure leaves the cache null, and callers treat null as statistics being
            // unavailable.
            allMDSStats_ = StatisticsLogger.getStatisticStrings();
        } catch(Exception possibleNPE) {
            allMDSStats_ = null;
        }
    }
    /**
     * @return Returns the cached array of all statistics.
     */
    public StatisticsString[] getAllMDSStats() {
        return allMDSStats_;
    }
    /**
     * @param allMDSStats The allMDSStats_ to set.
     */
    synchronized public void setAllMDSStats(StatisticsString[] allMDSStats) {
        this.allMDSStats_ = allMDSStats;
    }
    
    synchronized public String[] getAllMDSStatNames() {
        int originalLength = allMDSStats_.length;
        // A HashSet collapses statistics that share a name, so the order of the returned names is
        // unspecified.
        Set subjects = new HashSet();
        for(int i = 0; i < originalLength; i++) {
            subjects.add(allMDSStats_[i].getStatisticsName());
        }
        return (String[])subjects.toArray(new String[subjects.size()]);
    }
    
    public synchronized StatisticsString[] getDisplayStatistics() {
        // Returns a new array in sorted order, so callers can index it, and changing the array
        // does not change the set.
        return (StatisticsString[])displayStats_.toArray(new StatisticsString[displayStats_.size()]);
    }

    synchronized public void setDisplayStatistics(StatisticsString[] stats) {
        displayStats_.clear();
        displayStats_.addAll(Arrays.asList(stats));
    }
    
    synchronized public void addStatisticsToDisplay(StatisticsString stats) {
        displayStats_.add(stats);
    }
    
    synchronized public void removeStatisticFromDisplay(StatisticsString stats) {
        displayStats_.remove(stats);
    }

    synchronized public void removeStatisticsFromDisplay(StatisticsString[] stats) {
        // Entries that are not present are ignored. Matching follows the set's ordering.
        displayStats_.removeAll(Arrays.asList(stats));
    }

    
    synchronized public IntervalInfo[] getDisplayIntervals() {
        return (IntervalInfo[])intervals_.toArray(new IntervalInfo[intervals_.size()]);
    }

    synchronized public void setDisplayIntervals(IntervalInfo[] intervals) {
        intervals_.clear();
        intervals_.addAll(Arrays.asList(intervals));
    }
    
    synchronized public void addDisplayInterval(IntervalInfo interval) {
        intervals_.add(interval);
    }
    
    synchronized public void removeDisplayInterval(IntervalInfo interval) {
        intervals_.remove(interval);
    }

    synchronized public void removeDisplayIntervals(IntervalInfo[] intervals) {
        intervals_.removeAll(Arrays.asList(intervals));
    }
    
    private void initDefaultConfiguration() {
        StatisticsString[] allStats = getAllMDSStats();
        if (allStats != null) {
            setDisplayStatistics(allStats);
        }
        // 3,600,000 ms = 60 × 60 × 1000, which is one hour. 21,600,000 ms is six hours, and
        // 86,340,000 ms is 1,439 minutes, or 23 hours 59 minutes.
        addDisplayInterval(new IntervalInfo(null, null, 3600000L, false));
        addDisplayInterval(new IntervalInfo(null, null, 21600000L, false));
        addDisplayInterval(new IntervalInfo(null, null, 86340000L, false));        
    }
}
