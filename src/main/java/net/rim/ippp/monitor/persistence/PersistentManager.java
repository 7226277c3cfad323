/*
 * Copies monitor statistics into a pluggable storage strategy, reads them back, and purges old
 * history. enable() starts two background jobs only when the strategy reports itself available and
 * the save interval is positive: a PersistenceTask thread that saves elapsed time slots from the
 * shared record buffers, and a daily HistoryPurgeTask. Keys registered through addValue() become
 * PersistenceInfo entries naming which statistic indexes are saved or loaded for each key. That
 * infos map is shared with the save thread, which locks it while building each sample. Loading and
 * purging only run while the manager is enabled.
 */
package net.rim.ippp.monitor.persistence;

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

import net.rim.ippp.core.server.common.IndexSet;
import net.rim.ippp.util.StackTraces;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.monitor.MonitorService;
import net.rim.ippp.monitor.StatisticRecord;
import net.rim.shared.SharedLogger;

public class PersistentManager
{
  /**
   * Maps a record key to its PersistenceInfo. Iteration must hold the map's own lock, as the save
   * thread and addValue do.
   */
  public Map infos;
  /**
   * Record buffers taken from the monitor service once at construction; the save thread reads
   * slots from them by key.
   */
  private Map records;
  private StatisticsMonitor service;
  private StatisticsStrategy strategy;
  private Timer purgeTimer;
  private TimerTask purgeTask;
  private PersistenceTask persistenceTask;
  private boolean enabled;
  private Properties properties;
  /**
   * Length of one statistic interval in milliseconds, captured in enable(); the save thread steps
   * through time by this amount.
   */
  private long baseTime;

  public PersistentManager(Properties properties, StatisticsMonitor service, StatisticsStrategy strategy)
  {
    this.infos = Collections.synchronizedMap(new HashMap());

    this.records = null;
    this.service = null;
    this.strategy = null;
    this.purgeTimer = null;

    this.purgeTask = null;

    this.persistenceTask = null;
    this.enabled = false;
    this.properties = null;

    // The field resets above are overwritten here; a null service throws at this call.
    this.records = service.getStatisticBuffers();
    this.strategy = strategy;
    this.properties = properties;
    this.service = service;
  }

  public void setProperties(Properties properties) {
    this.properties = properties;
  }

  public boolean isAvailable() {
    return this.strategy == null ? false : this.strategy.isAvailable();
  }

  public void enable()
  {
    SharedLogger.log(100, "PersistentManager::Enable Persistence");

    if (this.service == null) {
      SharedLogger.log(1, SharedLogger.getResource("MONITOR_SERVICE_UNAVAILABLE"));
      throw new NullPointerException();
    }

    // An unavailable strategy leaves persistence off, and no task is started.
    if (!this.strategy.isAvailable()) {
      SharedLogger.log(100, SharedLogger.getResource("MONITOR_DB_STRATEGY_NOT_AVAILABLE"));
      this.enabled = false;
      return;
    }
    this.baseTime = this.service.getIntervalLength();
    // With a save interval of zero or less, no task starts and enabled keeps its earlier value.
    if (this.service.getSaveIntervalLength() > 0L) {
      startPersistenceTask();
      schedulePurgeTask();
      this.enabled = true;
    }
  }

  private void startPersistenceTask() {
    // The save interval is in minutes: 5 becomes 300000 ms.
    long saveInterval = this.service.getSaveIntervalLength() * 60000L;

    if (saveInterval > 0L) {
      // The first save waits 10% longer than the interval, so 300000 ms gives an initial delay of
      // 330000 ms.
      long initialDelay = (long)(1.1D * saveInterval);

      // Re-enabling reuses the previous task's start time, so saving resumes at the first unsaved
      // slot instead of the service start time.
      if (this.persistenceTask != null) {
        long start = this.persistenceTask.getStartTime();
        this.persistenceTask = new PersistenceTask(initialDelay, saveInterval, start);
      } else {
        this.persistenceTask = new PersistenceTask(initialDelay, saveInterval);
      }

      this.persistenceTask.start();
    }
  }

  private void schedulePurgeTask() {
    Calendar cal = Calendar.getInstance();
    // The Calendar field numbers are DAY_OF_YEAR (6), MILLISECOND (14), SECOND (13), MINUTE (12),
    // HOUR (10) and AM_PM (9). This line moves to tomorrow.
    cal.add(6, 1);

    cal.set(14, cal.getActualMinimum(14));
    cal.set(13, cal.getActualMinimum(13));
    cal.set(12, cal.getActualMinimum(12));
    cal.set(10, cal.getActualMinimum(10));
    // Clearing HOUR and setting AM yields midnight at the start of tomorrow, local time.
    cal.set(9, 0);

    this.purgeTask = new HistoryPurgeTask();
    this.purgeTimer = new Timer();
    // After that midnight, the purge repeats every 86400000 ms, which is one day.
    this.purgeTimer.scheduleAtFixedRate(this.purgeTask, cal.getTime(), 86400000L);
  }

