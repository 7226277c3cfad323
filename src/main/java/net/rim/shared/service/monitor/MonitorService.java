/*
 * Defines the monitor service that records statistics, events and messages and answers queries
 * over them, on top of the managed-service lifecycle and the Statistics contract it extends.
 * Writers use the log methods and flush. Readers call computeStatistics over a start and end time,
 * which can throw ServiceException2. The constants give the service name, time units in
 * milliseconds, and retention and retry defaults. startDate is fixed once, when the interface is
 * initialized.
 */
package net.rim.shared.service.monitor;

import java.util.Date;

import net.rim.shared.service.ManagedService;
import net.rim.shared.service.ServiceException2;

public interface MonitorService
        extends ManagedService, Statistics {

    void logEvent(String name, String values[]);

    void logString(String name, String value);

    void logMessage(String message);

    void logLongValue(String name, Long value);

    void logDoubleValue(String name, Double value);

    void clearStatistic(String name);

    void logInstantValue(String name, Long value);

    void logMaxValue(String name, Long value);

    void logStatistic(String name, StatisticRecord record);

    void logConnectionEvents(ServiceType serviceType, String name, OperationResult result, int value, String details);

    void flush();

    Number[] computeStatistics(String statNames[], int statTypes[], String valueTypes[], long startTime, long endTime)
            throws ServiceException2;

    int purgeBefore(Date cutoffDate);

    boolean isEnabled();

    long getLastUpdate();

    String[] getStatisticNames();

    StatisticsRegistry getRegistry();

    void logUserStats(String name, boolean flag, String value, long firstCount, double firstValue, long secondCount,
            double secondValue, long thirdCount);

    void removeStatistic(String name);

    void enableStatistic(String name, int type);

    boolean isInitialized();

    public static final String serviceName = "Monitor";
    public static final Date startDate = new Date();
    public static final long minuteMillis = 60000L;
    public static final long hourMillis = 3600000L;
    /**
     * 0x5265c00 is 86,400,000, which is 24 times hourMillis.
     */
    public static final long dayMillis = 0x5265c00L;
    public static final int defaultInterval = 1;
    public static final int hoursPerDay = 24;
    public static final int retentionDays = 90;
    public static final int maxRetries = 5;
}
