package net.rim.shared.service.monitor.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.monitor.MonitorService;
import net.rim.shared.service.monitor.StatisticsInterval;
import net.rim.utility.IntSet;
import net.rim.utility.formatting.ThrowableStackTrace;

/**
 * Owns the save thread and the daily purge timer. Both run only between enablePersistence and
 * disablePersistence, and enablePersistence_ records which state is current.
 */
public class PersistenceManager {

  /**
   * Persistent variables
   */
  protected Map persistentVars_ = Collections.synchronizedMap(new HashMap());

  /**
   * Statistics Recorders
   */
  private Map statisticRecorders_ = null;

  /** The MonitorService using this manager **/
  private MonitorServiceImpl monitorService_ = null;

  private PersistenceStrategy strategy_ = null;

  private Timer purgeTimer_ = null;

  private TimerTask purgeTask_ = null;

  private PersistenceTask saveTask_ = null;

  private boolean enablePersistence_ = false;

  private Properties props_ = null;

  /**
   * Save interval in milliseconds.
   */
  private long intervalLengthInMillis_;

  /**
   * Class Constructor
   * 
   * @param props The service properties.
   * @param monServ The MonitorService using this manager.
   * @param strategy Implementation of the saving/loading strategy.
   */
  public PersistenceManager(Properties props, MonitorServiceImpl monServ,
      PersistenceStrategy strategy) {
    statisticRecorders_ = monServ.getStatisticsRecorders();
    strategy_ = strategy;
    this.props_ = props;
    monitorService_ = monServ;
  }

  /**
   * Sets the properties object.
   * 
   * @param props properties
   */
  public void setProperties(Properties props) {
    props_ = props;
  }

  /**
   * Determines whether a PersistenceStrategy is available.
   * 
   * @return true if the strategy is available otherwise false is returned.
   */
  boolean isPersistenceStrategyAvailable() {
    if (strategy_ == null)
      return false;
    return strategy_.isAvailable();
  }

  /**
   * Enables persistence of statistics if the PersistenceStrategy class is available and the
   * StatisticsSaveIntervalLengthMinutes property is positive non-zero value.
   */
  void enablePersistence() {
    SharedLogger.log(5,
        "PersistentManager::Enable Persistence");

    if (monitorService_ == null) {
      SharedLogger.log(1, SharedLogger
          .getResource("MONITOR_SERVICE_UNAVAILABLE"));
      // Fails after logging, before any task starts, because both tasks read intervals and purge
      // through the monitor service.
      throw new NullPointerException();
    }

    if (!strategy_.isAvailable()) {
      SharedLogger.log(5, SharedLogger
          .getResource("MONITOR_DB_STRATEGY_NOT_AVAILABLE"));
      enablePersistence_ = false;
      return;
    }

    // Cached because the save thread divides by it on every pass to count pending intervals.
    intervalLengthInMillis_ = monitorService_.getIntervalLengthInMillis();

    // A save interval of zero or less leaves persistence disabled. The load methods then return
    // empty or nothing, and purge throws.
    if ((monitorService_.getSaveIntervalLengthInMinutes()) > 0) {
      startSaveTask();
      startPurgeTask();
      enablePersistence_ = true;
    }
  }

  /**
   * Starts the save task thread.
   */
  private void startSaveTask() {
    // Minutes are converted to ms. For example, 5 minutes gives a delay of 300000 and an
    // initialDelay of 330000.
    long delay = monitorService_.getSaveIntervalLengthInMinutes() * 60 * 1000;
    if (delay > 0) {
      // Add time buffer to give time for the thread to start and end so
      // that we don't overlap intervals with the last run task.
      long initialDelay = (long) (delay * 1.1);
      // A restarted task continues from the previous task's runTime, so it resumes after the last
      // interval saved. A first task starts from MonitorService.STATISTICS_START_TIME.
      if (saveTask_ != null) {
        long runTime = saveTask_.getRunTime();
        saveTask_ = new PersistenceTask(initialDelay, delay, runTime);
      } else {
        saveTask_ = new PersistenceTask(initialDelay, delay);
      }
      saveTask_.start();
    }
  }

