/*
 * Keeps a rolling, time-bucketed window of values for each named statistic and answers aggregate
 * queries over time ranges, from memory or from a persistence store. setup registers label keys
 * and aggregate codes, reads the bucket width, save interval and retention span, builds the store,
 * and may obtain a shared central monitor client. initialize and shutdown start and stop the
 * store. Logging a value creates the window for its name on first use and forwards the value to
 * the central client. getStatisticValues first backfills windows that are not yet loaded, then
 * reads local windows, or queries the store once when a window does not cover the range.
 */
package net.rim.ippp.monitor.stats;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.monitor.AggregateType;
import net.rim.ippp.monitor.MonitorClient;
import net.rim.ippp.monitor.MonitorClientLoader;
import net.rim.ippp.app.server.core.service.monitor.StatisticAccumulator;
import net.rim.ippp.monitor.StatisticRecord;
import net.rim.ippp.monitor.StatisticsRegistry;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceBroker;

public class StatisticsMonitor implements net.rim.ippp.app.server.core.service.monitor.StatisticsMonitor, StatConstants {
  
  private ServiceBroker serviceBroker;
  /**
   * Static, so every instance shares it. setup assigns it only while it is still null, so later
   * setup calls keep the first client.
   */
  private static MonitorClient centralMonitor = null;
  private Properties properties;
  /**
   * Guarded by the synchronized initialize, shutdown and isRunning. reconfigure reads it to decide
   * whether a restart is needed.
   */
  private boolean running;

  private static final String PERCENT = "%";
  
  private static String centralizedMonitorUrl;
  
  /**
   * Maps each statistic name to its RollingStatistic. The map is synchronized, but iterating its
   * key set still needs the map's own lock, which getStatisticValues takes explicitly.
   */
  private Map statistics = Collections.synchronizedMap(new HashMap());
 
  /**
   * True unless Statistics.Backfill is exactly "false". When true, getStatisticValues loads
   * history into windows that are not yet loaded.
   */
  private boolean backfill = false;
  
  /**
   * Stays null until setup runs createStore. Both branches of createStore assign it.
   */
  private StatisticsPersistence store = null;
  
  /**
   * Width of one bucket in each RollingStatistic. The default of 1 minute gives 60000.
   */
  private long intervalMillis;
  private long saveIntervalMinutes;
  /**
   * Retention span of each window in hours. It is converted to ms as hours*3600*1000, so 24
   * becomes 86,400,000.
   */
  private long memoryHours;
  private StatisticsRegistry registry = StatisticsRegistry.getInstance();
 
  
  /**
   * Returns the service's name - <i>Monitor</i>.
   * @return the service name
   */
  public String getName() {
    return "Monitor";
  }

  /**
   * Returns the service's properties.
   * @return the service's properties
   */
  public Properties getProperties() {
    return properties;
  }

  /**
   * Sets the service broker for this service.
   * @param sb - the service broker.
   */
  public void attach(ServiceBroker sb) {
    this.serviceBroker = sb;
  }

