/*
 * Pairs a statistic name and numeric field with a resource code and its display text. Equality,
 * hashing and ordering use only the name and field, so two instances with different codes but the
 * same name and field act as the same key in hash-based or sorted collections.
 */
package net.rim.shared.service.monitor;

import net.rim.shared.SharedLogger;

public class StatisticsString
  implements Comparable
{
  private String statisticsName;
  private int statisticsField;
  private String displayString;
  private String logCode;
  
  public StatisticsString() {}
  
  public StatisticsString(String statisticsName, int field, String str)
  {
    this.statisticsName = statisticsName;
    statisticsField = field;
    logCode = str;
    // If no resource is found for the code, the code itself is shown.
    displayString = SharedLogger.getResource(str);
    if (displayString == null) {
      displayString = str;
    }
  }
  
  public String getDisplayString()
  {
    return displayString;
  }
  
  public int getStatisticsField()
  {
    return statisticsField;
  }
  
  public String getStatisticsName()
  {
    return statisticsName;
  }
  
  public String getLogCode()
  {
    return logCode;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if ((o instanceof StatisticsString))
    {
      StatisticsString stats = (StatisticsString)o;
      return ((statisticsName != null ? statisticsName.equals(stats.statisticsName) : stats.statisticsName == null) && (statisticsField == stats.statisticsField));
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    int hash = statisticsName != null ? statisticsName.hashCode() : 0;
    return 31 * hash + statisticsField;
  }
  
  public int compareTo(StatisticsString stats)
  {
    // Orders by name, then by field difference: same name with fields 3 and 7 gives 3 − 7 = −4. A
    // null name on this side skips straight to the field step.
    int result = statisticsName != null ? statisticsName.compareTo(stats.statisticsName) : 0;
    if (result == 0) {
      result = statisticsField - stats.statisticsField;
    }
    return result;
  }
  
  public int compareTo(Object o)
  {
    return compareTo((StatisticsString)o);
  }
}