  /**
   * Starts the recurring time purge task.
   */
  private void startPurgeTask() {
    // The first run is the start of the next day in the default time zone.
    Calendar cal = Calendar.getInstance();

    // Set first run to the next day
    cal.add(Calendar.DAY_OF_YEAR, 1);

    // Set to beginning of day
    cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
    cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
    cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
    // HOUR is the 12-hour field, so AM_PM must also be set to land on midnight rather than noon.
    cal.set(Calendar.HOUR, cal.getActualMinimum(Calendar.HOUR));
    cal.set(Calendar.AM_PM, Calendar.AM);

    // Run this every 24 hours.
    purgeTask_ = new HistoryPurgeTask();
    purgeTimer_ = new Timer();

    // At a fixed rate, a late run is followed by catch-up runs instead of shifting later runs off
    // midnight.
    purgeTimer_.scheduleAtFixedRate(purgeTask_, cal.getTime(), 24 * 60
        * 60 * 1000);
  }

  /**
   * Loads and evaluates persistent statistics.
   * 
   * @param varName Persistent variable names.
   * @param statFields Persistent variable statistics.
   * @param evalOp Evaluation operations.
   * @param startTime Start time.
   * @param endTime End time.
   * @return null if unable to load and evaluate statistics, an empty list if persistence is not
   *         enabled, otherwise the list of values returned by the strategy.
   */
  List loadAndEvaluateStatistics(String[] varName, int[] statFields, String[] evalOp,
      long startTime, long endTime) {
    SharedLogger
        .log(5,
            "PersistentManager::Loading and evaulating statistics");

    // A disabled manager returns an empty list, unlike the null returned when the strategy throws.
    if (!enablePersistence_) {
      SharedLogger.log(5, SharedLogger
          .getResource("MONITOR_DB_STRATEGY_NOT_AVAILABLE"));
      return new ArrayList();
    }

    List statVal = null;
    try {
      statVal = strategy_.loadAndEvaluate(varName, statFields, evalOp, startTime, endTime);
    } catch (PersistenceException e) {
      SharedLogger.log(2, SharedLogger
          .getResource("EV_MONITOR_SERVICE_LOADANDEVALSTAT_EXCEPTION")
          + e.getCause().getLocalizedMessage());
    }
    return statVal;
  }

  /**
   * Loads statistics and populates them into memory.
   * 
   * @param varNames Variable names.
   * @param startTime Start time.
   * @param endTime End time.
   * @param statisticRecorders Statistic recorder map to populate the statistics data into.
   */
  void loadStatistics(Collection varNames, long startTime, long endTime, Map statisticRecorders) {
    SharedLogger.log(5,
        "PersistentManager::Loading statistics");

    if (!enablePersistence_) {
      SharedLogger.log(5, SharedLogger
          .getResource("MONITOR_DB_STRATEGY_NOT_AVAILABLE"));
      return;
    }

    List loadInfos = new ArrayList();
    Iterator it = varNames.iterator();
    while (it.hasNext()) {
      // Only names registered through addPersistentVariable are loaded. Other names are dropped.
      PersistenceInfo info = (PersistenceInfo) persistentVars_.get(it.next());
      if (info != null)
        loadInfos.add(info);
    }

    // If no names are registered, the strategy is not called at all.
    if (loadInfos.size() == 0)
      return;

    try {
      List statVal = null;
      statVal = strategy_.load(loadInfos, startTime, endTime);

      if (statVal == null)
        return;

      // Each save point holds one interval time. Every pairing of a save point with a registered
      // variable becomes one interval set into that variable's recorder.
      for (int i = 0; i < statVal.size(); ++i) {
        for (Iterator infoIt = loadInfos.iterator(); infoIt.hasNext();) {
          PersistenceInfo info = (PersistenceInfo) infoIt.next();
          StatisticsIntervalImpl stat = new StatisticsIntervalImpl();
          int[] persistentFields = info.getPersistentFields();
          for (int j = 0; j < persistentFields.length; j++) {
            // Check to ensure that every field was retrieved, if not then
            // don't set the value.
            Number value = ((StatisticsSavePoint) statVal.get(i)).getValue(info.varName_,
                persistentFields[j]);
            if (value != null) {
              stat.set(persistentFields[j], value);
            }
          }

          StatisticsRecorder recorder = (StatisticsRecorder) statisticRecorders
              .get(info.varName_);
          // Example: a 2-hour span with 1-minute intervals creates a recorder that starts at
          // startTime and holds 120 intervals, reaching endTime.
          if (recorder == null) {
            // The recorder keeps twice the given history time, so pass in half of the
            // requested time span.
            recorder = new StatisticsRecorder((startTime + ((endTime - startTime) / 2)),
                monitorService_.getIntervalLengthInMillis(), (endTime - startTime) / 2);
            statisticRecorders.put(info.varName_, recorder);
          }
          // Designate the recorder as back filled.
          recorder.setIsBackFilled(true);
          // This merges into an existing interval through add(), summing totals and counts, rather
          // than replacing it.
          recorder.setStatisticsInterval(((StatisticsSavePoint) statVal.get(i)).getTime(), stat);
        }
      }
    } catch (PersistenceException e) {
      SharedLogger.log(2, SharedLogger
          .getResource("EV_MONITOR_SERVICE_LOADSTAT_EXCEPTION")
          + e.getCause().getLocalizedMessage());
    }
  }

