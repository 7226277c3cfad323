/*
 * Timer task that purges persisted statistics older than a configured age. Each run reads
 * Statistics.HistorySizeDays from the manager's properties, using 90 when it is unset or not a
 * number. It then steps the current time back that many days and passes that moment as the cutoff
 * to the manager's persistence purge.
 */
package net.rim.shared.service.monitor.impl;

import java.util.Calendar;
import java.util.TimerTask;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;

class PersistenceManager$HistoryPurgeTask extends TimerTask {
   private final PersistenceManager manager;

   PersistenceManager$HistoryPurgeTask(PersistenceManager manager) {
      this.manager = manager;
   }

   public void run() {
      // The outer catch keeps any failure inside run, since an exception escaping a TimerTask ends
      // the Timer thread and its other tasks.
      try {
         Calendar calendar = Calendar.getInstance();
         int historyDays = -1;

         try {
            historyDays = Integer.parseInt(PersistenceManager.accessProperties(this.manager).getProperty("Statistics.HistorySizeDays", Integer.toString(90)));
         } catch (NumberFormatException e) {
            historyDays = 90;
         }

         SharedLogger.log(3, SharedLogger.getResource("PURGE_STAT_TASK_EXECUTE") + " " + historyDays);
         // A value of zero or less skips the purge; e.g. -1 is only logged.
         if (historyDays > 0) {
            // 6 is Calendar.DAY_OF_YEAR: step back by the configured number of days
            calendar.add(6, historyDays * -1);

            try {
               PersistenceManager.accessPersistence(this.manager).purgePersistentStatistics(null, calendar.getTime());
            } catch (ServiceException e) {
               SharedLogger.log(2, SharedLogger.getResource("EV_MONITOR_SERVICE_PURGESTAT_EXCEPTION") + " " + e);
            }
         }
      } catch (Throwable t) {
         SharedLogger.log(2, SharedLogger.getResource("EV_MONITOR_SERVICE_PURGESTAT_EXCEPTION") + " " + t);
      }

   }
}
