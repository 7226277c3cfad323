package net.rim.ippp.monitor.stats;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * This interface specifies the methods that a backfill strategy must implement so that each different strategy can be
 * referenced through a single common interface.
 *
 */
public interface BackfillStrategy
{
    /**
     * Obtain statistics records from some persistent storage medium
     * 
     * @param cat
     *            Information to be returned
     * @param from
     *            The beginning time of the records returned
     * @param till
     *            The ending time of the records returned
     * @return
     *            a list of StatisticsRecord with the data retrieved
     * @exception
     *            StoreException
     */
    public List getRecords( Collection cat, long from, long till ) throws StoreException;


    /**
     * Obtains an aggregate value from a range of records for each given category and subcategory.
     * 
     * @param categories
     *            The String category name of the data being aggregated
     * @param subcats
     *            The integer value of the subcategory that shall be aggregated
     * @param aggregates
     *            The String types of aggregation that shall be performed
     * @param start
     *            The start time of the interval being aggregated
     * @param end
     *            The end time of the interval being aggregated
     * @return a List containing the aggregated values obtained
     */
    public List getAggregates( String[] categories, int[] subcats, String[] aggregates, long start, long end )
        throws StoreException;


    /**
     * Report a set of data that is expected to be stored in a historical storage medium
     * 
     * @param rec
     *            a StatisticsRecord representing the statistics data to be saved
     * @exception
     *            StoreException
     */
    public void storeRecord( StatisticsRecord rec ) throws StoreException;


    /**
     * Purge data that is dated before the given date.
     * 
     * @param why
     *            Identifies the data that may be purged.
     * @param before
     *            A date to purge data entries before.
     * @return The number of data entries that were purged.
     * @exception
     *            StoreException
     */
    public int purgeBefore( String why, Date before ) throws StoreException;


    /**
     * Tells whether the store can be used. In DatabaseBackfillStrategy this turns false once the
     * one-time database check fails, and getRecords, getAggregates, storeRecord and purgeBefore
     * then throw StoreException instead of touching storage.
     */
    public boolean isAvailable();

}
