package net.rim.shared.service.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.rim.shared.service.admin.BidirectionalMap;
import net.rim.utility.IntHashtable;
import net.rim.utility.IntList;

/**
 * This class maintains the mapping between statistic name/operation and 
 * corresponding <LogCode. It provides API to feed new mappings in as well 
 * as to request a mapping to convert a statName+operation to a Logcode.
 */
public class StatisticsMapping
{
   /** Basic Singleton Pattern. */
   private static final StatisticsMapping singleton = new StatisticsMapping();
   /** Fields for which a statistic is recorderd by default. */
   private static final IntList defaultFields = new IntList(6);
   /**
    * Keys are the statistic name joined directly to the field number, for example "Bytes" + 0
    * gives "Bytes0". There is no separator, so "Stat1" with field 2 and "Stat12" with no suffix
    * produce the same text.
    */
   private BidirectionalMap statisticsMapping = new BidirectionalMap();
   /**
    * Maps a statistic name to the IntList of its fields. Each list is locked while it is read or
    * extended.
    */
   private Hashtable statsToOperationsMapping = new Hashtable();
   /**
    * Reverse index from a field number to a Vector of statistic names.
    */
   private IntHashtable operationToStatsMapping = new IntHashtable();
   private Vector currentStatisticsStrings = new Vector();
   /**
    * Holds status keys from addStatusVariable, plus name + INSTANT entries added by put.
    */
   private Map statusLogCodes = new HashMap();
   
   /**
    * Private constructor for the singleton pattern.
    */
   private StatisticsMapping() { }
   
   /**
    * @return the singleton instance of the StatisticsMapping.
    */
   public static StatisticsMapping getInstance(){
      return singleton;
   }
   
   static{
      // The order here sets the order of the entries created by putCurrentStatistic.
      defaultFields.add(StatisticsInterval.MAX);
      defaultFields.add(StatisticsInterval.MIN);
      defaultFields.add(StatisticsInterval.TOTAL);
      defaultFields.add(StatisticsInterval.COUNT);
      defaultFields.add(StatisticsInterval.AVERAGE);
      defaultFields.add(StatisticsInterval.INSTANT);
   }
   
   /**
    * Add the default fields for the name statistic
    * @param name the statistic name
    */
   private void addDefaultFields(String name)
   {
      for (int i = 0; i < defaultFields.size(); i++)
      {
         int operation = defaultFields.get(i);
         // By default the log code will be the same as the statistic name plus the field name
         put(name, operation, name + " " + StatisticOperationFactory.getOperationNameForField(operation));
      }
   }
   
   /**
    * Puts a new entry of <StatName, logcode> for the given name and all of its default operations.
    * @param name the statistic name
    */
   public void putCurrentStatistic(String name)
   {
      IntList fields = (IntList)statsToOperationsMapping.get(name);
      if (fields == null)
      {
         // Only a name with no fields yet gets the defaults. A name already configured through put
         // keeps its own fields.
         addDefaultFields(name);
         fields = (IntList)statsToOperationsMapping.get(name);
      }
      if ((fields != null) && (!fields.isEmpty()))
      {
         synchronized(fields)
         {
            // Size is read once while holding the lock, because put appends to this same list.
            for (int i = 0, size = fields.size(); i < size; i++)
            {                  
               int field = fields.get(i);
               String key = name + field;
               // Only fields with a log code produce an entry. Calling this twice for one name
               // appends the entries again; the vector is not checked for duplicates.
               if (statisticsMapping.containsEither(key))
               {
                  // Put new instance of statisticString to display string vector
                  String code = (String)statisticsMapping.get(key);
                  StatisticsString string = new StatisticsString(name, field, code);
                  currentStatisticsStrings.addElement(string);
               }
            }
         }
      }
   }
   
   /**
    * Add a status or early log variable to mapping
    * @param key the variable key
    * @param variable the variable log code
    */
   
   public void addStatusVariable(String key, String variable){
	   statusLogCodes.put(key, variable);
   }
   