  /**
   * Disables persistence of statistics.
   */
  void disablePersistence() {
    SharedLogger.log(5,
        "PersistentManager::Disable Persistence");

    // Guarded so that a repeated call, or a call when the tasks never started, does nothing.
    if (enablePersistence_) {
      // Cancel the save and history purge tasks
      saveTask_.cancel();
      purgeTimer_.cancel();
      purgeTask_.cancel();

      enablePersistence_ = false;
    }
  }

  /**
   * Registers a variable for persistence.
   * 
   * @param varName The name of the variable.
   * @param statisticType The statistic.
   */
  void addPersistentVariable(String varName, int statisticType) {
    // Locking the synchronized map makes the check-then-put atomic. The save thread iterates under
    // the same lock, so it never iterates while an entry is added.
    synchronized (persistentVars_) {
      if (persistentVars_.containsKey(varName)) {
        ((PersistenceInfo) persistentVars_.get(varName)).addPersistentField(statisticType);
      } else {
        PersistenceInfo info = new PersistenceInfo(varName);
        info.addPersistentField(statisticType);
        persistentVars_.put(varName, info);
      }
    }
  }

  /**
   * Purges persisted statistics.
   * 
   * @param varName Persistent variable name.
   * @param purgeBeforeTime Statistics older than this date are purged.
   * @return Number of records deleted
   * @exception PersistenceException if persistence is not enabled or the purge failed.
   */
  int purgePersistentStatistics(String varName, Date purgeBeforeTime) throws PersistenceException {
    // Unlike the load methods, a disabled manager throws here, so callers can tell that no purge
    // happened.
    if (!enablePersistence_)
      throw new PersistenceException(SharedLogger
          .getResource("MONITOR_DB_STRATEGY_NOT_AVAILABLE"));

    return strategy_.purge(varName, purgeBeforeTime);
  }

  /**
   * Persistence information class specifies what fields of which variables are persistent.
   */
  static class PersistenceInfo {
    public String varName_;

    public IntSet fields_ = new IntSet(4);

    /**
     * Creates a PersistenceInfo object.
     * 
     * @param varName Name of persistent variable.
     */
    public PersistenceInfo(String varName) {
      varName_ = varName;
    }

    /**
     * Adds a statistic to the recorded statistics.
     * 
     * @param statisticType statistic
     */
    public void addPersistentField(int statisticType) {
      // If the rolling average (6) is being requested, add the total (2) and record count (3)
      // fields instead.
      if (statisticType == 6) {
        fields_.add(2);
        fields_.add(3);
      } else {
        fields_.add(statisticType);
      }
    }

