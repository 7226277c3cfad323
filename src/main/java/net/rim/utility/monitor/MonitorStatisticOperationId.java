package net.rim.utility.monitor;

/**
 * The MonitorStatisticOperation interface contains string descriptors for the possible samplable and analytical
 * operations. It also contains the constant id's which refer to these operations.
 */
public interface MonitorStatisticOperationId
{
    /**
     * Find the maximum value contained in the period.
     */
    public static final int OPERATION_MAX_ID = 1;

    /**
     * Find the minimum value contained in the period.
     */
    public static final int OPERATION_MIN_ID = 2;

    /**
     * Sum of all data points in the period.
     */
    public static final int OPERATION_SUM_ID = 3;

    /**
     * Find the average value over the period.
     */
    public static final int OPERATION_AVERAGE_ID = 4;

    /**
     * Count the number entries in this period.
     */
    public static final int OPERATION_COUNT_ID = 5;

    /**
     * Operation name for max for sampling purposes
     */
    public static final String OPERATION_MAX_STRING = "MAX";

    /**
     * Operation name for min sampling purposes
     */
    public static final String OPERATION_MIN_STRING = "MIN";

    /**
     * Operation name for sum for sampling purposes
     */
    public static final String OPERATION_SUM_STRING = "SUM";

    /**
     * Operation name for average for sampling purposes
     */
    public static final String OPERATION_AVERAGE_STRING = "AVERAGE";

    /**
     * Operation name for number of entries for sampling purposes
     */
    public static final String OPERATION_COUNT_STRING = "COUNT";

    /**
     * Operation name for max for statistic contruction
     */
    public static final String SQLOPERATION_MAX = "MAX";

    /**
     * Operation name for min for statistic contruction
     */
    public static final String SQLOPERATION_MIN = "MIN";

    /**
     * Operation name for total for statistic contruction
     */
    public static final String SQLOPERATION_TOTAL = "SUM";

    /**
     * Operation name for average for statistic contruction
     */
    public static final String SQLOPERATION_AVERAGE = "AVG";
}