  /**
   * Returns an empty list when disabled, and null when the strategy query throws.
   */
  public List loadAndEvaluate(String[] keys, int[] statistics, String[] categories, long startTime, long endTime)
  {
    SharedLogger.log(100, "PersistentManager::Loading and evaulating statistics");
    if (!this.enabled) {
      SharedLogger.log(100, SharedLogger.getResource("MONITOR_DB_STRATEGY_NOT_AVAILABLE"));
      return new ArrayList();
    }

    List result = null;
    try {
      result = this.strategy.query(keys, statistics, categories, startTime, endTime);
    } catch (StatisticsException e) {
      SharedLogger.log(2, SharedLogger.getResource("EV_MONITOR_SERVICE_LOADANDEVALSTAT_EXCEPTION") + e.getCause().getLocalizedMessage());
    }

    return result;
  }

  public void loadStatistics(Collection keys, long startTime, long endTime, Map buffers)
  {
    SharedLogger.log(100, "PersistentManager::Loading statistics");
    if (!this.enabled) {
      SharedLogger.log(100, SharedLogger.getResource("MONITOR_DB_STRATEGY_NOT_AVAILABLE"));
      return;
    }

    // Only keys that have a registered PersistenceInfo are loaded; unknown keys are skipped
    // silently.
    List toLoad = new ArrayList();
    Object[] infosKeys = keys.toArray();

    for (int s = 0; s < infosKeys.length; s++)
    {
      PersistenceInfo info = (PersistenceInfo)this.infos.get(infosKeys[s]);
      if (info != null) {
        toLoad.add(info);
      }
    }

    if (toLoad.size() == 0) {
      return;
    }

    try
    {
      // Each returned Sample is one point in time holding values for several keys.
      List samples = this.strategy.load(toLoad, startTime, endTime);

      if (samples == null) {
        return;
      }

      // For every sample and every requested key, a slot is built from the key's indexes; null
      // values are left unset in the slot.
      for (int x = 0; x < samples.size(); x++) {
        Iterator it = toLoad.iterator();

        while (it.hasNext()) {
          PersistenceInfo info = (PersistenceInfo)it.next();
          TimeSlot slot = new TimeSlot();
          int[] indexes = info.getIndexes();

          for (int y = 0; y < indexes.length; y++) {
            Number value = ((Sample)samples.get(x)).getValue(info.key, indexes[y]);
            if (value != null) {
              slot.setValue(indexes[y], value);
            }
          }
          TimeWindowBuffer buffer = (TimeWindowBuffer)buffers.get(info.key);

          if (buffer == null) {
            // A missing buffer is created from the request range. For startTime 0 and endTime
            // 7200000, it receives 3600000 as its first argument, the service interval length as
            // its second, and 3600000 as its third.
            buffer = new TimeWindowBuffer(startTime + (endTime - startTime) / 2L, this.service.getIntervalLength(), (endTime - startTime) / 2L);
            buffers.put(info.key, buffer);
          }

          // Loaded buffers are marked complete before the slot is stored at the sample's time.
          buffer.setComplete(true);
          buffer.putSlot(((Sample)samples.get(x)).getTime(), slot);
        }
      }
    }
    catch (StatisticsException e) {
      SharedLogger.log(2, SharedLogger.getResource("EV_MONITOR_SERVICE_LOADSTAT_EXCEPTION") + e.getCause().getLocalizedMessage());
    }
  }

  public void disable() {
    SharedLogger.log(100, "PersistentManager::Disable Persistence");
    // The enabled check keeps this from touching tasks and timers that were never created.
    if (this.enabled)
    {
      // shutdown() makes the save thread run one final round and then waits for it to end.
      this.persistenceTask.shutdown();
      this.purgeTimer.cancel();
      this.purgeTask.cancel();
      this.enabled = false;
    }
  }

  public void addValue(String key, int value) {
    // The check and the insert run under the map lock, so two threads cannot create separate
    // entries for the same key.
    synchronized (this.infos) {
      if (this.infos.containsKey(key)) {
        ((PersistenceInfo)this.infos.get(key)).addIndex(value);
      } else {
        PersistenceInfo info = new PersistenceInfo(key);
        info.addIndex(value);
        this.infos.put(key, info);
      }
    }
  }

