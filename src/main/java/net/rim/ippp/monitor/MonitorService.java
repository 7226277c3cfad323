/*
 * Declares the monitor service that records statistic values, events and statuses, answers
 * time-range queries and exposes the StatisticsRegistry.
 */
package net.rim.ippp.monitor;

import java.util.Date;

import net.rim.ippp.services.ManagedService;
import net.rim.ippp.services.ServiceException;
import net.rim.shared.service.monitor.Statistics;

public interface MonitorService extends ManagedService, Statistics {
   String MONITOR_NAME = "Monitor";
   /**
    * Set once when the interface is initialized, so it marks that moment rather than any later
    * start call.
    */
   Date START_TIME = new Date();
   long MINUTE_MILLIS = 60000L;
   /**
    * Derived as 60 minutes of 60000 ms; the day is 24 of these.
    */
   long HOUR_MILLIS = 3600000L;
   long DAY_MILLIS = 86400000L;
   int DEFAULT_INTERVAL = 1;
   int HOURS_PER_DAY = 24;
   int RETENTION_DAYS = 90;
   int DEFAULT_BATCH = 5;

   void logEvent(String name, String[] args);

   void postStatus(String name, String status);

   void addVariable(String name);

   void logValue(String name, Number value);

   void reset(String name);

   void setRecord(String name, StatisticRecord record);

   Number[] query(String[] names, int[] kinds, String[] operations, long startTime, long endTime) throws ServiceException;

   int getIndex(Date date) throws ServiceException;

   boolean isRunning();

   long getCurrentTime();

   String[] getNames();

   StatisticsRegistry getStatistics();
}
