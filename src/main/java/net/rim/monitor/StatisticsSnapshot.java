/*
 * Holds one point-in-time reading of a monitored server: its host address, name, alerts, a dead
 * flag, an array of Statistic values and a timestamp. Besides plain accessors, it offers a clone
 * that copies each statistic and a merge that folds a newer statistics array into the current one,
 * keyed by statistic name.
 */
package net.rim.monitor;

import java.util.Hashtable;

  public class StatisticsSnapshot implements Cloneable {
    protected String MDSHostAddress;

    protected String MDSName;

    protected Alert[] alerts;

    protected boolean dead;

    protected Statistic[] statistics;

    protected long timestamp;

    /**
     * Leaves every field at its default, so the SOAP deserializer can fill members one at a time
     * through the setters.
     */
    public StatisticsSnapshot() {
    }

    public StatisticsSnapshot(String MDSHostAddress, String MDSName, Alert[] alerts, boolean dead, Statistic[] stats, long timestamp) {
      this.MDSHostAddress = MDSHostAddress;
      this.MDSName = MDSName;
      this.alerts = alerts;
      this.dead = dead;
      this.statistics = stats;
      this.timestamp = timestamp;
    }

    /**
     * super.clone copies fields shallowly, so the alerts array and the strings stay shared with
     * the original. The statistics array is rebuilt with a clone of each element, so resetting or
     * merging statistics in the copy leaves this snapshot's statistic objects untouched.
     */
    public Object clone() {
      StatisticsSnapshot copy = null;
      try {
        copy = (StatisticsSnapshot)super.clone();
        Statistic[] copyStats = new Statistic[this.statistics.length];
        for (int i = 0; i < this.statistics.length; i++)
          copyStats[i] = (Statistic)this.statistics[i].clone();
        copy.setStatistics(copyStats);
      } catch (CloneNotSupportedException cloneException) {}
      return copy;
    }

    public String getMDSHostAddress() {
      return this.MDSHostAddress;
    }

    public void setMDSHostAddress(String MDSHostAddress) {
      this.MDSHostAddress = MDSHostAddress;
    }

    public String getMDSName() {
      return this.MDSName;
    }

    public void setMDSName(String MDSName) {
      this.MDSName = MDSName;
    }

    public Alert[] getAlerts() {
      return this.alerts;
    }

    public void setAlerts(Alert[] alerts) {
      this.alerts = alerts;
    }

    public boolean isDead() {
      return this.dead;
    }

    public void setDead(boolean dead) {
      this.dead = dead;
    }

    public Statistic[] getStatistics() {
      return this.statistics;
    }

    public void setStatistics(Statistic[] statistics) {
      this.statistics = statistics;
    }

    public long getTimestamp() {
      return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
    }

    public void updateSnapshotStats(Statistic[] stats) {
      // An empty or null current array is simply replaced by the incoming one, which may itself be
      // null.
      if (this.statistics == null || this.statistics.length == 0)
        setStatistics(stats);
      else if (stats != null)
        synchronized (this.statistics) {
          // Every existing statistic is reset with resetExceptInstant and keyed by name, then
          // incoming statistics with a positive count overwrite the entry of the same name. For
          // example, with current A and B and incoming B (count 3) and C (count 0), the result
          // holds the reset A and the new B, and C is dropped.
          Hashtable tmp = new Hashtable();
          for (int i = 0; i < this.statistics.length; i++) {
            Statistic s = this.statistics[i];
            s.resetExceptInstant();
            tmp.put(s.getName(), s);
          }
          for (int j = 0; j < stats.length; j++) {
            if (stats[j].getCount() > 0)
              tmp.put(stats[j].getName(), stats[j]);
          }
          // toArray fills the existing array when it is large enough and otherwise allocates a new
          // one of the right size. Hashtable order is unspecified, so element order may change on
          // every merge.
          this.statistics = (Statistic[])tmp.values().toArray(this.statistics);
        }
    }
  }