  /**
   * Prepares the service to be set up.
   * @param properties - The services properties
   * @throws net.rim.ippp.pool.ManagementException
   */
  public void setup(Properties properties) throws ManagementException {
    // Statistics with their numeric aggregate type codes
    registry.register( "AuthorizationExceptions",  2, "MONITOR_JSPPAGE_AUTHORIZATIONEXCEPTION" );
    // A name may be registered more than once with different aggregate codes, each with its own
    // label key, as PushConnectionContentSize and DeviceConnectionLatency are.
    registry.register( "AuthorizationFailures",    2, "MONITOR_JSPPAGE_AUTHORIZATIONFAILURE" );
    registry.register( "AuthorizationSuccesses",   2, "MONITOR_JSPPAGE_AUTHORIZATIONSUCCESS" );
    registry.register( "DeviceConnections",        2, "MONITOR_JSPPAGE_DEVICECONNECTIONS" );
    registry.register( "PushConnections",          2, "MONITOR_JSPPAGE_PUSHCONNECTIONS" );
    registry.register( "PushConnectionPacketCount",  3, "MONITOR_JSPPAGE_NUMPACKETSFROMPUSHCONNECTIONS" );
    registry.register( "PushConnectionContentSize",  0, "MONITOR_JSPPAGE_MAXCONTENTSIZEOFPUSHCONNECTIONS" );
    registry.register( "PushConnectionContentSize",  2, "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFPUSHCONNECTIONS" );
    registry.register( "SRPConnectionFailures",    2, "MONITOR_JSPPAGE_CONNECTIONFAILURE" );
    registry.register( "SRPConnectionSuccesses",   2, "MONITOR_JSPPAGE_CONNECTIONSUCCESS" );
    registry.register( "ConnectionsTruncated",     2, "MONITOR_JSPPAGE_CONNECTIONTRUNCATED" );
    registry.register( "DeviceConnectionContentSize",2, "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS" );
    registry.register( "DeviceConnectionContentSize", 0, "MONITOR_JSPPAGE_MAXCONTENTSIZEOFDEVICECONNECTIONS" );
    registry.register( "DeviceConnectionPacketCount", 3, "MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS" );
    registry.register( "SRPRefusedPackets",        2, "MONITOR_JSPPAGE_REFUSEDPACKETS" );
    registry.register( "SRPInvalidPackets",        2, "MONITOR_JSPPAGE_INVALIDPACKETS" );
    registry.register( "DeviceAuthenticationFailures",    2, "MONITOR_JSPPAGE_DEVICEAUTHENTICATIONFAILURE" );
    registry.register( "WMLSTranscoded",           2, "MONITOR_JSPPAGE_WMLSTRANSCODED" );
    registry.register( "XMLTranscoded",            2, "MONITOR_JSPPAGE_XMLTRANSCODED" );
    registry.register( "ConnectionTimeout",        2, "MONITOR_JSPPAGE_CONNECTIONTIMEOUT");
    registry.register( "DeviceConnectionLatency",  6, "MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_AVG" );
    registry.register( "DeviceConnectionLatency",  0, "MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_MAX" );
    registry.register( "HTTP_400_404_500_Errors",  2, "MONITOR_JSPPAGE_HTTP_ERRORS" );
    registry.register( "ReceivingQueueSize",       9, "MONITOR_JSPPAGE_RECEIVINGQUEUESIZE" );
    registry.register( "DBConnections",            9, "MONITOR_JSPPAGE_DB_CONNECTIONS");
    registry.register( "ImDeviceConnections",      9, "MONITOR_JSPPAGE_IMDEVICECONNECTIONS");
    registry.register( "ImConnectionDropped",      2, "MONITOR_JSPPAGE_IMCONNECTIONDROPPED" );
    registry.register( "ImConnectionTimeout",      2, "MONITOR_JSPPAGE_IMCONNECTIONTIMEOUT" );
    registry.register( "ImDeviceConnectionContentSize", 2, "MONITOR_JSPPAGE_IMCONNECTIONCONTENTSIZE" );
    registry.register( "ImDeviceConnectionPacketCount", 3, "MONITOR_JSPPAGE_IMCONNECTIONPACKETCOUNT" );
    
    
    // These names get only a label key, with no aggregate code.
    registry.setLabel( "MDSName", "MONITOR_JSPPAGE_MDS_NAME" );
    registry.setLabel( "MDSUrl " , "MONITOR_JSPPAGE_MDS_URL" );
    registry.setLabel( "DateMDSStarted", "MONITOR_JSPPAGE_BMDSSTARTEDON" );
    registry.setLabel( "DatabaseConnections", "MONITOR_JSPPAGE_DB_CONNECTED");
    registry.setLabel( "Is Connected", "MONITOR_JSPPAGE_MDS_IS_CONNECTED");
    registry.setLabel( "LastConnectionAttempt", "MONITOR_JSPPAGE_LASTCONNECTATTEMPT" );
    registry.setLabel( "BuildVersion", "MONITOR_JSPPAGE_BUILDVERSION" );
    registry.setLabel( "BuildDate", "MONITOR_JSPPAGE_BUILDDATE" );
    registry.setLabel( "MDSRunning "  , "MONITOR_JSPPAGE_MDS_RUNNING" );
      
      
    // Stored before parsing, so that createStore, reconfigure and countSince all read this same
    // object.
    this.properties = properties;

    // Names of properties
	String intervalProp = "Statistics.IntervalLengthMinutes";
	String saveIntervalProp = "Statistics.SaveIntervalLengthMinutes";
	String uptimePaymentMaxProp = "Statistics.MemorySizeHours";

    // Defaults when a key is absent: a 1 minute interval, a 5 minute save interval and 24 hours of
    // memory.
    String intervalLength = this.properties.getProperty(intervalProp, Integer.toString(1));
    String saveIntervalLength = this.properties.getProperty(saveIntervalProp, Integer.toString(5));
	String memorySize = this.properties.getProperty(uptimePaymentMaxProp, Integer.toString(24) );
    
    // The interval uses a long multiplier, so "2" becomes 2*60L*1000 = 120000 without int
    // overflow. If any of the three values fails to parse, all three revert to their defaults. For
    // example, interval "5" with memory "x" ends with a 1 minute interval.
    try {
      this.intervalMillis = Integer.parseInt(intervalLength) * 60L * 1000;
      this.memoryHours = Integer.parseInt(memorySize);
      this.saveIntervalMinutes = Integer.parseInt(saveIntervalLength);
    } catch( NumberFormatException nfe ) {
      this.intervalMillis = 1 * 60 * 1000;
      this.memoryHours = 24;
      this.saveIntervalMinutes = 5;
    }
    
    // Any value other than exactly "false", including "FALSE", leaves backfill on.
    this.backfill = !this.properties.getProperty( "Statistics.Backfill", "true" ).equals( "false" );
    
    SharedLogger.log(5, "Save interval (minutes)= " + this.saveIntervalMinutes);
    
    // Must run after parsing, because createStore reads saveIntervalMinutes.
    createStore();
    if (Features.hasFeature("monitor") && centralMonitor == null) {
    	centralMonitor = MonitorClientLoader.getInstance().getMonitorClient();
	    centralizedMonitorUrl = RimPublicProperties.getInstance().getProperty("CentralizedMonitor.URL");
    }
  }

