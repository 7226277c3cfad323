package net.rim.shared.service.monitor.impl;

/**
 * The save interval default is the string "2", in minutes. The two job flags are the distinct
 * powers of two 1 and 2.
 */
public interface MonitorServiceConstants {

    /** Stores default value for save time interval */
    public static final String MONITOR_SAVE_TIME_INTERVAL_DEFAULT_IN_MINUTES = Long
            .toString(2L);

    /** Flag denoting that we are saving statistics */
    public static final int JDBC_JOB_IS_STATISTICS_SAVE_ENABLED = 1;

    /** Flag denoting that we are logging events */
    public static final int JDBC_JOB_IS_EVENT_LOGGING_ENABLED = 2;

}
