package net.rim.ippp.monitor.persistence;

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
import net.rim.shared.management.ManagementException;
import net.rim.ippp.monitor.StatisticRecord;
import net.rim.ippp.monitor.StatisticOperation;
import net.rim.ippp.monitor.MonitorClientLocator;
import net.rim.ippp.monitor.MonitorClient;
import net.rim.ippp.monitor.StatisticsRegistry;
import net.rim.ippp.monitor.StatisticOperations;
import net.rim.ippp.monitor.MonitorService;
import net.rim.ippp.services.ServiceException;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceBroker;

/**
 * Monitor service that gathers statistics on server operation. Statistics are
 * kept in memory and handed to a persistent store.
 */
public class StatisticsMonitor implements MonitorService, Configurable {
	private ServiceBroker serviceBroker;
	/**
	 * Static, so one client is shared by every instance; it is fetched only while still null, so
	 * only the first initialize with the monitor feature sets it.
	 */
	private static MonitorClient monitorClient;
	private Properties properties;
	private boolean running;
	private final static String PERCENT = "%";
	private static String centralizedMonitorUrl;
	
	// Holds the statistics
	private Map statistics = Collections.synchronizedMap(new HashMap());

	// Indicates whether or not missing statistics are backfilled from the persistent store
	private boolean backfillEnabled = false;
	
	/** persistent store of statistics */
	private PersistentManager store = null;
	/**
	 * Held in milliseconds. The property it comes from is in minutes.
	 */
	private long intervalLength;
	/**
	 * Held in minutes, as read from the property. Zero or less makes createStore pick the CSV
	 * store.
	 */
	private long saveIntervalLength;
	
	// memory size, in hours
	private long memorySizeHours;
	
	// statistics registry instance associated with this monitor
	private StatisticsRegistry registry = StatisticsRegistry.getInstance();

	/**
	 * Gets the name of this service.
	 * @return name of this service
	 */
	public String getName() {
		return "Monitor";
	}

	/**
	 * Gets the configuration properties for this monitor service.
	 * @return properties properties for this monitor service
	 */
	public Properties getProperties() {
		return properties;
	}

	/** Set the 'current broker' reference.*/
	public void setServiceBroker(ServiceBroker broker) {
		serviceBroker = broker;
	}
	