  /**
   * A database strategy is used only when the "db" feature is present and the save interval is
   * positive. A zero or negative save interval falls back to MemoryStore. Either strategy is
   * wrapped in a StatisticsPersistence that is given this monitor.
   */
  private void createStore() {
    if (Features.hasFeature("db") && saveIntervalMinutes > 0) {
      DatabaseBackfillStrategy strategy = new DatabaseBackfillStrategy(this.properties);
      store = new StatisticsPersistence( this.properties, this, strategy );
    } else {
      MemoryStore strategy = new MemoryStore( this.properties );
      store = new StatisticsPersistence( this.properties, this, strategy );
    }
  }
  
  /**
   * Unlike setup, each setting here is parsed on its own, so a bad value falls back only to its
   * own default. The store is reconfigured before the restart check, so its settings apply even
   * when the timing values are unchanged.
   */
  public void reconfigure(Properties properties) throws ManagementException {
    this.properties = properties;   
    this.backfill = !this.properties.getProperty( "Statistics.Backfill", "true" ).equals( "false" );
    
    if (store != null) store.reconfigure( properties );
    
    // Names of properties
	String intervalProp = "Statistics.IntervalLengthMinutes";
	String saveIntervalProp = "Statistics.SaveIntervalLengthMinutes";
	String uptimePaymentMaxProp = "Statistics.MemorySizeHours";

    String intervalLength = properties.getProperty(intervalProp, Integer.toString(1));
    long intervalMillis = 1 * 60 * 1000;
    try {
      // Parsed as a long, so minute counts beyond int range are accepted here, unlike in setup.
      intervalMillis = Long.parseLong(intervalLength) * 60 * 1000;
    } catch( NumberFormatException nfe ) {
      // ignore
    } 

	String memorySize = properties.getProperty(uptimePaymentMaxProp, Integer.toString(24) );
	long memoryHours = 24;
    try {
      memoryHours = Long.parseLong(memorySize);
    } catch( NumberFormatException nfe ) {
      // ignore
    }

	String saveIntervalLength = properties.getProperty(saveIntervalProp, Integer.toString(5) );
	long saveIntervalMinutes = 5;
    try {
      saveIntervalMinutes = Long.parseLong(saveIntervalLength);
    } catch( NumberFormatException nfe ) {
      // ignore
    }

    // If only the db settings have changed, then don't restart stats collection
    // (i.e. discard all the in memory values);
    if( intervalMillis != this.intervalMillis
      || memoryHours != this.memoryHours
      || saveIntervalMinutes != this.saveIntervalMinutes ) {
      this.intervalMillis = intervalMillis;
      this.memoryHours = memoryHours;
      this.saveIntervalMinutes = saveIntervalMinutes;
      // Only a running service is restarted. shutdown clears every window, and the windows are
      // recreated with the new interval as values are logged again.
      if (running) {
	      try {
	        shutdown();
	        initialize();
	      } catch(PushServiceException ex) {
	        // The PushServiceException is rethrown as a ManagementException carrying its toString
	        // text.
	        throw new ManagementException(ex.toString());
	      }
      }
    }
    
    
  }
  

