/*
 * A background thread keeps a rolling window of snapshot arrays, polled from a MonitorRPCImpl at a
 * fixed interval, and getHistory returns that window as a two-dimensional array. The poller and
 * getHistory lock the same object, so a reader never sees the list mid-update.
 */
package net.rim.monitor;

import java.util.ArrayList;

import net.rim.application.ipproxyservice.RimPublicProperties;

  public class StatsHistory extends Thread {
    private MonitorRPCImpl monitor;

    private ArrayList history;

    private int delay;

    private int maxSize;

    private int numInstances = 0;

    public StatsHistory(MonitorRPCImpl newMonitor) {
      this.monitor = newMonitor;
      this.history = new ArrayList();
      // Interval in milliseconds; the default of 1 minute gives 60000.
      this.delay = RimPublicProperties.getInstance().getIntProperty("Statistics.IntervalLengthMinutes", 1) * 1000 * 60;

      int historyLength = RimPublicProperties.getInstance().getIntProperty("CentralizedMonitor.HistoryLengthMinutes", 60);
      
      // The window is capped at one day. maxSize is the number of polls needed to cover it,
      // rounded up: a 60-minute window with a 7-minute interval gives ceil(60/7) = 9 entries.
      historyLength = Math.min(historyLength, 1440);
      historyLength *= 1000 * 60;

      this.maxSize = (int)Math.ceil(((double)historyLength / this.delay));
    }

    public void run() {
      while (true) {
        try {
          // An interrupt only cuts the wait short; the loop then polls and keeps running.
          Thread.sleep(this.delay);
        } catch (InterruptedException interruptedException) {}
        synchronized (this) {
          StatisticsSnapshot[] stats = this.monitor.getStats(true);
          
          if (stats.length >0)
            this.history.add(stats);
          
          // Recorded even when zero, so getHistory pads entries against the latest poll's count.
          this.numInstances = stats.length;
          
          // Removes the oldest entry once the window exceeds maxSize.
          if (this.history.size() > this.maxSize)
            this.history.remove(0);
        }
      }
    }

    public synchronized StatisticsSnapshot[][] getHistory() {
      StatisticsSnapshot[][] historyArray = new StatisticsSnapshot[this.history.size()][];
      for (int i = 0; i < this.history.size(); i++) {
        historyArray[i] = (StatisticsSnapshot[])this.history.get(i);
        // Entries shorter than the latest count are copied into a longer array with trailing
        // nulls. All other entries are the stored arrays themselves, not copies.
        if (historyArray[i].length < this.numInstances) {
          StatisticsSnapshot[] newArray = new StatisticsSnapshot[this.numInstances];
          System.arraycopy(historyArray[i], 0, newArray, 0, historyArray[i].length);
          historyArray[i] = newArray;
        } 
      } 
      return historyArray;
    }
  }