  public int purgeStatistics(Date date)
    throws StatisticsException
  {
    if (!this.enabled) {
      throw new StatisticsException(SharedLogger.getResource("MONITOR_DB_STRATEGY_NOT_AVAILABLE"));
    }

    // Returns the strategy's count for the purge; throws when persistence is off.
    return this.strategy.purge(date);
  }

  /**
   * Static accessors let the inner task classes read the enclosing manager's state; getLastTime
   * returns baseTime.
   */
  public static long getLastTime(PersistentManager manager) {
    return manager.baseTime;
  }

  public static Map getRecords(PersistentManager manager) {
    return manager.records;
  }

  public static StatisticsStrategy getStrategy(PersistentManager manager) {
    return manager.strategy;
  }

  public static Properties getProperties(PersistentManager manager) {
    return manager.properties;
  }

  public static StatisticsMonitor getService(PersistentManager manager) {
    return manager.service;
  }

  /**
   * Collects the statistic indexes that are saved for a single record key.
   */
  static class PersistenceInfo
  {
    public String key;
    public IndexSet counters;

    public PersistenceInfo(String key)
    {
      this.counters = new IndexSet(4);

      this.key = key;
    }

    public void addIndex(int index) {
      // Index 6 is never stored itself; it expands to indexes 2 and 3.
      if (index == 6) {
        this.counters.add(2);
        this.counters.add(3);
      } else {
        this.counters.add(index);
      }
    }

    public int[] getIndexes() {
      return this.counters.toArray();
    }
  }

  /**
   * Daily job that deletes persisted statistics older than the configured number of days.
   */
  class HistoryPurgeTask extends TimerTask
  {
    public HistoryPurgeTask()
    {
    }

    @Override
    public void run()
    {
      try
      {
        Calendar depo = Calendar.getInstance();

        int l = -1;
        try {
          // A missing Statistics.HistorySizeDays uses 90, and a non-numeric value also falls back
          // to 90.
          l = Integer.parseInt(PersistentManager.getProperties(PersistentManager.this).getProperty("Statistics.HistorySizeDays", Integer.toString(90)));
        }
        catch (NumberFormatException e)
        {
          l = 90;
        }
        SharedLogger.log(3, SharedLogger.getResource("PURGE_STAT_TASK_EXECUTE") + " " + l);
        // A history size of zero or less skips purging completely.
        if (l > 0) {
          // For 90 days, the cutoff is now minus 90 days, at the current time of day.
          depo.add(6, -1 * l);
          try
          {
            // The purge goes through the service rather than directly to this manager.
            PersistentManager.getService(PersistentManager.this).purgeStatistics(depo.getTime());
          }
          catch (ServiceException e) {
            SharedLogger.log(2, SharedLogger.getResource("EV_MONITOR_SERVICE_PURGESTAT_EXCEPTION") + " " + e);
          }
        }
      }
      catch (Throwable k)
      {
        SharedLogger.log(2, SharedLogger.getResource("EV_MONITOR_SERVICE_PURGESTAT_EXCEPTION") + " " + k);
      }
    }
  }

  /**
   * Background thread that saves each elapsed interval slot as one Sample, catching up on any
   * backlog.
   */
  class PersistenceTask extends Thread
  {
    private long delay;
    private long interval;
    /**
     * Start of the next slot to save; it only moves forward as slots are saved or skipped.
     */
    private long startTime = 0L;
    /**
     * Set by shutdown(); it is read through isStopRequested() on the save thread.
     */
    private boolean stopRequested;

    public PersistenceTask(long delay, long interval)
    {
      this(delay, interval, MonitorService.START_TIME.getTime());
      setName("PersistenceTask");
    }

    public PersistenceTask(long delay, long interval, long startTime)
    {
      this.stopRequested = false;

      this.delay = delay;
      this.interval = interval;
      this.startTime = startTime;
    }

    public long getStartTime() {
      return this.startTime;
    }