  public long getIntervalMillis() {
    return this.intervalMillis;
  }
  public long getSaveIntervalMinutes() {
    return this.saveIntervalMinutes;
  }
  public long getUptimeMillis() {
    return this.memoryHours;
  }
  
  /**
   * Initializes the service.
   * @throws net.rim.ippp.mds.server.core.service.PushServiceException
   */
  public synchronized void initialize() throws PushServiceException {
    // Repeated calls do nothing while the service is already running.
    if (!this.running) {
      if (store != null) store.start();
      this.running = true;
    }
  }

  /**
   * Stops the service.
   * @throws net.rim.ippp.mds.server.core.service.PushServiceException
   */
  public synchronized void shutdown() throws PushServiceException {
    // Clearing the map discards all in-memory windows. Windows recreated later start not loaded,
    // so backfill, when enabled, fetches their history again.
    if (this.running) {
      if (store != null) store.stop();
      this.statistics.clear();
      this.running = false;
      
      // The shared client is marked not running and stopped. startCentralizedMonitor starts it
      // again on the next logEvent, postStatus or logStatisticValue.
      if(centralMonitor != null) {
        centralMonitor.setRunning(false);
        centralMonitor.stop();
      }
    }
  }

  public synchronized boolean isRunning() {
    return this.running;
  }

  /**
   * The PushServiceException is converted using its message only.
   */
  public synchronized void destroy()  throws ManagementException{
    try {
      shutdown();
    } catch (PushServiceException ex) {
      throw new ManagementException(ex.getMessage());
    }
  }

  public ServiceBroker getBroker() {
    return this.serviceBroker;
  }

  /**
   * Each substitution is followed by "; ", so {"a","b"} becomes "a; b; ". The line is prefixed
   * with a system property value, empty when unset, and the resolved resource text. It is always
   * logged locally at level 0, and forwarded only when the monitor feature and client exist.
   */
  public void logEvent(String key, String[] subst) {
    StringBuffer logBuffer = new StringBuffer(100);
    if (subst != null) {
      for (int i=0; i<subst.length; i++) {
        logBuffer.append(subst[i]+"; ");
      }
    }
    String mds = System.getProperty("MDSType", "");
    SharedLogger.log(0, mds+" "+SharedLogger.getResource(key)+logBuffer.toString());
    if(Features.hasFeature("monitor")){
      if(centralMonitor != null){
        // Makes sure the shared client is started before the event is forwarded.
        startCentralizedMonitor();
        centralMonitor.logEvent(key, subst);
      }
    }
  }
  
  public void postStatus(String statisticVariable, String value) {
    if(Features.hasFeature("monitor")){
        if(centralMonitor != null){
          startCentralizedMonitor();
          centralMonitor.postStatus(statisticVariable,value);
        }
        
    }
  }
  