	/**
	 * Initializes this service: registers the known statistics, reads the
	 * statistics properties and creates the persistent store.
	 * @param properties contains configuration information
	 * @exception ManagementException thrown in the event of an error
	 */
	public void initialize(Properties properties) throws ManagementException {
		// Register statistics that we normally care about
		
		registry.registerStatistic("AuthorizationExceptions",			2, "MONITOR_JSPPAGE_AUTHORIZATIONEXCEPTION");
		registry.registerStatistic("AuthorizationFailures",				2, "MONITOR_JSPPAGE_AUTHORIZATIONFAILURE");
		registry.registerStatistic("AuthorizationSuccesses",			2, "MONITOR_JSPPAGE_AUTHORIZATIONSUCCESS");
		registry.registerStatistic("DeviceConnections",					2, "MONITOR_JSPPAGE_DEVICECONNECTIONS");
		registry.registerStatistic("PushConnections",					2, "MONITOR_JSPPAGE_PUSHCONNECTIONS");
		registry.registerStatistic("PushConnectionPacketCount",			3, "MONITOR_JSPPAGE_NUMPACKETSFROMPUSHCONNECTIONS");
		// A name may be registered under more than one kind; addVariable adds a store value for
		// each kind the registry returns.
		registry.registerStatistic("PushConnectionContentSize",			0, "MONITOR_JSPPAGE_MAXCONTENTSIZEOFPUSHCONNECTIONS");
		registry.registerStatistic("PushConnectionContentSize",			2, "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFPUSHCONNECTIONS");
		registry.registerStatistic("SRPConnectionFailures",				2, "MONITOR_JSPPAGE_CONNECTIONFAILURE");
		registry.registerStatistic("SRPConnectionSuccesses",			2, "MONITOR_JSPPAGE_CONNECTIONSUCCESS");
		registry.registerStatistic("ConnectionsTruncated",				2, "MONITOR_JSPPAGE_CONNECTIONTRUNCATED");
		registry.registerStatistic("DeviceConnectionContentSize",		2, "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS");
		registry.registerStatistic("DeviceConnectionContentSize",		0, "MONITOR_JSPPAGE_MAXCONTENTSIZEOFDEVICECONNECTIONS");
		registry.registerStatistic("DeviceConnectionPacketCount",		3, "MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS");
		registry.registerStatistic("SRPRefusedPackets",					2, "MONITOR_JSPPAGE_REFUSEDPACKETS");
		registry.registerStatistic("SRPInvalidPackets",					2, "MONITOR_JSPPAGE_INVALIDPACKETS");
		registry.registerStatistic("DeviceAuthenticationFailures",		2, "MONITOR_JSPPAGE_DEVICEAUTHENTICATIONFAILURE");
		registry.registerStatistic("WMLSTranscoded",					2, "MONITOR_JSPPAGE_WMLSTRANSCODED");
		registry.registerStatistic("XMLTranscoded",						2, "MONITOR_JSPPAGE_XMLTRANSCODED");
		registry.registerStatistic("ConnectionTimeout",					2, "MONITOR_JSPPAGE_CONNECTIONTIMEOUT");
		registry.registerStatistic("DeviceConnectionLatency", 			6, "MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_AVG");
		registry.registerStatistic("DeviceConnectionLatency", 			0, "MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_MAX");
		registry.registerStatistic("HTTP_400_404_500_Errors", 			2, "MONITOR_JSPPAGE_HTTP_ERRORS");
		
		registry.registerStatistic("ReceivingQueueSize",				9, "MONITOR_JSPPAGE_RECEIVINGQUEUESIZE");
		
		registry.registerStatistic("DBConnections",						9, "MONITOR_JSPPAGE_DB_CONNECTIONS");

		
		registry.registerStatistic("ImDeviceConnections",				9, "MONITOR_JSPPAGE_IMDEVICECONNECTIONS");
		registry.registerStatistic("ImConnectionDropped",				2, "MONITOR_JSPPAGE_IMCONNECTIONDROPPED");
		registry.registerStatistic("ImConnectionTimeout",				2, "MONITOR_JSPPAGE_IMCONNECTIONTIMEOUT");
		registry.registerStatistic("ImDeviceConnectionContentSize",		2, "MONITOR_JSPPAGE_IMCONNECTIONCONTENTSIZE");
		registry.registerStatistic("ImDeviceConnectionPacketCount",		3, "MONITOR_JSPPAGE_IMCONNECTIONPACKETCOUNT");
		registry.registerStatistic("SlipStreamTextCompressionInBytes",	2, "MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_INBYTES");
		registry.registerStatistic("SlipStreamTextCompressionOutBytes",	2, "MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_OUTBYTES");
		registry.registerStatistic("SlipStreamTextCompressionPassBytes",2, "MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_PTBYTES");
		registry.registerStatistic("SlipStreamImageProgressiveSuccesses",3, "MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_PROGRESSIVE_SUCCESS");
		registry.registerStatistic("SlipStreamImageClientfulSuccesses", 3, "MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_CLIENTFUL_SUCCESS");
		registry.registerStatistic("SlipStreamImageClientlessSuccesses",3, "MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_CLIENTLESS_SUCCESS");
		registry.registerStatistic("SlipStreamImageFailures", 			3, "MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_FAILURE");
		
		registry.registerStatistic("AUDIOVIDEO_TANSCODING_FAILED", 		3, "MONITOR_JSPPAGE_AUDIOVIDEO_TRANSCODING_FAILED");
		registry.registerStatistic("AUDIOVIDEO_TANSCODING_SUCCESS", 	3, "MONITOR_JSPPAGE_AUDIOVIDEO_TRANSCODING_SUCCESS");
		
		registry.registerStatistic("MDSName",							"MONITOR_JSPPAGE_MDS_NAME");
		// The trailing space is part of the name.
		registry.registerStatistic("MDSUrl ",							"MONITOR_JSPPAGE_MDS_URL");
		registry.registerStatistic("DateMDSStarted",					"MONITOR_JSPPAGE_BMDSSTARTEDON");

		registry.registerStatistic("DatabaseConnections",				"MONITOR_JSPPAGE_DB_CONNECTED");
		
		registry.registerStatistic("Is Connected", 		"MONITOR_JSPPAGE_MDS_IS_CONNECTED");
		registry.registerStatistic("LastConnectionAttempt","MONITOR_JSPPAGE_LASTCONNECTATTEMPT");
				
		registry.registerStatistic("BuildVersion", 		"MONITOR_JSPPAGE_BUILDVERSION");		
		registry.registerStatistic("BuildDate",			"MONITOR_JSPPAGE_BUILDDATE");
		// The trailing space is part of the name and must match the string ensureRunning posts.
		registry.registerStatistic("MDSRunning ", 	"MONITOR_JSPPAGE_MDS_RUNNING");	

		String intervalText;
		String memoryText;
		String saveText;

		this.properties = properties;

		// Load and parse the interval length, save interval length and memory size properties
		intervalText = this.properties.getProperty("Statistics.IntervalLengthMinutes", Integer.toString(1));
		saveText = this.properties.getProperty("Statistics.SaveIntervalLengthMinutes", Integer.toString(5));
		memoryText = this.properties.getProperty("Statistics.MemorySizeHours", Integer.toString(24));

		try {
			// Note that the interval length is stored in memory as milliseconds that the clock has to tick before sampling
			// This is stored in the property as minutes.
			this.intervalLength = Integer.parseInt(intervalText)*60L*1000;
			this.memorySizeHours = Integer.parseInt(memoryText);
			this.saveIntervalLength = Integer.parseInt(saveText);
		} catch (NumberFormatException e) {
			// Any unparsable value resets all three to defaults, even ones that parsed before it.
			this.intervalLength = 1*60*1000;
			this.memorySizeHours = 24;
			this.saveIntervalLength = 5;
		}

		// Backfill stays on unless the property is exactly "false"; the match is case-sensitive.
		this.backfillEnabled = !this.properties.getProperty("Statistics.Backfill", "true").equals("false");

		SharedLogger.log(100, "Save interval (minutes)= " + saveIntervalLength);
		
		// Must come after the save interval is parsed, since that value picks the store type.
		createStore();
		
		if (Features.hasFeature("monitor") && monitorClient == null) {
			monitorClient = MonitorClientLocator.getInstance().getMonitorClient();
			centralizedMonitorUrl = RimPublicProperties.getInstance().getProperty("CentralizedMonitor.URL");
		}
		
	}

