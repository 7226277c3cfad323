package net.rim.ippp.monitor;

import java.util.Date;

import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.mds.server.core.service.Service2;

/**
 * This interface is an abstraction that describes a monitoring system
 * It is used as  a facility for gathering statistics about a product.
 */
public interface StatisticsMonitor extends Service2, StatisticNames {
	public static final String MONITOR_NAME = "Monitor";
	/**
	 * Created once, when this interface is first initialized, and shared by every implementation.
	 */
	public static final Date startedAt = new Date();

	// time constants in milliseconds
	public static final long ONE_MINUTE_MILLIS = 60000L;
	/**
	 * 60 × 60,000 = 3,600,000 ms.
	 */
	public static final long ONE_HOUR_MILLIS = 60 * ONE_MINUTE_MILLIS;
	/**
	 * 24 × 3,600,000 = 86,400,000 ms.
	 */
	public static final long ONE_DAY_MILLIS = 24 * ONE_HOUR_MILLIS;

	public static final int MIN_INTERVAL = 1;
	public static final int HOURS_PER_DAY = 24;
	/**
	 * 90 days is 7,776,000,000 ms, beyond int range, so it must be multiplied as a long by
	 * ONE_DAY_MILLIS.
	 */
	public static final int RETENTION_DAYS = 90;
	public static final int DEFAULT_RETRY_COUNT = 5;

	/**
	 * Logs an event.  An event consists of a short name and an array of data
	 * values which can be used to describe details of that event.
	 */
	void logEvent( String descriptor, String[] data );

	/**
	 * This method can be used in order to post a status from a derived service.
	 */
	void postStatus( String statisticsName, String statisticsValue );

	/**
	 * This is a convenience protocol for adding in a statistics variable
	 * or statistics to the monitor.
	 */
	void addStatisticVariable( String name );

	/**
	 * This sets the named statistic value.
	 */
	void logStatisticValue( String name, Number value );

	/**
	 * This method removes the stat from the the monitor.
	 */
	void removeStatisticVariable( String name );

	/**
	 * This method logs an entire statistic record.
	 * @param name the name of the statistic
	 * @param statisticRecord the statistic record which contains the data
	 */
	public void logStatisticRecord(String name, StatisticRecord statisticRecord);

	/**
	 * This method gets the data points between the start and end times of the
	 * statistics specified.
	 * @param rollups the rollups to read from
	 * @param aggregateTypes the aggregate types to retrieve
	 * @param statistics the names of the statistics
	 * @param start time in milliseconds at start of requested data
	 * @param end time in milliseconds at end of requested data
	 * @return data points in an range
	 */
	public Number[] getStatisticValues(String[] rollups,
        int[] aggregateTypes,
        String[] statistics,
	    long start,
	    long end) throws PushServiceException;

	/**
	 * Returns a count of total statistic points posted since start ms
	 */
	int countSince(String statistic,Date start) throws PushServiceException;

	public boolean isMonitorRunning();

	public long getUptimeMillis();

	public String[] getStatisticNames();

	public StatisticsRegistry getRegistry();

}