  /**
   * Synchronized so that concurrent callers on this instance do not both start the client. On the
   * first start it posts an "ON" running status.
   */
  private synchronized void startCentralizedMonitor(){
    if(Features.hasFeature("monitor")){
        if(centralMonitor != null){
          if(!centralMonitor.isRunning()){
            centralMonitor.start();
            centralMonitor.postStatus("MDSRunning ", "ON");
          }
        }
    }
  }
  
  /**
   * Returns the live synchronized map, not a copy. Callers that iterate it must lock it.
   */
  public Map getStatistics () {
    return statistics;
  };

  /**
   * Synchronized so that threads logging a new name create only one window. The window is based on
   * the shared startedAt time, with intervalMillis buckets spanning memoryHours. For example, 24 h
   * with 1 minute buckets gives ceil(86400000/60000) = 1440 logical buckets.
   */
  public synchronized void addStatisticVariable(String statVar) {
    if (!statistics.containsKey(statVar)) {
      RollingStatistic rs = new RollingStatistic( net.rim.ippp.app.server.core.service.monitor.StatisticsMonitor.startedAt.getTime(), intervalMillis, memoryHours * 3600 * 1000 );
      statistics.put(statVar, rs);
      registry.collect( statVar );
      
      // Register all statistics based upon the statisticType
      int[] types = registry.getSlotValues( statVar );
      // Registers each aggregate code from the registry for this name with the store.
      for( int i = 0; i < types.length; i++ ) {
        store.registerAggregate( statVar, types[i] );
      }

      if(Features.hasFeature("monitor")){
          if(centralMonitor != null){
            centralMonitor.addStatisticVariable(statVar);
          }
      }
     
    }
  }

  /**
   * The first value for a name creates its window. recordValue then adds the value to the bucket
   * for the current time. A null value is still recorded locally but is not forwarded to the
   * central client.
   */
  public void logStatisticValue(String statVar, Number nVal) {
    addStatisticVariable(statVar);
    ((RollingStatistic)statistics.get(statVar)).recordValue(nVal);
    if(Features.hasFeature("monitor")){
        if(centralMonitor != null && (nVal != null)){
          startCentralizedMonitor();
          centralMonitor.logStatisticValue(statVar,nVal.doubleValue());
        }
    }
  }

  public void logStatisticRecord(String statVar, StatisticRecord record) {
    // Acts only when the "monitorRPC" feature is present; otherwise the record is dropped. When it
    // acts, the record is merged into the current time's bucket.
    if( Features.hasFeature( "monitorRPC" ) ) {
      addStatisticVariable(statVar);
      ((RollingStatistic)statistics.get(statVar)).mergeSlot( record );
    }
  }
  
  public void removeStatisticVariable(String statVar) {
    logStatisticValue(statVar, new Integer(1));
  }
  
