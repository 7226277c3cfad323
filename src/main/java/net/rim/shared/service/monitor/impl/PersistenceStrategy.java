package net.rim.shared.service.monitor.impl;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Persistence strategy interface.
 * 
 */
interface PersistenceStrategy {
  /**
   * Loads persistent statistics specified by the PersistenceInfo list for the given time frame.
   * 
   * @param info List of PersistenceInfo objects.
   * @param from Start time.
   * @param to End time.
   * @return List of statistics or null if there is no data available.
   * @exception PersistenceException if a load could not be done.
   */
  List load(Collection info, long from, long to) throws PersistenceException;

  /**
   * Loads and evaluates persistent statistics.
   * 
   * @param varName Persistent variable names.
   * @param statisticType Persistent variable statistics.
   * @param evalOp Evaluation operations.
   * @param startTime Start time.
   * @param endTime End time.
   * @return Strategy specific statistics data
   */
  List loadAndEvaluate(String[] varName, int[] statisticType, String[] evalOp, long startTime,
      long endTime) throws PersistenceException;

  /**
   * Save the specified StatisticsSavePoint.
   * 
   * @param statistics Time indexed intervals that specifies the persistence data.
   * @exception PersistenceException if a save could not be done.
   */
  void save(StatisticsSavePoint statistics) throws PersistenceException;

  /**
   * Purge the statistics for a given variable and timeline
   * 
   * @param varName Persistent variable name.
   * @param purgeBeforeTime Date
   * @return Number of records deleted
   * @exception PersistenceException if the purge could not be done.
   */
  int purge(String varName, Date purgeBeforeTime) throws PersistenceException;

  /**
   * Indicates whether this is available and can be used by the MonitorService for persistence.
   * 
   * @return True if it can be used, otherwise false.
   */
  boolean isAvailable();
}
