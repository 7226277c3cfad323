package net.rim.shared.service.monitor;

/*
 *  NOTE, in case of derived series calulation, this might aggregate 
 *  multiple streams into one Result
 *  NOT FULLY IMPLEMENTED (e.g. if you want avg, you have to enter count)
 */
public interface StatisticsOperation
{
  /**
   * Every implementation in StatisticOperationFactory returns false. includeInterval is called
   * once per interval, then getResult.
   */
  public boolean isAcceptNullIntervals();
  public void includeInterval(StatisticsInterval interval);
  public Number getResult();
}