	/**
	 * Creates the persistent store of statistics: database backed when the
	 * db feature is present and saving is enabled, CSV file based otherwise.
	 */
	private void createStore() {
		// The store type is chosen only here; reconfigure passes on new properties but never
		// switches between database and CSV.
		if(Features.hasFeature("db") && this.saveIntervalLength > 0)
		{
			DatabaseStatisticsStore stats = new DatabaseStatisticsStore(properties);
			this.store = new PersistentManager(properties, this, stats);
		}else
      	{
      		CsvFileMonitorStrategy stats = new CsvFileMonitorStrategy(properties);
			this.store = new PersistentManager(properties, this, stats);
      	}
	}

	/** 
	 * Handle reconfigurations to the memory interval, save interval, or
	 * memory size. If any of these values change, a running monitor is
	 * restarted.
	 */
	public void reconfigure(Properties newProperties) throws ManagementException {
		String intervalText;
		String memoryText;
		String saveText;
		long newIntervalLength;
		long newSaveIntervalLength;
		long newMemorySizeHours;

		this.properties = newProperties;
		this.backfillEnabled = !this.properties.getProperty("Statistics.Backfill", "true").equals("false");
		
		// The store object is kept across reconfigurations.
		if(this.store != null)
		{
			// Always pass on the latest properties
			this.store.setProperties(newProperties);
		}

		intervalText = properties.getProperty("Statistics.IntervalLengthMinutes", Integer.toString(1));
		// Unlike initialize, each value falls back to its own default, so one bad value does not
		// reset the others.
		newIntervalLength = 60*1000;
		try {
			newIntervalLength = Long.parseLong(intervalText)*60*1000;
		} catch (NumberFormatException e) {
		}

		memoryText = properties.getProperty("Statistics.MemorySizeHours", Integer.toString(24));
		newMemorySizeHours = 24;
		try {
			newMemorySizeHours = Long.parseLong(memoryText);
		} catch (NumberFormatException e) {
		}

		saveText = properties.getProperty("Statistics.SaveIntervalLengthMinutes", Integer.toString(5));
		newSaveIntervalLength = 5;
		try {
			newSaveIntervalLength = Long.parseLong(saveText);
		} catch (NumberFormatException e) {
		}

		if ((newIntervalLength!=intervalLength) || 
			(newMemorySizeHours!=memorySizeHours) || 
			(newSaveIntervalLength!=saveIntervalLength)) {

			intervalLength = newIntervalLength;
			memorySizeHours = newMemorySizeHours;
			saveIntervalLength = newSaveIntervalLength;

			if (running) {
				try {
					// stop clears the in-memory buffers, so a restart drops recent samples;
					// buffers are rebuilt lazily with the new lengths.
					stop();
					start();
				} catch (ServiceException se) {
					throw new ManagementException(se.toString());
				}
			}
		}
	}

