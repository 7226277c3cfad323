/*
 * The persistence contract for monitor statistics. Single StatRecords go in through store and come
 * back either raw, filtered by descriptor and time range, or aggregated per statistic name.
 * purgeBefore drops old records by date, and every data method can fail with MonitorException.
 */
package net.rim.shared.service.monitor.file;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.rim.utility.monitor.MonitorException;

/**
 * Where the monitor service keeps its statistics between runs: the
 * {@link PersistentManager} stores each saved interval through it and reads
 * them back from it.
 */
public interface MonitorStrategy
{
    /**
     * @return the {@link StatRecord}s of the given {@link StatDescriptor}s whose time lies in
     *         [start, end).
     */
    List selectRecords( Collection statDescrs, long start, long end ) throws MonitorException;

    /**
     * @return one aggregated value per statistic name, over [startTime, endTime).
     */
    List computeStatistics( String[] statNames, int[] statTypes, String[] valueTypes, long startTime, long endTime )
            throws MonitorException;

    /**
     * The record's time decides which later range queries and purges include it.
     */
    void store( StatRecord record ) throws MonitorException;

    /**
     * @return the number of records removed.
     */
    int purgeBefore( Date cutoffDate ) throws MonitorException;

    boolean isAvailable();
}