   /**
    * Puts a new entry of <StatName, logcode> for the given operation and name.
    * @param name the statistic name
    * @param operation their operation to add to the mapping
    * @param logCode the corresponding log code
    */
   public void put(String name, int operation, String logCode)
   {
      // A repeated name and operation replaces the log code but appends the operation to the
      // name's list again.
      statisticsMapping.put(name + operation, logCode);
      // Add a <StatName, IntList<operation> entry to the statsToOperationsMapping map
      if (statsToOperationsMapping.containsKey(name))
      {
         IntList ops = (IntList)statsToOperationsMapping.get(name);
         synchronized(ops)
         {
            ops.add(operation);
         }
      }
      else
      {
         IntList ops = new IntList(4);
         ops.add(operation);
         statsToOperationsMapping.put(name, ops);
      }
      
      if (operationToStatsMapping.containsKey(operation))
      {
         // The stats variable is always non-null on this path after the null check. The same
         // Vector is updated in place and stored again.
         Vector stats = (Vector)operationToStatsMapping.get(operation);
         if (stats == null)
            stats = new Vector();
         stats.addElement(name);
         operationToStatsMapping.put(operation, stats);
      }
      else
      {
         // Add a <operation, Vector:List: <statNames>> to the operationsToStatsMapping
         Vector stats = new Vector();
         stats.addElement(name);
         operationToStatsMapping.put(operation, stats);
      }
      // INSTANT log codes also serve as status codes, keyed by name + 9.
      if (operation == StatisticsInterval.INSTANT)
         statusLogCodes.put(name + operation, logCode);
   }
   

   /**
    * Get the logCode corresponding to the the statisticname an its operation
    * @param name the statistic name
    * @param operation the statistic operation
    */
   public String getLogCode(String name, int operation)
   {
      // Builds the same key as put, so getLogCode("Bytes", 0) reads "Bytes0".
      String operationString = new Integer(operation).toString();
      return (String)statisticsMapping.get(name + operationString);
   }
   
   /**
    * Get the logCode corresponding to the the statisticname an its operation
    * @param nameOperation the statistic name plus operation code (e.g. Bytes.0)
    */
   public String getLogCode(String nameOperation)
   {
      return (String)statisticsMapping.get(nameOperation);
   }
   
   /**
    * Get the status logCode corresponding to the given key
    * @param name the status key
    */
   public String getStatusLogCode(String name)
   {
      return (String)statusLogCodes.get(name);
   }
   
   /**
    * Get the statistic operation corresponding to the statistic name plus its operation
    * @param nameOperation the statistic name plus operation code (e.g. Bytes.0)
    */
   public String getStatisticOperationName(String nameOperation)
   {
      // Reads the same map as getLogCode(String), so it returns the log code.
      return (String)statisticsMapping.get(nameOperation);
   }
   
   /**
    * Returns all the statistic names which are mapped to the given operation.
    * @param operation the operation
    */
   public Vector getStatsForOperation(int operation)
   {
      // Returns null for an operation that no put has used.
      return (Vector)operationToStatsMapping.get(operation);
   }
   
   /**
    * Get the operations corresponding to the given statName.
    * @param name the statistic name representing a statiscs collected 
    * by monitorService (i.e. a serirs which is not derived).
    * @return the fields mapped to the statistic, or null if none
    */
   public int[] getFieldsForStats(String name)
   {
      IntList fields = (IntList)statsToOperationsMapping.get(name);
      if (fields != null) {
         synchronized(fields) {
            // The array is taken while holding the list's lock, so it is a consistent snapshot.
            return fields.toArray();
         }
      }
      return null;
   }
   
   /**
    * @return all statistics string mappings.
    */
   public Vector getStatisticsString()
   {
      // Returns the internal vector itself, so changes by the caller affect this mapping.
      return currentStatisticsStrings;
   }
   
   /**
    * Return the mappings of the series together with their aggregation function and the corresponding log code:
    *    Total other = [test.aggregated_metric1 :  INSTANT : _MDS_STAT_POSIX_TEST]
    * @return the mappings of the series together with their aggregation function and corresponding log code
    */   
   public List getMappings(){
      List mappings = new ArrayList();
      
      // Hashtable key order is unspecified, so the order of the returned rows is unspecified. Each
      // row is {name, operation name, log code}.
      for (Iterator iter = statsToOperationsMapping.keySet().iterator(); iter.hasNext();){
         String stat = (String) iter.next();
         IntList intList = (IntList) statsToOperationsMapping.get(stat);
         for (int i = 0; i < intList.size(); i++) {
            int fieldOperation = intList.get(i);
            mappings.add(new String[]{stat,
                  StatisticOperationFactory.getOperationNameForField(fieldOperation),
                  getLogCode(stat, fieldOperation)});
         }
      }
      return mappings;
   }
}
