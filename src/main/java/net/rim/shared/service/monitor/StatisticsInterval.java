package net.rim.shared.service.monitor;

/**
 * Interface used to access standard statistics information.
 */
public interface StatisticsInterval extends Cloneable
{

	/**
	 * Maximum value recorded for the specified statistics variable. 
	 */
	public static final int MAX = 0;
	/**
	 * Minimum value recorded for the specified statistics variable.
	 */
	public static final int MIN = 1;
	/**
	 * Total amount for the specified statistics variable.
	 */
	public static final int TOTAL = 2 ;
	/**
	 * Total number of recorded values for the specified statistics variable.
	 */
	public static final int COUNT = 3 ;
	/**
	 * Start time of the interval for which the statistics are recorded.
	 */
	public static final int START_TIME = 4 ;
	/**
	 * End time of the interval for which the statistics are recorded.
	 */
	public static final int END_TIME = 5;
	/**
	 * Average value for the specified statistics variable.
	 */
	public static final int AVERAGE = 6 ;
	/**
	 * Sampling rate
	 */
	public static final int SAMPLING_RATE = 7;	
	/**
	 * Time average value for the specified statistics variable.
	 */
	public static final int TIME_AVERAGE = 8 ;
	/**
	 * Instant value for the specified statistics variable.
	 */
	public static final int INSTANT = 9;	

	/**
	 * Returns a specific value for this statistics interval.
	 * @param field field identifier.
	 * @return field value.
	 */
	public Number get(int field);

	/**
	 * Set a specifi value on a specific field.
	 * @param field field identifier.
	 * @param value value associated to the specified field.
	 */
	public void set(int field, Number value);

	/**
	 * Add interval to statistics.  This method will accumulate all useful statics for the passed in interval 
	 * into the current one.
	 * @param statisticsInterval statisticsInterval interval to be added.
	 */
	public void add(StatisticsInterval statisticsInterval);
	
	/**
	 * Add interval from a different clock-domain to statistics.  This method will accumulate all useful statics for 
	 * the passed in interval into the current one.
	 * @param statisticsInterval statisticsInterval interval to be added.
	 */
	public void addRemote(StatisticsInterval statisticsInterval);

	/**
	 * Records new a new value for the specified statistic variable in the current interval.
	 * @param value statistic value.
	 */
	public void recordValue(Number value);         
}