	/** Get the interval length, in milliseconds. */
	public long getIntervalLength() {
		return intervalLength;
	}

	/** Get the save interval length, in minutes. */
	public long getSaveIntervalLength() {
		return saveIntervalLength;
	}

	/** Get the memory size, in hours. */
	public long getCurrentTime() {
		return memorySizeHours;
	}

	/**
	 * Starts the monitor service
	 * @exception ServiceException thrown in the event of an error
	 */
	public synchronized void start() throws ServiceException {
		// Calling start again while running does nothing.
		if (!running) {
			if (store != null) {
				store.enable();
			}
			this.running = true;
		}
	}

	/**
	 * Stops the monitor service
	 * @exception ServiceException thrown in the event of an error
	 */
	public synchronized void stop() throws ServiceException {
		if (running) {
			if (store != null) {
				store.disable();
			}
			// Buffers are recreated by addVariable with the settings current at that time.
			statistics.clear();
			this.running = false;
			// This stops the shared static client; ensureRunning starts it again on the next
			// event, status or value.
			if (monitorClient != null) {
				monitorClient.setRunning(false);
				monitorClient.stop();
			}
		}
	}

	/**
	 * Checks if the monitor service has started
	 * @return true if the service has started
	 */
	public synchronized boolean isStarted() {
		return this.running;
	}

	/**
	 * Destroys the monitor service
	 */
	public synchronized void shutdown() throws ManagementException {
		try {
			stop();
		} catch (ServiceException se) {
			throw new ManagementException(se.getMessage());
		}
	}

	/**
	 * Gets the service broker.
	 * @return service broker
	 */
	public ServiceBroker getServiceBroker() {
		return this.serviceBroker;
	}

	/**
	 * Logs an event.
	 * @param eventId string identifying the event to log
	 * @param parms array of strings that are parameters to the log string
	 */
	public void logEvent(String eventId, String[] parms) {
		StringBuffer eventBuffer = new StringBuffer(100);
		if (parms!=null) {
			for (int i=0; i<parms.length; i++) {
				eventBuffer.append(parms[i] + "; ");
			}
		}

		// Empty when the system property is unset, leaving only a leading space.
		String MDStype = System.getProperty("MDSType", "");
		SharedLogger.log(0, MDStype + " " + SharedLogger.getResource(eventId) + eventBuffer.toString());
		
		if (Features.hasFeature("monitor") && monitorClient != null) {
			ensureRunning();
			monitorClient.logEvent(eventId, parms);
		}

	}