  /**
   * names, types and labels are parallel arrays indexed together. start must not be later than
   * startEst. The result has one entry per name, and names without a window stay null.
   */
  public Number[] getStatisticValues( String[] names, int[] types, String[] labels, long start, long startEst ) throws PushServiceException {
    // Check if this interval is valid
    if( startEst < start ) {
      throw new PushServiceException( "Invalid Time Interval" );
    }
      
    // If a store exists, then the first thing that we will do is to
    // pull any stats that we are missing from our backstore.
    Set fetchables = new HashSet();
    // Backfill needs the flag on and an available store.
    if( backfill && (store != null) && store.isAvailable() ) {
      Set keys = statistics.keySet();
      synchronized (statistics) {
        for( Iterator it = keys.iterator(); it.hasNext(); ) {
          String stat = (String)it.next();
          if( !((RollingStatistic)statistics.get(stat)).isLoaded() ) {
            fetchables.add(stat);
          }
        }
        
        // Only load from the store when some statistics are not loaded yet.
        if( fetchables.size() > 0 ) {
          // Loads the memoryHours span that ends at startedAt. With 24 hours this is
          // startedAt-86,400,000 ms up to startedAt, and the store fills the given map.
          store.loadBackfill( fetchables, net.rim.ippp.app.server.core.service.monitor.StatisticsMonitor.startedAt.getTime() - (memoryHours * 3600 * 1000), net.rim.ippp.app.server.core.service.monitor.StatisticsMonitor.startedAt.getTime(), statistics );
        }
      }
    }
    fetchables.clear();

    Number[] values = new Number[names.length];

    // First we ask our local storage if there is valid data for the requested periods.
    Map monitors = new HashMap();
    boolean shouldQueryStore = false;
    // A window that covers both start and startEst is queued for local aggregation. If a window
    // misses and the store is available, the loop stops, because one store query answers every
    // name. If the store is unavailable, the name maps to null and the loop continues.
    for (int i = 0; i < names.length; i++) {
      RollingStatistic monitor = (RollingStatistic)statistics.get(names[i]);
      if (monitor != null) {
        if ((monitor.contains(start)) &&
            (monitor.contains(startEst)) ) {
          monitors.put(names[i], monitor);
        } else {
          // We only want to query the store once -- the call will pull in
          // all the values for all the aggregates at once as an optimization.
          shouldQueryStore = true;
          if( (store == null) || !(store.isAvailable()) ) {
            // This is a miss, indicate it by putting an explicit null into the
            // monitor map.
            monitors.put(names[i], null);
          } else {
            break;
          }
        }
      } else {
        values[i] = null;
      }
    }

    // In this branch every entry is taken by index from the stored list, so the list must have at
    // least names.length entries. A null or empty list leaves every value null, and no local
    // aggregation is done.
    if( shouldQueryStore && (store != null) && (store.isAvailable()) ) {
      List stored = null;
      // Now, if the values are not already existing locally, ask the database.
      stored = store.getAggregates( names, types, labels, start, startEst );
      if( (stored != null) && (stored.size() > 0) ) {
        // Take all values from the store
        for( int i=0; i<names.length; i++ ) {
          values[i] = (Number)stored.get(i);
        }
      }
    }
    else {
      // Otherwise, travel across the array gathering the requested aggregates
      for (int i = 0; i < names.length; i++) {
        RollingStatistic monitor = (RollingStatistic)monitors.get(names[i]);
        if (monitor != null) {
          StatisticAccumulator agg = AggregateType.createAccumulatorByName( types[i], labels[i] );
          monitor.collect(agg, start, startEst);
          values[i] = agg.getResult();
        }
      }
    }

    return values;
  }

  /**
   * Asks the store for the count for the given name since the given time.
   *
   * @param name the name, or null for the configured BES name
   * @param timeStamp the point in time
   * @return the count, or 0 when no store is available
   */
  public int countSince(String name, Date timeStamp) throws PushServiceException {
    // A null name is replaced by a configured property value that defaults to empty. The result is
    // the store's purgeBefore count, or 0 when no store is available. A StoreException is rethrown
    // as a PushServiceException that keeps the original stack trace.
    int count = 0;
    if (store != null && (store.isAvailable())) {
      if (name == null) {
        name = properties.getProperty("BESName", "");
      }
      try {
        count = store.purgeBefore(name, timeStamp);
      } catch(StoreException ex) {
        PushServiceException serviceException = new PushServiceException(ex.getMessage());
        serviceException.setStackTrace(ex.getStackTrace());
        throw serviceException;
      }
    }
    return count;
  }

  /**
   * Indicates current storage health
   * @return health
   */
  public boolean isRunning4() {
    // True only when a store exists and reports itself available.
    return store != null ? store.isAvailable(): false;
  }


  /**
   *
   * Returns the name of all the statistic variables stored in the statistics monitor
   *
   * @return all the statistic variables
   *
   */
  public String[] getStatisticNames() {
    String[] statNames = null;
    if(statistics != null) {
      statNames = new String[statistics.size()];
      // Returns a snapshot of the names present now; names added later are not reflected.
      statNames = (String[])statistics.keySet().toArray(statNames);

    } else {
      statNames = new String[0];
    }
    return statNames;
  }

  /**
   * Returns the statistics registry for updates.
   * @return the statistics registry
   */
  public StatisticsRegistry getRegistry() {
    return registry;
  }
  
}
