package net.rim.shared.service.monitor;

import net.rim.shared.SharedLogger;

/**
 * The StatisticsString class is a "WrapperBean" representing a mapping
 * between one Statistics interval and its correspondent string to display.<br>
 */
public class StatisticsString implements Comparable{

	// Bean Property.
	private String statisticsName;
	private int statisticsField;
	private String displayString;
	private String logCode;	
	
	  /**
	   * Creates a new StatisticsString
	   */
	public StatisticsString(){}

	/**
	 * @param name the statistic name.
	 * @param field the statistic field.
	 * @param value the log code, also used to look up the string to display.
	 */
	public StatisticsString(String name, int field, String value){
		statisticsName = name;
		statisticsField = field;
		logCode = value;
		// If no resource exists for the log code, the code itself is displayed.
		displayString = SharedLogger.getResource(value);
		if (displayString == null)
			displayString = value;
	}
  
	/**
	 * @return String representing the statistics string.
	 */
	public String getDisplayString(){
		return displayString;
	}

	public int getStatisticsField(){
		return statisticsField;
	}

	public String getStatisticsName(){
		return statisticsName;
	}
	

	public String getLogCode(){
		return logCode;
	}
	

	  /**
	   * Compares StatisticsStrings for equality.
	   * @return true if equal, otherwise false
	   */
	public boolean equals(Object object)
	{
		boolean equal = false;
		// Equality uses only name and field. The log code and display string are ignored.
		if(this == object)
		{
			equal = true;
		}
		else if(object instanceof StatisticsString)
		{
			StatisticsString statisticsString = (StatisticsString) object;
			equal = ( statisticsName != null ? statisticsName.equals(statisticsString.statisticsName) :
								statisticsString.statisticsName==null) && statisticsField == statisticsString.statisticsField;
		}
	    return equal;
	}

	/**
	 * @return a hash code consistent with equals, using name and field.
	 */
	public int hashCode()
	{
		int hash = statisticsName != null ? statisticsName.hashCode() : 0;
		return 31 * hash + statisticsField;
	}

	public int compareTo(StatisticsString ss){
		int result = 0;
		// A null name skips the name comparison and orders by field alone.
		if (statisticsName != null)
			result = statisticsName.compareTo(ss.statisticsName);
		if (result == 0)
			result = statisticsField - ss.statisticsField;
		return result;
	}
	public int compareTo(Object obj){
		// Passing anything other than a StatisticsString throws ClassCastException.
		return this.compareTo((StatisticsString)obj);
	}
 }
