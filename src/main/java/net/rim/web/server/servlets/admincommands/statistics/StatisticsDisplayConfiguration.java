/*
 * Holds one session's statistics display state: the known statistics loaded from StatisticsLogger,
 * and sorted sets of the statistics and intervals chosen for display. The constructor loads the
 * statistics, shows all of them and adds three default intervals. A null statistics array means
 * the statistics are unavailable, and callers check for this through getAllMDSStats. The displayed
 * items are handed out as new arrays built under the instance lock.
 */
package net.rim.web.server.servlets.admincommands.statistics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.monitor.StatisticsString;
import net.rim.web.server.servlets.tags.monitor.IntervalInfo;

public class StatisticsDisplayConfiguration {
    public static final String SESSION_KEY = "statDisplayConfig";

    private StatisticsString[] allMDSStats;
    /**
     * Both sets are TreeSets, so their elements must be mutually comparable. Arrays come back in
     * sorted order, and elements that compare as equal are kept only once.
     */
    private Set displayStatistics;
    private Set displayIntervals;

    /**
     * Create a new StatisticsDisplayConfiguration from the {@link StatisticsLogger}
     */
    public StatisticsDisplayConfiguration() {
        displayStatistics = new TreeSet();
        displayIntervals = new TreeSet();

        // refresh must run first, because initDefaultConfiguration reads allMDSStats.
        refresh();
        initDefaultConfiguration();
    }

    /**
     * Reloads all known statistics from the {@link StatisticsLogger}
     */
    public synchronized void refresh() {
        try {
            // Any exception replaces the previously loaded array with null.
            allMDSStats = StatisticsLogger.getStatisticStrings();
        } catch (final Exception sbe) {
            // assume known statistics no longer available
            allMDSStats = null;
        }
    }

    /**
     * Gets all known {@link StatisticsString}s
     * 
     * @return all known StatisticsStrings, or null if they are not available
     */
    public StatisticsString[] getAllMDSStats() {
        return allMDSStats;
    }

    public synchronized void setAllMDSStats(final StatisticsString[] allMDSStats) {
        this.allMDSStats = allMDSStats;
    }

    /**
     * @return An array of String containing the names of all MDS statistics
     */
    public synchronized String[] getAllMDSStatNames() {
        // Requires allMDSStats to be non-null. Entries that share a statistics name collapse into
        // one, and the order of the result follows the HashSet.
        final int numNames = allMDSStats.length;
        final HashSet nameSet = new HashSet();
        for (int i = 0; i < numNames; i++) {
            nameSet.add(allMDSStats[i].getStatisticsName());
        }

        final String[] result = new String[nameSet.size()];
        return (String[])nameSet.toArray(result);
    }

    /**
     * @return An array of Statistics that are being displayed
     */
    public synchronized StatisticsString[] getDisplayStatistics() {
        final StatisticsString[] result = new StatisticsString[displayStatistics.size()];
        return (StatisticsString[])displayStatistics.toArray(result);
    }

    /**
     * Clears and refills the existing set instead of replacing it. A null array throws from
     * Arrays.asList.
     */
    public synchronized void setDisplayStatistics(final StatisticsString[] statistics) {
        displayStatistics.clear();
        displayStatistics.addAll(Arrays.asList(statistics));
    }

    public synchronized void addStatisticsToDisplay(final StatisticsString statistic) {
        displayStatistics.add(statistic);
    }

    public synchronized void removeStatisticFromDisplay(final StatisticsString statistic) {
        displayStatistics.remove(statistic);
    }

    public synchronized void removeStatisticsFromDisplay(final StatisticsString[] statistics) {
        // Elements that are not in the set are ignored.
        displayStatistics.removeAll(Arrays.asList(statistics));
    }

    public synchronized IntervalInfo[] getDisplayIntervals() {
        final IntervalInfo[] result = new IntervalInfo[displayIntervals.size()];
        return (IntervalInfo[])displayIntervals.toArray(result);
    }

    public synchronized void setDisplayIntervals(final IntervalInfo[] intervals) {
        displayIntervals.clear();
        displayIntervals.addAll(Arrays.asList(intervals));
    }

    public synchronized void addDisplayInterval(final IntervalInfo interval) {
        displayIntervals.add(interval);
    }

    public synchronized void removeDisplayInterval(final IntervalInfo interval) {
        displayIntervals.remove(interval);
    }

    public synchronized void removeDisplayIntervals(final IntervalInfo[] intervals) {
        displayIntervals.removeAll(Arrays.asList(intervals));
    }

    /**
     * Called only from the constructor. Intervals are added even when statistics are unavailable:
     * 1 hour, 6 hours and 1439 minutes (a day minus one minute), all in milliseconds with no
     * reference time.
     */
    private void initDefaultConfiguration() {
        // Show everything, if the statistics are available
        if (getAllMDSStats() != null) {
            setDisplayStatistics(getAllMDSStats());
        }

        // Set up default intervals
        addDisplayInterval(new IntervalInfo(null, null, 1 * 60 * 60 * 1000L, false));
        addDisplayInterval(new IntervalInfo(null, null, 6 * 60 * 60 * 1000L, false));
        addDisplayInterval(new IntervalInfo(null, null, 1439 * 60 * 1000L, false));
    }

}
