/*
 * Holds a statistic's name, field number and log code, plus a display string taken from the logger
 * resources, or the log code itself when none is found. Equality, hashing and ordering use only
 * the name and field, so instances that differ only in log code are equal.
 */
package net.rim.shared.service.monitor;

import net.rim.shared.SharedLogger;

public class StatisticsString implements Comparable {
   private String statisticsName;
   private int statisticsField;
   private String displayString;
   private String logCode;

   public StatisticsString() {
   }

   public StatisticsString(String name, int statisticsField, String logCode) {
      this.statisticsName = name;
      this.statisticsField = statisticsField;
      this.logCode = logCode;
      this.displayString = SharedLogger.getResource(logCode);
      if(this.displayString == null) {
         this.displayString = logCode;
      }

   }

   public String getDisplayString() {
      return this.displayString;
   }

   public int getStatisticsField() {
      return this.statisticsField;
   }

   public String getStatisticsName() {
      return this.statisticsName;
   }

   public String getLogCode() {
      return this.logCode;
   }

   public boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(o instanceof StatisticsString) {
         StatisticsString other = (StatisticsString)o;
         return (this.statisticsName != null?this.statisticsName.equals(other.statisticsName):other.statisticsName == null) && this.statisticsField == other.statisticsField;
      } else {
         return false;
      }
   }

   public int hashCode() {
      int hash = this.statisticsName != null?this.statisticsName.hashCode():0;
      return 31 * hash + this.statisticsField;
   }

   public int compareTo(StatisticsString o) {
      // Ordering is by name, then by field. When this name is null, the name step counts as equal.
      int cmp = this.statisticsName != null?this.statisticsName.compareTo(o.statisticsName):0;
      if(cmp == 0) {
         cmp = this.statisticsField - o.statisticsField;
      }

      return cmp;
   }

   /**
    * Raw Comparable entry point. An argument that is not a StatisticsString throws
    * ClassCastException.
    */
   public int compareTo(Object other) {
      return this.compareTo((StatisticsString)other);
   }
}