    /**
     * @return int[] The fields that this variable persists.
     */
    public int[] getPersistentFields() {
      return fields_.toArray();
    }
  }

  /**
   * Saves interval data to a persistent store.
   */
  class PersistenceTask extends Thread {
    private long delay;

    private long initialDelay;

    private long runTime_ = 0;

    private boolean lastRun_ = false;

    /**
     * Used for the first task, so saving starts at the global statistics start time.
     */
    public PersistenceTask(long initialDelay, long delay) {
      this(initialDelay, delay, MonitorService.STATISTICS_START_TIME.getTime());
      this.setName("PersistenceTask");
    }

    public PersistenceTask(long initialDelay, long delay, long runTime) {
      this.initialDelay = initialDelay;
      this.delay = delay;
      runTime_ = runTime;
    }

    public long getRunTime() {
      return runTime_;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
      int savedIntervals = 0;
      // wait, not sleep, so that the notifyAll in cancel() can cut the initial delay short.
      synchronized (this) {
        // Start out quiet just in case we just started due to a new property being set.
        try {
          wait(initialDelay);
        } catch (InterruptedException ie) {
        }
      }

      // Each pass saves every whole interval between runTime_ and now, then waits for delay. The
      // loop ends only after a pass made with lastRun_ set.
      while (true) {
        try {
          savedIntervals = 0;

          SharedLogger.log(4, SharedLogger
              .getResource("MONITOR_SERVICE_START_SAVE_TASK"));

          // Example: runTime_ 10:00, now 10:07:30 and 1-minute intervals give 7 whole intervals.
          // The partial eighth waits for the next pass, unless this is the last run.
          long endTime = System.currentTimeMillis();

          // Determine how many intervals need to be saved
          int numberOfIntervals = (int) Math
              .floor((endTime - runTime_) / intervalLengthInMillis_);

          // If it's the last run, include the last interval as it may not be complete.
          if (isLastRun()) {
            numberOfIntervals++;
          }

          StatisticsSavePoint savePoint = null;
          for (int i = 0; i < numberOfIntervals; i++) {

            // The values() view of a synchronized map must be iterated while holding the map's
            // lock, hence the block below.
            Collection infos = persistentVars_.values();
            synchronized (persistentVars_) {
              Iterator infoIt = infos.iterator();
              savePoint = new StatisticsSavePoint(runTime_);
              List persistenceList = new ArrayList();

              // Get persistent statistics for each info from the current container interval.
              while (infoIt.hasNext()) {
                PersistenceInfo info = (PersistenceInfo) infoIt.next();

                Object objStat = statisticRecorders_.get(info.varName_);
                // The statistics recorder for this variable may be missing.
                if (objStat != null) {
                  StatisticsRecorder recorder = (StatisticsRecorder) objStat;

                  // Get the current interval that will define the attribute values
                  StatisticsInterval interval = recorder.getStatisticsInterval(runTime_);
                  // The recorder has no interval at runTime_. runTime_ jumps forward to the
                  // recorder's start, the count is recomputed from there, and every variable is
                  // read again at the new run time.
                  if (interval == null) {
                    // need to adjust
                    long previousRunTime = runTime_;
                    adjustRunTime(recorder);
                    if (runTime_ != previousRunTime) {
                      savePoint = new StatisticsSavePoint(runTime_);
                      numberOfIntervals = (int) Math.floor((endTime - runTime_)
                          / intervalLengthInMillis_);
                      if (isLastRun()) {
                        numberOfIntervals++;
                      }
                      infoIt = infos.iterator();
                      persistenceList.clear();
                      continue;
                    }
                    interval = recorder.getStatisticsInterval(runTime_);
                  }
                  if (interval != null) {
                    int[] persistentFields = info.getPersistentFields();
                    for (int j = 0; j < persistentFields.length; j++) {
                      savePoint.setValue(info.varName_, persistentFields[j], interval
                          .get(persistentFields[j]));
                    }
                  }
                }

                // Added even when the variable has no recorder, so the save point lists every
                // registered variable.
                persistenceList.add(info);
              }
              savePoint.setPersistenceInfo(persistenceList);

              // Save the save point and advance the run time.
              try {
                if (savePoint != null)
                  strategy_.save(savePoint);

                savedIntervals++;

                runTime_ += intervalLengthInMillis_;
              } catch (PersistenceException e) {
                String msg = e.getMessage();
                if (msg == null || msg.length() == 0) {
                  msg = ThrowableStackTrace.toString(e);
                }
                SharedLogger.log(2, SharedLogger
                    .getResource("EV_MONITOR_SERVICE_SAVESTAT_EXCEPTION") + msg);
                // runTime_ was not advanced, so the failed interval is retried on the next pass.
                break;
              }
            }
          }

          SharedLogger.log(4, SharedLogger
              .getResource("MONITOR_SERVICE_END_SAVE_TASK")
              + savedIntervals);

          // The last pass has already included the partial interval, so the thread ends.
          if (isLastRun()) {
            return;
          }

          synchronized (this) {
            try {
              wait(delay);
            } catch (InterruptedException ie) {
            }
          }
        } catch (Throwable t) {
          // After an unexpected error, the thread backs off for five times the normal delay before
          // retrying.
          SharedLogger.log(1, "PersistenceTask.run(): "
              + t.getMessage());
          SharedLogger.logStackTraceOfThrowable(t);
          if (isLastRun()) {
            return;
          }
          synchronized (this) {
            try {
              wait(delay * 5);
            } catch (InterruptedException ie) {
            }
          }
        }
      }
    }