	/**
	 * Post status of an event.
	 * @param eventId string identifying the event to log
	 * @param status string that is status
	 */
	public void postStatus(String eventId, String status) {
		if (Features.hasFeature("monitor") && monitorClient != null) {
			this.ensureRunning();
			monitorClient.postStatus(eventId, status);
		}
	}

	/**
	 * Synchronized so concurrent callers cannot start the client twice. The running status is
	 * posted only on the call that starts it.
	 */
	private synchronized void ensureRunning() {
		if (Features.hasFeature("monitor")) {
			if (monitorClient != null) {
				if (!monitorClient.isRunning()) {
					monitorClient.start();
					monitorClient.postStatus("MDSRunning ", "ON");
				}
			}
		}
	}


	/**
	 * Gets the statistics maintained by the monitor.
	 * @return Map of statistic names to their buffers.
	 */
	public Map getStatistics2() {
		return statistics;
	}

	/**
	 * Creates a new statistic (if necessary), identified by a given name.
	 * If the statistic already exists, then no new statistic is created.
	 * @param name name of the new statistic
	 */
	public synchronized void addVariable(String name) {
		// Check and insert happen under this instance's lock, so each name gets one buffer and one
		// set of store values.
		if (!this.statistics.containsKey(name)) {
			TimeWindowBuffer windowInfo = 
				new TimeWindowBuffer(START_TIME.getTime(), intervalLength, memorySizeHours * 3600 * 1000L);

			this.statistics.put(name, windowInfo);
			
			registry.collectSnapshot(name);
			int [] kinds = registry.getKinds(name);
			
			for (int i = 0; i < kinds.length; i++) {
				store.addValue(name, kinds[i]);
			}
			
			if (Features.hasFeature("monitor") && monitorClient != null) {
				monitorClient.addStatisticVariable(name);
			}
		}
	}

	/**
	 * Records a value for the statistic identified by a given name,
	 * creating the statistic if necessary.
	 * @param name name of the statistic
	 * @param count the value to record
	 */
	public void logValue(String name, Number count) {
		this.addVariable(name); // Add variable if necessary

		((TimeWindowBuffer)this.statistics.get(name)).recordValue(count);
		if (Features.hasFeature("monitor") && monitorClient != null) {
			if (count != null) {
				this.ensureRunning();
				monitorClient.logStatisticValue(name, count.doubleValue());
			}
		}
	}

	/**
	 * Sets a record value.
	 * @param name name of the record statistic to set
	 * @param record statisticRecord object to add to statistic
	 */
	public void setRecord(String name, StatisticRecord record) {
		// Without the monitorRPC feature the record is dropped and no statistic is created.
		if (Features.hasFeature("monitorRPC")) {
			this.addVariable(name); // Add variable if necessary
	
			((TimeWindowBuffer)this.statistics.get(name)).recordStatistic(record);
		}
	}

	/**
	 * Records the value 1 for the statistic identified by a given name,
	 * creating the statistic if necessary.
	 * @param name name of the statistic
	 */
	public void reset(String name) {
		logValue(name, new Integer (1));
	}

	/**
	 * Gets an array of value for a given array of variables, sampling
	 * mechanism, and time interval
	 * @param names variable names
	 * @param kinds kind of each variable
	 * @param ops operation for each variable
	 * @param start time (in milliseconds), at the start of the interval
	 * @param stop time (in milliseconds), at the end of the interval
	 * @return variable values
	 */
	public Number[] query(String[] names, int[] kinds, String[] ops, long start, long stop) throws ServiceException {

		// Equal start and stop are accepted.
		if (stop < start) {
			throw new ServiceException("Invalid Time Interval");
		}

		Set missingStats = new HashSet();

		// Determine which names are missing
		if (backfillEnabled && store != null && store.isAvailable()) {
			// Hold the monitor lock, since we don't want to find missing statistics and normalize them at
			// two separate times, opening the possibility for having gaps
			Set entrySet = this.statistics.keySet();
			// Iterating a synchronized map's key set needs the map's own lock. It also blocks puts
			// from addVariable until loading completes.
			synchronized (this.statistics) {
				for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
					String currentStat = (String)iterator.next();
					if (!((TimeWindowBuffer)this.statistics.get(currentStat)).isComplete()) {
						missingStats.add(currentStat);
					}
				}
				// Populate missing statistics
				if (missingStats.size() > 0) {
					// Loads one memory span before START_TIME: with 24 hours that is START_TIME
					// minus 86,400,000 ms.
					long backfillStart = (START_TIME.getTime() - memorySizeHours * 3600 * 1000L);
					store.loadStatistics(missingStats, backfillStart, START_TIME.getTime(), this.statistics);
				}
			}
		}
		missingStats.clear();