    @Override
    public void run() {
      // The initial wait ends early when shutdown() calls notifyAll.
      synchronized (this) {
        try {
          wait(this.delay);
        }
        catch (InterruptedException e)
        {
        }
      }

      while (true)
        try {
          SharedLogger.log(4, SharedLogger.getResource("MONITOR_SERVICE_START_SAVE_TASK"));
      
          long currentTime = System.currentTimeMillis();
          // Counts the whole intervals that have elapsed since startTime. With a 3700000 ms gap
          // and a 60000 ms interval, integer division gives 61 slots.
          int slotCount = (int)Math.floor((currentTime - this.startTime) / PersistentManager.getLastTime(PersistentManager.this));
          // On shutdown, one extra slot is counted so that the interval still in progress is also
          // saved.
          if (isStopRequested()) {
            slotCount++;
          }

          int n = 0;

          for (int x = 0; x < slotCount; x++)
          {
            // This live view of the map is iterated only inside the lock below.
            Collection infosVals = PersistentManager.this.infos.values();
          
          
            synchronized (PersistentManager.this.infos) {
              Iterator infoValsIt = infosVals.iterator();
              Sample sample = new Sample(this.startTime);
              List infoList = new ArrayList();

              while (infoValsIt.hasNext()) {
                PersistenceInfo info = (PersistenceInfo)infoValsIt.next();
                Object buffer = PersistentManager.getRecords(PersistentManager.this).get(info.key);

                if (buffer != null) {
                  TimeWindowBuffer tbuffer = (TimeWindowBuffer)buffer;
                  StatisticRecord slot = tbuffer.slotAt(this.startTime);

                  // A missing slot at startTime moves startTime up to the buffer's window start,
                  // and slotCount is recounted from the new start.
                  if (slot == null) {
                    long previousStart = this.startTime;
                    advanceStartTime(tbuffer);
                    slotCount = (int)Math.floor((currentTime - this.startTime) / PersistentManager.getLastTime(PersistentManager.this));

                    if (isStopRequested()) {
                      slotCount++;
                    }
                    if (this.startTime != previousStart) {
                      // Earlier keys were read at the old start time, so the sample is gathered again.
                      sample = new Sample(this.startTime);
                      infoList = new ArrayList();
                      infoValsIt = infosVals.iterator();
                      continue;
                    }
                    // When startTime could not move, the slot is read once more and may still be
                    // missing.
                    slot = tbuffer.slotAt(this.startTime);

                  }

                  if (slot != null) {
                    int[] indexes = info.getIndexes();

                    for (int y = 0; y < indexes.length; y++) {
                      sample.setValue(info.key, indexes[y], slot.getValue(indexes[y]));
                    }
                  }
                }

                // Keys are listed in the sample even when they have no buffer or slot, so a sample
                // can carry no values.
                infoList.add(info);
              }
              sample.setInfos(infoList);
          
              try
              {
                if (sample != null) {
                  PersistentManager.getStrategy(PersistentManager.this).save(sample);
                }
          
                n++;
                // startTime advances only after a successful save, so a failed slot is retried
                // from the same time.
                this.startTime += PersistentManager.getLastTime(PersistentManager.this);
              }
              catch (StatisticsException e) {
                String msg = e.getMessage();

                if ((msg == null) || (msg.length() == 0)) {
                  msg = StackTraces.stackTraceToString(e);
                }

                SharedLogger.log(2, SharedLogger.getResource("EV_MONITOR_SERVICE_SAVESTAT_EXCEPTION") + msg);
                // a failed save ends this round; the remaining slots are retried next time
                break;
              }
            }
          }
          
          SharedLogger.log(4, SharedLogger.getResource("MONITOR_SERVICE_END_SAVE_TASK") + n);
          // The shutdown round ends the thread after its final save pass.
          if (isStopRequested())
          {
            return;
          }
          
          // Waits one save interval between rounds; shutdown() can wake the thread early.
          synchronized (this)
          {
            try {
              wait(this.interval);
            }
            catch (InterruptedException e)
            {
            }
          }
        } catch (Throwable t) {
          // Unexpected errors are logged and the loop keeps running, after a longer pause of five
          // intervals.
          SharedLogger.log(1, "PersistenceTask.run(): " + t.getMessage());
          SharedLogger.logStackTraceOfThrowable(t);
          if (isStopRequested()) {
            return;
          }
          synchronized (this) {
            try {
              wait(this.interval * 5L);
            }
            catch (InterruptedException e)
            {
            }
          }
        }
    }

    private boolean isStopRequested()
    {
      return this.stopRequested;
    }

    /**
     * Synchronized so that notifyAll is called while holding the monitor that the run loop waits
     * on.
     */
    public synchronized boolean shutdown()
    {
      this.stopRequested = true;
      notifyAll();
      try
      {
        join();
      }
      catch (InterruptedException e) {
      }
      return true;
    }

    private void advanceStartTime(TimeWindowBuffer buffer)
    {
      // startTime only moves forward, to the buffer's window start; slots before that are skipped.
      long bufferWindow = buffer.getWindowStart();

      if (this.startTime < bufferWindow)
        this.startTime = bufferWindow;
    }
  }
}
