/*
 * Collects named runtime statistics in per-name in-memory recorders, answers range queries over
 * them, and forwards events, status values and statistics to a shared RPC client when the monitor
 * feature is present. init must run before the other methods: it reads the interval, memory and
 * save settings and always creates the persistence manager that addStatisticVariable and
 * applyOperation use. Recorders are created lazily the first time a name is logged, and stop
 * clears them so new ones pick up changed settings. Queries whose time range falls outside a
 * recorder's memory window go to the persistence manager, which also backfills older history into
 * recorders.
 */
package net.rim.shared.service.monitor.impl;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.management.ManagementException;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.monitor.MonitorRPCClient;
import net.rim.shared.service.monitor.MonitorRPCFactory;
import net.rim.shared.service.monitor.MonitorService;
import net.rim.shared.service.monitor.StatisticOperationFactory;
import net.rim.shared.service.monitor.StatisticsInterval;
import net.rim.shared.service.monitor.StatisticsMapping;
import net.rim.shared.service.monitor.StatisticsOperation;

public class MonitorServiceImpl
    implements MonitorService, MonitorServiceConstants
{

    /**
     * Only the recorder map and the mapping are set up here; interval, memory and save settings
     * stay zero until init.
     */
    public MonitorServiceImpl()
    {
        // The map is synchronized for single calls, but iteration still needs an explicit lock on
        // it, which applyOperation takes.
        statisticVars_ = Collections.synchronizedMap(new HashMap());
        backfillEnabled_ = false;
        persistenceManager_ = null;
        statisticsMapping = StatisticsMapping.getInstance();
    }

    public String getServiceName()
    {
        return "Monitor";
    }

    public Properties getProperties()
    {
        return properties;
    }

    public void setServiceBroker(ServiceBroker serviceBroker)
    {
        this.serviceBroker = serviceBroker;
    }

    public void init(Properties properties)
        throws ManagementException
    {
        // Registers each statistic name with a numeric code and a display key; a name may appear
        // with several codes, as PushConnectionContentSize does with 0 and 2, giving one mapping
        // entry per code.
        statisticsMapping.put("AuthorizationExceptions", 2, "MONITOR_JSPPAGE_AUTHORIZATIONEXCEPTION");
        statisticsMapping.put("AuthorizationFailures", 2, "MONITOR_JSPPAGE_AUTHORIZATIONFAILURE");
        statisticsMapping.put("AuthorizationSuccesses", 2, "MONITOR_JSPPAGE_AUTHORIZATIONSUCCESS");
        statisticsMapping.put("DeviceConnections", 2, "MONITOR_JSPPAGE_DEVICECONNECTIONS");
        statisticsMapping.put("PushConnections", 2, "MONITOR_JSPPAGE_PUSHCONNECTIONS");
        statisticsMapping.put("PushConnectionPacketCount", 3, "MONITOR_JSPPAGE_NUMPACKETSFROMPUSHCONNECTIONS");
        statisticsMapping.put("PushConnectionContentSize", 0, "MONITOR_JSPPAGE_MAXCONTENTSIZEOFPUSHCONNECTIONS");
        statisticsMapping.put("PushConnectionContentSize", 2, "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFPUSHCONNECTIONS");
        statisticsMapping.put("SRPConnectionFailures", 2, "MONITOR_JSPPAGE_CONNECTIONFAILURE");
        statisticsMapping.put("SRPConnectionSuccesses", 2, "MONITOR_JSPPAGE_CONNECTIONSUCCESS");
        statisticsMapping.put("ConnectionsTruncated", 2, "MONITOR_JSPPAGE_CONNECTIONTRUNCATED");
        statisticsMapping.put("DeviceConnectionContentSize", 2, "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS");
        statisticsMapping.put("DeviceConnectionContentSize", 0, "MONITOR_JSPPAGE_MAXCONTENTSIZEOFDEVICECONNECTIONS");
        statisticsMapping.put("DeviceConnectionPacketCount", 3, "MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS");
        statisticsMapping.put("SRPRefusedPackets", 2, "MONITOR_JSPPAGE_REFUSEDPACKETS");
        statisticsMapping.put("SRPInvalidPackets", 2, "MONITOR_JSPPAGE_INVALIDPACKETS");
        statisticsMapping.put("DeviceAuthenticationFailures", 2, "MONITOR_JSPPAGE_DEVICEAUTHENTICATIONFAILURE");
        statisticsMapping.put("WMLSTranscoded", 2, "MONITOR_JSPPAGE_WMLSTRANSCODED");
        statisticsMapping.put("XMLTranscoded", 2, "MONITOR_JSPPAGE_XMLTRANSCODED");
        statisticsMapping.put("ConnectionTimeout", 2, "MONITOR_JSPPAGE_CONNECTIONTIMEOUT");
        statisticsMapping.put("DeviceConnectionLatency", 6, "MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_AVG");
        statisticsMapping.put("DeviceConnectionLatency", 0, "MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_MAX");
        statisticsMapping.put("HTTP_400_404_500_Errors", 2, "MONITOR_JSPPAGE_HTTP_ERRORS");
        statisticsMapping.put("ReceivingQueueSize", 9, "MONITOR_JSPPAGE_RECEIVINGQUEUESIZE");
        statisticsMapping.put("DBConnections", 9, "MONITOR_JSPPAGE_DB_CONNECTIONS");
        statisticsMapping.put("ImDeviceConnections", 9, "MONITOR_JSPPAGE_IMDEVICECONNECTIONS");
        statisticsMapping.put("ImConnectionDropped", 2, "MONITOR_JSPPAGE_IMCONNECTIONDROPPED");
        statisticsMapping.put("ImConnectionTimeout", 2, "MONITOR_JSPPAGE_IMCONNECTIONTIMEOUT");
        statisticsMapping.put("ImDeviceConnectionContentSize", 2, "MONITOR_JSPPAGE_IMCONNECTIONCONTENTSIZE");
        statisticsMapping.put("ImDeviceConnectionPacketCount", 3, "MONITOR_JSPPAGE_IMCONNECTIONPACKETCOUNT");
        // Status names are stored exactly as written, including any trailing space; "MDSRunning "
        // must match the name posted by startMonitorRPCClient.
        statisticsMapping.addStatusVariable("MDSName", "MONITOR_JSPPAGE_MDS_NAME");
        statisticsMapping.addStatusVariable("MDSUrl ", "MONITOR_JSPPAGE_MDS_URL");
        statisticsMapping.addStatusVariable("DateMDSStarted", "MONITOR_JSPPAGE_BMDSSTARTEDON");
        statisticsMapping.addStatusVariable("DatabaseConnections", "MONITOR_JSPPAGE_DB_CONNECTED");
        statisticsMapping.addStatusVariable("Is Connected", "MONITOR_JSPPAGE_MDS_IS_CONNECTED");
        statisticsMapping.addStatusVariable("LastConnectionAttempt", "MONITOR_JSPPAGE_LASTCONNECTATTEMPT");
        statisticsMapping.addStatusVariable("BuildVersion", "MONITOR_JSPPAGE_BUILDVERSION");
        statisticsMapping.addStatusVariable("BuildDate", "MONITOR_JSPPAGE_BUILDDATE");
        statisticsMapping.addStatusVariable("MDSRunning ", "MONITOR_JSPPAGE_MDS_RUNNING");
        this.properties = properties;
        String intervalProperty = this.properties.getProperty("Statistics.IntervalLengthMinutes", Integer.toString(1));
        String saveIntervalProperty = this.properties.getProperty("Statistics.SaveIntervalLengthMinutes", Integer.toString(5));
        String memorySizeProperty = this.properties.getProperty("Statistics.MemorySizeHours", Integer.toString(24));
        // A failure in any one parse resets all three values, so an interval of "2" with a memory
        // size of "abc" ends up as 60000 ms, 24 hours and 5 minutes.
        try
        {
            // Minutes are turned into milliseconds, so "3" becomes 180000 ms.
            intervalLengthMillis_ = Integer.parseInt(intervalProperty) * 60000L;
            memorySizeHours_ = Integer.parseInt(memorySizeProperty);
            saveIntervalLengthMinutes_ = Integer.parseInt(saveIntervalProperty);
        }
        catch(NumberFormatException e)
        {
            intervalLengthMillis_ = 60000L;
            memorySizeHours_ = 24L;
            saveIntervalLengthMinutes_ = 5L;
        }
        // Backfill stays on for any value except exactly "false", so "FALSE" or a missing property
        // leave it enabled.
        backfillEnabled_ = !this.properties.getProperty("Statistics.Backfill", "true").equals("false") ? true : false;
        SharedLogger.log(5, "Save interval (minutes)= " + saveIntervalLengthMinutes_);
        initPersistenceManager();
        // The RPC client is static and created only once, so later instances reuse the client made
        // by the first init.
        if(Features.hasFeature("monitor") && monitorRPCClient == null)
        {
            monitorRPCClient = MonitorRPCFactory.getInstance().createMonitorRPCClient();
            monitorURL = RimPublicProperties.getInstance().getProperty("CentralizedMonitor.URL");
        }
    }

    /**
     * A save interval of zero or less, or no db feature, selects file storage; either way the
     * manager is non-null afterwards.
     */
    private void initPersistenceManager()
    {
        if(Features.hasFeature("db") && saveIntervalLengthMinutes_ > 0L)
        {
            DBPersistenceStrategy dbStrategy = new DBPersistenceStrategy(properties);
            persistenceManager_ = new PersistenceManager(properties, this, dbStrategy);
        } else
        {
            FilePersistenceStrategy fileStrategy = new FilePersistenceStrategy(properties);
            persistenceManager_ = new PersistenceManager(properties, this, fileStrategy);
        }
    }

    /**
     * Unlike init, each setting is parsed on its own, so one bad value falls back to its default
     * without resetting the others.
     */
    public void update(Properties properties)
        throws ManagementException
    {
        this.properties = properties;
        backfillEnabled_ = !this.properties.getProperty("Statistics.Backfill", "true").equals("false") ? true : false;
        if(persistenceManager_ != null)
            persistenceManager_.setProperties(properties);
        String intervalProperty = properties.getProperty("Statistics.IntervalLengthMinutes", Integer.toString(1));
        long intervalMillis = 60000L;
        try
        {
            intervalMillis = Long.parseLong(intervalProperty) * 60000L;
        }
        catch(NumberFormatException e) { }
        String memorySizeProperty = properties.getProperty("Statistics.MemorySizeHours", Integer.toString(24));
        long memoryHours = 24L;
        try
        {
            memoryHours = Long.parseLong(memorySizeProperty);
        }
        catch(NumberFormatException e) { }
        String saveIntervalProperty = properties.getProperty("Statistics.SaveIntervalLengthMinutes", Integer.toString(5));
        long saveIntervalMinutes = 5L;
        try
        {
            saveIntervalMinutes = Long.parseLong(saveIntervalProperty);
        }
        catch(NumberFormatException e) { }
        // Restart so that the new interval settings take effect
        if(intervalMillis != intervalLengthMillis_ || memoryHours != memorySizeHours_ || saveIntervalMinutes != saveIntervalLengthMinutes_)
        {
            intervalLengthMillis_ = intervalMillis;
            memorySizeHours_ = memoryHours;
            saveIntervalLengthMinutes_ = saveIntervalMinutes;
            // A restart only happens while running; stop clears every recorder, so recorders
            // rebuilt afterwards use the new interval and memory window. When stopped, the new
            // values simply apply to the next recorders created.
            if(running)
                try
                {
                    stop();
                    start();
                }
                catch(ServiceException e)
                {
                    // The ServiceException is rethrown as a ManagementException carrying only its
                    // text.
                    throw new ManagementException(e.toString());
                }
        }
    }

    public long getIntervalLengthInMillis()
    {
        return intervalLengthMillis_;
    }

    public long getSaveIntervalLengthInMinutes()
    {
        return saveIntervalLengthMinutes_;
    }

    public long getMemorySizeInHours()
    {
        return memorySizeHours_;
    }

    /**
     * Starting twice is harmless: the second call returns before enabling persistence again.
     */
    public synchronized void start()
        throws ServiceException
    {
        if(running)
            return;
        if(persistenceManager_ != null)
            persistenceManager_.enablePersistence();
        running = true;
    }

    /**
     * Stopping clears all collected in-memory data and also halts the shared static RPC client,
     * which affects every instance using it.
     */
    public synchronized void stop()
        throws ServiceException
    {
        if(!running)
            return;
        if(persistenceManager_ != null)
            persistenceManager_.disablePersistence();
        statisticVars_.clear();
        running = false;
        if(monitorRPCClient != null)
        {
            monitorRPCClient.setRunning(false);
            monitorRPCClient.stop();
        }
    }

    public synchronized boolean started()
    {
        return running;
    }

    /**
     * Delegates to stop and converts its ServiceException into a ManagementException with the same
     * message.
     */
    public synchronized void finalizeObject()
        throws ManagementException
    {
        try
        {
            stop();
        }
        catch(ServiceException e)
        {
            throw new ManagementException(e.getMessage());
        }
    }

    public ServiceBroker getServiceBroker()
    {
        return serviceBroker;
    }

    /**
     * Each argument is followed by "; ", so args {"a", "b"} give "a; b; ", appended directly after
     * the resource text with no separator.
     */
    public void logEvent(String eventKey, String args[])
    {
        StringBuffer buffer = new StringBuffer(100);
        if(args != null)
        {
            for(int i = 0; i < args.length; i++)
                buffer.append(args[i] + "; ");

        }
        String mdsType = System.getProperty("MDSType", "");
        SharedLogger.log(0, mdsType + " " + SharedLogger.getResource(eventKey) + buffer.toString());
        if(Features.hasFeature("monitor") && monitorRPCClient != null)
        {
            // The RPC client is started lazily on the first event, status or value sent to it.
            startMonitorRPCClient();
            monitorRPCClient.logEvent(eventKey, args);
        }
    }

    public void logStatus(String name, String value)
    {
        if(Features.hasFeature("monitor") && monitorRPCClient != null)
        {
            startMonitorRPCClient();
            monitorRPCClient.postStatus(name, value);
        }
    }

    /**
     * Synchronized so concurrent callers start the client only once; the isRunning check makes
     * repeat calls no-ops.
     */
    private synchronized void startMonitorRPCClient()
    {
        if(Features.hasFeature("monitor") && monitorRPCClient != null && !monitorRPCClient.isRunning())
        {
            monitorRPCClient.start();
            monitorRPCClient.postStatus("MDSRunning ", "ON");
        }
    }

    /**
     * Returns the live map, not a copy; callers share it with this service.
     */
    Map getStatisticsRecorders()
    {
        return statisticVars_;
    }

    /**
     * Idempotent per name. The recorder spans memorySizeHours_ * 3600000 ms, so 24 hours gives a
     * window of 86400000 ms in steps of intervalLengthMillis_.
     */
    public synchronized void addStatisticVariable(String name)
    {
        if(!statisticVars_.containsKey(name))
        {
            StatisticsRecorder recorder = new StatisticsRecorder(MonitorService.STATISTICS_START_TIME.getTime(), intervalLengthMillis_, memorySizeHours_ * 3600000L);
            statisticVars_.put(name, recorder);
            statisticsMapping.putCurrentStatistic(name);
            int fields[] = statisticsMapping.getFieldsForStats(name);
            // Each field code the mapping holds for the name becomes its own persistent variable;
            // this relies on init having created persistenceManager_.
            for(int i = 0; i < fields.length; i++)
                persistenceManager_.addPersistentVariable(name, fields[i]);

            if(Features.hasFeature("monitor") && monitorRPCClient != null)
                monitorRPCClient.addStatisticVariable(name);
        }
    }

    /**
     * Creating the recorder first guarantees the get below finds one; a null number is still
     * passed to the recorder but is not sent over RPC.
     */
    public void logStatisticValue(String name, Number number)
    {
        addStatisticVariable(name);
        ((StatisticsRecorder)statisticVars_.get(name)).logValue(number);
        if(Features.hasFeature("monitor") && monitorRPCClient != null && number != null)
        {
            startMonitorRPCClient();
            monitorRPCClient.logStatisticValue(name, number.doubleValue());
        }
    }

    public void logRemoteStatistic(String name, StatisticsInterval interval)
    {
        // Remote intervals are recorded only with the monitorRPC feature; otherwise the call is
        // ignored and no recorder is created.
        if(Features.hasFeature("monitorRPC"))
        {
            addStatisticVariable(name);
            ((StatisticsRecorder)statisticVars_.get(name)).logRemoteStatistic(interval);
        }
    }

    public void incrementStatistic(String name)
    {
        // Counts one event by logging the value 1 against the name.
        logStatisticValue(name, new Integer(1));
    }

    /**
     * The names, operations and arguments arrays are parallel, indexed together, and operations
     * and arguments must be at least as long as names. Names with no recorder yield null results.
     */
    public Number[] applyOperation(String names[], int operations[], String arguments[], long startTime, long endTime)
        throws ServiceException
    {
        if(endTime < startTime)
            throw new ServiceException("Invalid Time Interval");
        HashSet pending = new HashSet();
        // Load persisted history into recorders that have not been backfilled yet
        if(backfillEnabled_ && persistenceManager_ != null && persistenceManager_.isPersistenceStrategyAvailable())
        {
            Set keys = statisticVars_.keySet();
            // Collecting pending names and loading them happen under the map's lock, so recorders
            // cannot be added or cleared while backfill runs.
            synchronized(statisticVars_)
            {
                for(String name : (Set<String>)keys)
                    if(!((StatisticsRecorder)statisticVars_.get(name)).isBackFilled())
                        pending.add(name);

                if(pending.size() > 0)
                    persistenceManager_.loadStatistics(pending, MonitorService.STATISTICS_START_TIME.getTime() - memorySizeHours_ * 3600000L, MonitorService.STATISTICS_START_TIME.getTime(), statisticVars_);
            }
        }
        pending.clear();
        Number results[] = new Number[names.length];
        HashMap recorders = new HashMap();
        boolean outOfMemoryRange = false;
        Object current = null;
        for(int i = 0; i < names.length; i++)
        {
            StatisticsRecorder recorder = (StatisticsRecorder)statisticVars_.get(names[i]);
            if(recorder != null)
            {
                // A recorder is used from memory only if it covers both the start and the end of
                // the range.
                if(recorder.containsTime(startTime) && recorder.containsTime(endTime))
                {
                    recorders.put(names[i], recorder);
                    continue;
                }
                outOfMemoryRange = true;
                if(persistenceManager_ != null && persistenceManager_.isPersistenceStrategyAvailable())
                    break;
                // Without persistence an out-of-range name gets a null recorder and so a null
                // result.
                recorders.put(names[i], null);
                continue;
            }
            results[i] = null;
        }

        // Ranges not held in memory are evaluated from the persisted statistics
        if(outOfMemoryRange && persistenceManager_ != null && persistenceManager_.isPersistenceStrategyAvailable())
        {
            Object loaded = null;
            // Example: names {"A", "B"} where A is in memory but B's range is older than its
            // window, with storage available; both results come from this call. The list must hold
            // at least names.length entries, read in the same order as names.
            List list = persistenceManager_.loadAndEvaluateStatistics(names, operations, arguments, startTime, endTime);
            if(list != null && list.size() > 0)
            {
                for(int j = 0; j < names.length; j++)
                    results[j] = (Number)list.get(j);

            }
        } else
        {
            for(int k = 0; k < names.length; k++)
            {
                StatisticsRecorder recorder = (StatisticsRecorder)recorders.get(names[k]);
                if(recorder != null)
                {
                    // A fresh operation is built per name, applied over the range, and its result
                    // taken as that name's answer.
                    StatisticsOperation operation = StatisticOperationFactory.getOperation(operations[k], arguments[k]);
                    recorder.applyOperation(operation, startTime, endTime);
                    results[k] = operation.getResult();
                }
            }

        }
        return results;
          
    }

    /**
     * Returns the number of entries purged, or 0 when no persistence strategy is available.
     */
    public int purgePersistentStatistics(String serverName, Date date)
        throws ServiceException
    {
        int purged = 0;
        if(persistenceManager_ != null && persistenceManager_.isPersistenceStrategyAvailable())
        {
            if(serverName == null)
                serverName = properties.getProperty("BESName", "");
            try
            {
                purged = persistenceManager_.purgePersistentStatistics(serverName, date);
            }
            catch(PersistenceException e)
            {
                // The PersistenceException is rewrapped as a ServiceException that keeps the
                // original message and stack trace.
                ServiceException serviceException = new ServiceException(e.getMessage());
                serviceException.setStackTrace(e.getStackTrace());
                throw serviceException;
            }
        }
        return purged;
    }

    public boolean isPersistenceStrategyAvailable()
    {
        if(persistenceManager_ != null)
            return persistenceManager_.isPersistenceStrategyAvailable();
        else
            return false;
    }

    /**
     * Returns a snapshot array of the names that currently have recorders; it is empty after stop
     * clears them.
     */
    public String[] getStatsNames()
    {
        String names[] = null;
        
        if(statisticVars_ != null)
        {
            names = new String[statisticVars_.size()];
            names = (String[])(String[])statisticVars_.keySet().toArray(names);
        } else
        {
            names = new String[0];
        }
        return names;
    }

    public StatisticsMapping getStatisticsMapping()
    {
        return statisticsMapping;
    }

    private static final String DESCRIPTION_FORMAT_DELIMINATOR = "%";
    /**
     * Static, so one client and URL are shared by every instance of this service.
     */
    private static MonitorRPCClient monitorRPCClient;
    private static String monitorURL;
    /**
     * Maps each statistic name to its StatisticsRecorder.
     */
    private Map statisticVars_;
    private boolean backfillEnabled_;
    private PersistenceManager persistenceManager_;
    private long intervalLengthMillis_;
    private long saveIntervalLengthMinutes_;
    private long memorySizeHours_;
    private ServiceBroker serviceBroker;
    private Properties properties;
    /**
     * Read and written only inside synchronized start, stop and started, except for the
     * unsynchronized check in update.
     */
    private boolean running;
    private StatisticsMapping statisticsMapping;
}
