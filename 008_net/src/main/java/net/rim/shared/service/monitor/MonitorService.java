package net.rim.shared.service.monitor;

import java.util.Date;

import net.rim.shared.service.Service;
import net.rim.shared.service.ServiceException;

/**
 * Monitor service interface.
 */
public interface MonitorService extends Service, Statistics {
	
   /** Name of the monitor service. */
   public static final String serviceName = "Monitor";

   /** Constants used in order to compute
    *   offsets between periods. */
   public final static Date STATISTICS_START_TIME = new Date();
   /**
    * The long literal keeps all three products in long arithmetic: 60,000, 3,600,000 and
    * 86,400,000 ms.
    */
   public final static long MINUTE_MILLIS = 1000 * 60L;
   public final static long HOUR_MILLIS = 60L * MINUTE_MILLIS;
   public final static long DAY_MILLIS = 24L * HOUR_MILLIS;

   /**
    * With these defaults, 24 hours of one-minute intervals spans 1,440 intervals.
    */
   public static final int DEFAULT_INTERVAL_LENGTH_MINUTES  = 1;
   public static final int DEFAULT_MEMORY_SIZE_HOURS = 24;
   /**
    * Ninety days is 7,776,000,000 ms, which exceeds the int range, so any arithmetic on it must
    * use the long constants above.
    */
   public static final int DEFAULT_STATISTICS_HISTORY_DAYS = 90;
   /** The time interval in minutes between two sets of values
    *   saved  to the permanent storage. */
   public static final int DEFAULT_SAVE_INTERVAL_LENGTH_MINUTES = 5;

   /**
   * Log an event
   * @param eventCode, which is a string such as "EVENT_SHUTDOWN"
   * @param eventParams, which is an array of string that almost always contains three strings :
   *     eventParams[0] : product name   (e.g. : "MDS-CS")
   *     eventParams[1] : object name (e.g. : "MailConnector")
   *     eventParams[2] : sub-object name (e.g. : "BbMailConnector")
   */
   public void logEvent(String eventCode, String[] eventParams);

   /**
   *  Post a  status to MDS early log variable table
   */
   public void logStatus( String key, String value) ;

   /**
    * Add a new status statistic variable
    * @param statusName the variable name
    */
   public void addStatisticVariable(String statusName) ;
   /**
    * Log a value for the current variable for the current instant in time.
    */
   public void logStatisticValue(String statisticName, Number value);
   /**
    * Increment by 1 of the variable for the current instant in time.
    */
   public void incrementStatistic(String statisticName);
   /**
    * Create a statistic with a static value.
    * @param statisticName
    */
   public void logRemoteStatistic(String statisticName, StatisticsInterval statInterval);
   
   /**
    * Apply a set of specified operations to the previously recorded statistics.
    * @param statisticsNames array of statistic names.
    * @param operations array of operation indexes
    * @param startTime of time interval.
    * @param endTime of time interval.
    * @return an array representing the statistics representing the applied operations .
    */
   public Number[] applyOperation(String[] statisticsNames, int[] operations, String[] opNames,
                                  long startTime, long endTime) throws ServiceException ;
   /**
    * Purge the statistics stored ont the persistent layer.
    * @param statisticsName the name of the statistic to be purged.
    * @param purgeDate the date up untill which the records must be deleted.
    * @return number of records deleted.
    */
   public int purgePersistentStatistics(String statisticsName, Date purgeDate) throws ServiceException ;

   /**
    * Returns true if a persistent layer is available for storing statistics.
    * @return true if a persistent layer is available for storing statistics.
    */
   public boolean isPersistenceStrategyAvailable();

   /**
    * Returns the statistics memory size in hours.
    * @return the statistics memory size in hours.
    */
   public long getMemorySizeInHours();

	 /**
    * Get the names of the statistics monitored by the service
    * @return the names of the statistics monitored by the service
    */
	 public String[] getStatsNames();

	/**
	 * Returns the mapping between statistic fields and log codes that the service uses to name
	 * what it records.
	 */
	public StatisticsMapping getStatisticsMapping();
}