		Number[] values = new Number[names.length];
		Map stats = new HashMap();
		boolean incompleteWindow = false;

		// Names with no buffer yield null. Once one known name's buffer misses the interval and
		// the store is available, the loop stops, because the store answers every name.
		for (int i=0; i<names.length; i++) {
			TimeWindowBuffer currentStat = (TimeWindowBuffer)this.statistics.get(names[i]);
			if (currentStat != null) {
				if (currentStat.covers(start) && currentStat.covers(stop)) {
					stats.put(names[i], currentStat);
				} else {
					incompleteWindow = true;
					// Without a usable store, an uncovered name is queried against no buffer and
					// yields null.
					if (store == null || !store.isAvailable()) {
						stats.put(names[i], null);
					} else {
						break;
					}
				}
			}
			else {
				values[i] = null;
			}
		}
		// The store results replace every value, including names the buffers could have answered.
		// A null or empty list leaves all values null. A non-empty list must hold at least
		// names.length entries in names order.
		if (incompleteWindow && (store != null && store.isAvailable())) {
			List storeResults = store.loadAndEvaluate(names, kinds, ops, start, stop);
			if (storeResults != null) {
				if (storeResults.size() > 0) {
					for (int i = 0; i < names.length; i++) {
						values[i] = (Number)storeResults.get(i);
					}
				}
			}
		} else {
			for (int i=0; i<names.length; i++) {

				TimeWindowBuffer currentStat = (TimeWindowBuffer)stats.get(names[i]);


				if (currentStat != null) {
					// kinds and ops must be at least as long as names.
					StatisticOperation statOperation = StatisticOperations.parseOperation(kinds[i], ops[i]);

					currentStat.apply(statOperation, start, stop);
					values[i] = statOperation.getValue();
				} 
			}
		}

		return values;
	}

	/**
	 * Passes the given date on to the persistent store, if it is available.
	 * @return the store's result, or 0 if the store is not available
	 */
	public int getIndex(Date startDate) throws ServiceException {
		// Returns the store's purgeStatistics result for startDate.
		int rc = 0;
		if (store != null && store.isAvailable()) {
			try {
				rc = store.purgeStatistics(startDate);
			} catch (StatisticsException err) {
				ServiceException serviceExc = new ServiceException(err.getMessage());
				// Keeps the store's stack trace on the new exception.
				serviceExc.setStackTrace(err.getStackTrace());	
				throw serviceExc;
			}
		}
		return rc;
	}

	/** return whether the persistent store is available
	 */
	public boolean isRunning() {
		// Reflects only store availability, not the running flag that isStarted reports.
		if (store != null) {
			return store.isAvailable();
		}
		return false;
	}

	/** names of all statistics
	 */
	public String[] getNames() {
		String[] statisticNames = null;
		if (this.statistics != null) {
			statisticNames = new String[this.statistics.size()];
			// If the map grew after sizing, toArray returns a new larger array, so the result is
			// still complete.
			statisticNames = (String[])this.statistics.keySet().toArray(statisticNames);
		}
		else {
			statisticNames = new String[0];
		}
		return statisticNames;
	}
	
	/**
	 * used to get the StatisticRegistry object
	 * 
	 * @return StatisticsRegistry object
	 */
	public StatisticsRegistry getStatistics() {
		return this.registry;
	}
}