    private boolean isLastRun() {
      return lastRun_;
    }

    /**
     * Cancels the run thread.
     * 
     * @return TRUE
     */
    public synchronized boolean cancel() {
      // Setting lastRun_ and notifying wakes a waiting thread for one final pass. join blocks the
      // caller until that pass ends.
      lastRun_ = true;
      this.notifyAll();
      try {
        join();
      } catch (InterruptedException e) {

      }
      return true;
    }

    /**
     * Adjust the run time to coincide with the start time of the recorder.
     * 
     * @param recorder {@link StatisticsRecorder} used to adjust savepoint time.
     */
    private void adjustRunTime(StatisticsRecorder recorder) {
      // runTime_ only moves forward here.
      long runTime = recorder.getStartTime();
      // adjust time to match available statistics
      if (runTime_ < runTime)
        runTime_ = runTime;
    }

  }

  /**
   * HistoryPurgeTask cleans up any persisted data that is older than a given number of days in
   * the past (HistorySizeDays property)
   */
  class HistoryPurgeTask extends TimerTask {
    @Override
    public void run() {
      try {
        Calendar cal = Calendar.getInstance();
        int purgeDays = -1;
        try {
          // A missing property means 90 days, and a non-number also means 90. Zero or a negative
          // value disables purging.
          purgeDays = Integer.parseInt(props_.getProperty("Statistics.HistorySizeDays", Integer
              .toString(90)));
        } catch (NumberFormatException e) {
          purgeDays = 90;
        }
        SharedLogger.log(3, SharedLogger
            .getResource("PURGE_STAT_TASK_EXECUTE")
            + " " + purgeDays);

        if (purgeDays > 0) {
          cal.add(Calendar.DAY_OF_YEAR, -1 * purgeDays);
          try {
            // The cutoff is now minus purgeDays days, e.g. 90 days ago.
            monitorService_.purgePersistentStatistics(null, cal.getTime());
          } catch (ServiceException e) {
            SharedLogger.log(2, SharedLogger
                .getResource("EV_MONITOR_SERVICE_PURGESTAT_EXCEPTION")
                + " " + e);
          }
        }
      } catch (Throwable t) {
        // Catching everything keeps the Timer alive. An uncaught exception would cancel the timer
        // and stop all later purges.
        SharedLogger.log(2, SharedLogger
            .getResource("EV_MONITOR_SERVICE_PURGESTAT_EXCEPTION")
            + " " + t);
      }

    }
  }
}
