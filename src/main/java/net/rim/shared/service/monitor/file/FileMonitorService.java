/*
 * Provides the monitor service. onConfigure registers statistic names with their aggregation types
 * and labels, fills the BBM code maps, reads the interval settings and builds the persistence
 * manager. Each numeric log call first makes sure a StatRing exists for the name, then adds the
 * value to it. When the "monitor" feature is on, the same call is also forwarded to one static
 * centralized monitor that every instance shares. computeStatistics aggregates a time range from
 * the rings, or sends the whole request to persistence. doStop drops every ring and stops the
 * centralized monitor, and the next logged value recreates both.
 */
package net.rim.shared.service.monitor.file;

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
import net.rim.application.ipproxyservice.MDSType;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.AbstractService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.monitor.Aggregator;
import net.rim.shared.service.monitor.AggregatorFactory;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;
import net.rim.utility.monitor.MonitorException;

/**
 * Keeps one in-memory StatRing per statistic name and answers range queries from memory, or from
 * the persistence strategy when a requested range is not fully held in memory.
 */
public class FileMonitorService extends AbstractService implements StatConstants, net.rim.shared.service.monitor.MonitorService {
	

	
	/** The default one minute time interval for all in memory
	 * statistical aggregation.
	 */
	private long intervalLength ;

	/** The default save interval length */
	private long saveIntervalMinutes;

	/** The interval of memory collection */
	private long memorySizeHours;
	
	/**
	 * Singleton registry. logMessage asks it for each name's types, and those types decide which
	 * stats are recorded for persistence.
	 */
	private final net.rim.shared.service.monitor.StatisticsRegistry statisticsRegistry = net.rim.shared.service.monitor.StatisticsRegistry.getInstance();

	/** This map is synchronized and can be accessed concurrently from multiple threads */
	private final Map entries = Collections.synchronizedMap(new HashMap());


	
	/**
	 * All interval settings stay zero until onConfigure runs. A ring created before then would get
	 * a zero bucket length and a zero span.
	 */
	public FileMonitorService() {
		super("Monitor");
	}


	/** Backlog statistics for missing data? */
	private boolean backfill = false;
	
	/**
	 * Stays null unless the client names include file or log4j, so every use checks it first.
	 */
	private PersistentManager persistentManager = null;

	/* Centralized monitor */
	private static net.rim.shared.service.monitor.MonitorSink centralizedMonitor;
	/**
	 * Read from the public properties only when the static monitor is first created.
	 */
	private static String centralizedMonitorUrl;

	
	/**
	 * Order matters here. The maps and intervals used by the logging methods are set first, then
	 * createSaver builds the manager that doStart and logMessage rely on, and the centralized
	 * monitor comes last.
	 */
	@Override
	protected void onConfigure() {  
		
		// Every label key built below therefore begins with "MONITOR_".
		final String custom = "MONITOR";

		// The second argument selects the aggregation applied to the statistic.
		statisticsRegistry.register("DeviceConnections", 2, custom + "_JSPPAGE_DEVICECONNECTIONS");
		statisticsRegistry.register("PushConnections", 2, custom + "_JSPPAGE_PUSHCONNECTIONS");
		statisticsRegistry.register("PushConnectionPacketCount", 3, custom + "_JSPPAGE_NUMPACKETSFROMPUSHCONNECTIONS");
		// The same name is registered again on the next line with another type, and each
		// registration has its own label key.
		statisticsRegistry.register("PushConnectionContentSize", 0, custom + "_JSPPAGE_MAXCONTENTSIZEOFPUSHCONNECTIONS");
		statisticsRegistry.register("PushConnectionContentSize", 2, custom + "_JSPPAGE_TOTALCONTENTSIZEOFPUSHCONNECTIONS");
		

		statisticsRegistry.register("PushCancelRequests", 2, custom + "_JSPPAGE_DATAPUSH_CANCEL_REQUESTS");
		statisticsRegistry.register("PushPinsCancelled", 2, custom + "_JSPPAGE_DATAPUSH_PINS_CANCELLED");
		statisticsRegistry.register("PushPinsConfirmed", 2, custom + "_JSPPAGE_DATAPUSH_PINS_CONFIRMED");
		statisticsRegistry.register("PushPinsExpired", 2, custom + "_JSPPAGE_DATAPUSH_PINS_EXPIRED");
		statisticsRegistry.register("PushPinsFailed", 2, custom + "_JSPPAGE_DATAPUSH_PINS_FAILED");
		statisticsRegistry.register("PushPinsPortClosed", 2, custom + "_JSPPAGE_DATAPUSH_PINS_PORT_CLOSED");
		statisticsRegistry.register("PushPinsRetry", 2, custom + "_JSPPAGE_DATAPUSH_PINS_RETRY");
		statisticsRegistry.register("PushPinsReturned", 2, custom + "_JSPPAGE_DATAPUSH_PINS_RETURNED");
		statisticsRegistry.register("PushRequestsApplication", 2, custom + "_JSPPAGE_DATAPUSH_PUSH_REQUESTS_APPLICATION");
		statisticsRegistry.register("PushRequestsTransport", 2, custom + "_JSPPAGE_DATAPUSH_PUSH_REQUESTS_TRANSPORT");
		
		statisticsRegistry.register("PushPinsFinalStateIn1Min", 2, custom + "_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_IN_1MIN");
		statisticsRegistry.register("PushPinsFinalStateFrm1MinTo2Hrs", 2, custom + "_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_FROM_1MIN_TO_2HRS");
		statisticsRegistry.register("PushPinsFinalStateFrm2HrsTo8Hrs", 2, custom + "_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_FROM_2HRS_TO_8HRS");
		statisticsRegistry.register("PushPinsFinalStateFrm8HrsTo24Hrs", 2, custom + "_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_FROM_8HRS_TO_24HRS");
		statisticsRegistry.register("PushPinsFinalStateMoreThan1Day", 2, custom + "_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_IN_1MOREDAYS");

		statisticsRegistry.register("PushPinsExpiredLess30Min", 2, custom + "_JSPPAGE_DATAPUSH_PINS_EXPIRE_IN_30MIN");
		statisticsRegistry.register("PushPinsExpiredFrm30MinTo8Hrs", 2, custom + "_JSPPAGE_DATAPUSH_PINS_EXPIRE_FROM_30MIN_TO_8HRS");
		statisticsRegistry.register("PushPinsExpiredFrm8HrsTo24Hrs", 2, custom + "_JSPPAGE_DATAPUSH_PINS_EXPIRE_FROM_8HRS_TO_24HRS");
		statisticsRegistry.register("PushPinsExpiredFrom1DayTo7Days", 2, custom + "_JSPPAGE_DATAPUSH_PINS_EXPIRE_FROM_1DAY_TO_7DAYS");
		statisticsRegistry.register("PushPinsExpiredMoreThan7Days", 2, custom + "_JSPPAGE_DATAPUSH_PINS_EXPIRE_7MOREDAYS");


		statisticsRegistry.register("SRPConnectionFailures", 2, custom + "_JSPPAGE_CONNECTIONFAILURE");
		statisticsRegistry.register("SRPConnectionSuccesses", 2, custom + "_JSPPAGE_CONNECTIONSUCCESS");
		statisticsRegistry.register("ConnectionsTruncated", 2, custom + "_JSPPAGE_CONNECTIONTRUNCATED");
		statisticsRegistry.register("DeviceConnectionContentSize", 2, custom + "_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS");
		// The counterpart of the type 2 registration just above, so both registrations reach
		// logMessage through getTypes.
		statisticsRegistry.register("DeviceConnectionContentSize", 0, custom + "_JSPPAGE_MAXCONTENTSIZEOFDEVICECONNECTIONS");
		statisticsRegistry.register("DeviceConnectionPacketCount", 3, custom + "_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS");
		statisticsRegistry.register("SRPRefusedPackets", 2, custom + "_JSPPAGE_REFUSEDPACKETS");
		statisticsRegistry.register("SRPInvalidPackets", 2, custom + "_JSPPAGE_INVALIDPACKETS");
		statisticsRegistry.register("DeviceAuthenticationFailures", 2, custom + "_JSPPAGE_DEVICEAUTHENTICATIONFAILURE");
		statisticsRegistry.register("ConnectionTimeout", 2, custom + "_JSPPAGE_CONNECTIONTIMEOUT");
		statisticsRegistry.register("DeviceConnectionLatency", 
				6, 
				custom + "_JSPPAGE_LATENCYDEVICECONNECTIONS_AVG");
		statisticsRegistry.register("DeviceConnectionLatency", 0, 
				custom + "_JSPPAGE_LATENCYDEVICECONNECTIONS_MAX");
		statisticsRegistry.register("DeviceConcurrentHtmlTranscoderInvocations", 0, 
				custom + "_JSPPAGE_CONCURRENT_HTML_TRANSCODER_INVOCATIONS_MAX");
		statisticsRegistry.register("HTTP_400_404_500_Errors", 2, custom + "_JSPPAGE_HTTP_ERRORS");
		
		// These gauges use type 9 rather than the type 2 used by the counters above.
		statisticsRegistry.register("ReceivingQueueSize", 9, custom + "_JSPPAGE_RECEIVINGQUEUESIZE");
		statisticsRegistry.register("DBConnections", 9, custom + "_JSPPAGE_DB_CONNECTIONS");
		
		// IM Push statistics 
		statisticsRegistry.register("ImSessions", 9, custom + "_JSPPAGE_IMDEVICECONNECTIONS");
		statisticsRegistry.register("ImSessionDropped", 2, custom + "_JSPPAGE_IMCONNECTIONDROPPED");
		statisticsRegistry.register("ImSessionTimeout", 2, custom + "_JSPPAGE_IMCONNECTIONTIMEOUT");
		statisticsRegistry.register("ImSessionContentSize", 2,	custom + "_JSPPAGE_IMCONNECTIONCONTENTSIZE");
		statisticsRegistry.register("ImSessionPacketCount", 3,	custom + "_JSPPAGE_IMCONNECTIONPACKETCOUNT");

		
		// SlipStream
		statisticsRegistry.register("SlipStreamTextCompressionInBytes", 2, custom + "_JSPPAGE_SLIPSTREAM_TEXTCOMP_INBYTES");
		statisticsRegistry.register("SlipStreamTextCompressionOutBytes", 2, custom + "_JSPPAGE_SLIPSTREAM_TEXTCOMP_OUTBYTES");
		statisticsRegistry.register("SlipStreamTextCompressionPassBytes", 2, custom + "_JSPPAGE_SLIPSTREAM_TEXTCOMP_PTBYTES");

		statisticsRegistry.register("SlipStreamImageProgressiveSuccesses", 3, custom + "_JSPPAGE_SLIPSTREAM_IMAGE_PROGRESSIVE_SUCCESS");
		statisticsRegistry.register("SlipStreamImageClientfulSuccesses", 3, custom + "_JSPPAGE_SLIPSTREAM_IMAGE_CLIENTFUL_SUCCESS");
		statisticsRegistry.register("SlipStreamImageClientlessSuccesses", 3, custom + "_JSPPAGE_SLIPSTREAM_IMAGE_CLIENTLESS_SUCCESS");
		statisticsRegistry.register("SlipStreamImageFailures", 3, custom + "_JSPPAGE_SLIPSTREAM_IMAGE_FAILURE");


		
		// Imaging
		statisticsRegistry.register("ImageCacheHits", 3, custom + "_JSPPAGE_IMAGE_CACHE_HIT");
		statisticsRegistry.register("ImageCacheMisses", 3, custom + "_JSPPAGE_IMAGE_CACHE_MISS");
		
		// Audio/Video Transcoding
		statisticsRegistry.register("AUDIOVIDEO_TANSCODING_FAILED", 3, custom + "_JSPPAGE_AUDIOVIDEO_TRANSCODING_FAILED");
		statisticsRegistry.register("AUDIOVIDEO_TANSCODING_SUCCESS", 3, custom + "_JSPPAGE_AUDIOVIDEO_TRANSCODING_SUCCESS");

		// File Transfer Statistic
		statisticsRegistry.register("FILETRANSFER_INBOUND_INVITED", 3, custom + "_JSPPAGE_FILETRANSFER_INBOUND_INVITED");	
		statisticsRegistry.register("FILETRANSFER_INBOUND_COMPLETED", 3, custom + "_JSPPAGE_FILETRANSFER_INBOUND_COMPLETED");	
		statisticsRegistry.register("FILETRANSFER_INBOUND_FAILED", 3, custom + "_JSPPAGE_FILETRANSFER_INBOUND_FAILED");
		statisticsRegistry.register("FILETRANSFER_INBOUND_CANCELED_INVITATION", 3, custom + "_JSPPAGE_FILETRANSFER_INBOUND_CANCELED_INVITATION");
		statisticsRegistry.register("FILETRANSFER_INBOUND_CANCELED_EXCEEDED_LIMITS", 3, custom + "_JSPPAGE_FILETRANSFER_INBOUND_CANCELED_EXCEEDED_LIMITS");
		statisticsRegistry.register("FILETRANSFER_INBOUND_CANCELED_IN_PROGRESS", 3, custom + "_JSPPAGE_FILETRANSFER_INBOUND_CANCELED_IN_PROGRESS");
		statisticsRegistry.register("FILETRANSFER_INBOUND_CANCELED_IDLE", 3, custom + "_JSPPAGE_FILETRANSFER_INBOUND_CANCELED_IDLE");
		statisticsRegistry.register("FILETRANSFER_INBOUND_TIMEDOUT_IN_PROGRESS", 3, custom + "_JSPPAGE_FILETRANSFER_INBOUND_TIMEDOUT_IN_PROGRESS");
		statisticsRegistry.register("FILETRANSFER_INBOUND_TIMEDOUT_NOT_ACCEPTED", 3, custom + "_JSPPAGE_FILETRANSFER_INBOUND_TIMEDOUT_NOT_ACCEPTED");

		statisticsRegistry.register("FILETRANSFER_OUTBOUND_INVITED", 3, custom + "_JSPPAGE_FILETRANSFER_OUTBOUND_INVITED");	
		statisticsRegistry.register("FILETRANSFER_OUTBOUND_COMPLETED", 3, custom + "_JSPPAGE_FILETRANSFER_OUTBOUND_COMPLETED");	
		statisticsRegistry.register("FILETRANSFER_OUTBOUND_FAILED", 3, custom + "_JSPPAGE_FILETRANSFER_OUTBOUND_FAILED");
		statisticsRegistry.register("FILETRANSFER_OUTBOUND_CANCELED_INVITATION", 3, custom + "_JSPPAGE_FILETRANSFER_OUTBOUND_CANCELED_INVITATION");
		statisticsRegistry.register("FILETRANSFER_OUTBOUND_CANCELED_EXCEEDED_LIMITS", 3, custom + "_JSPPAGE_FILETRANSFER_OUTBOUND_CANCELED_EXCEEDED_LIMITS");
		statisticsRegistry.register("FILETRANSFER_OUTBOUND_CANCELED_IN_PROGRESS", 3, custom + "_JSPPAGE_FILETRANSFER_OUTBOUND_CANCELED_IN_PROGRESS");
		statisticsRegistry.register("FILETRANSFER_OUTBOUND_CANCELED_IDLE", 3, custom + "_JSPPAGE_FILETRANSFER_OUTBOUND_CANCELED_IDLE");
		statisticsRegistry.register("FILETRANSFER_OUTBOUND_TIMEDOUT_IN_PROGRESS", 3, custom + "_JSPPAGE_FILETRANSFER_OUTBOUND_TIMEDOUT_IN_PROGRESS");
		statisticsRegistry.register("FILETRANSFER_OUTBOUND_TIMEDOUT_NOT_ACCEPTED", 3, custom + "_JSPPAGE_FILETRANSFER_OUTBOUND_TIMEDOUT_NOT_ACCEPTED");

		statisticsRegistry.register("FILETRANSFER_INBOUND_OPTIMIZED", 3, custom + "_JSPPAGE_FILETRANSFER_INBOUND_OPTIMIZED");
		statisticsRegistry.register("FILETRANSFER_COMPLETED_SIZE", 2, custom + "_JSPPAGE_FILETRANSFER_COMPLETED_SIZE");
		
		
		// These names get a label only and no aggregation type. MDSRunning is written as text by
		// startCentralizedMonitor.
		statisticsRegistry.setLabel("MDSName","MONITOR_JSPPAGE_MDS_NAME");
		// The trailing space is part of the key, so values must be logged under "MDSUrl " with the
		// space.
		statisticsRegistry.setLabel("MDSUrl ","MONITOR_JSPPAGE_MDS_URL");
		statisticsRegistry.setLabel("DateMDSStarted","MONITOR_JSPPAGE_BMDSSTARTEDON");
		statisticsRegistry.setLabel("DatabaseConnections","MONITOR_JSPPAGE_DB_CONNECTED");
		statisticsRegistry.setLabel("Is Connected","MONITOR_JSPPAGE_MDS_IS_CONNECTED");
		statisticsRegistry.setLabel("LastConnectionAttempt","MONITOR_JSPPAGE_LASTCONNECTATTEMPT");
		statisticsRegistry.setLabel("BuildVersion","MONITOR_JSPPAGE_BUILDVERSION");
		statisticsRegistry.setLabel("BuildDate","MONITOR_JSPPAGE_BUILDDATE");
		statisticsRegistry.setLabel("MDSRunning ","MONITOR_JSPPAGE_MDS_RUNNING");
		
		// logLongValue reads these maps without a null check, so onConfigure must run before any
		// BBM value is logged.
		packetTypeNames = new HashMap();
		// Each name becomes a statistic of its own only when its code is first logged, so it
		// appears in getStatisticNames only after use.
		packetTypeNames.put(new Integer(1), "BBMp2pPacketSimpleMsgData");
		packetTypeNames.put(new Integer(8), "BBMp2pPacketReadReceiptData");
		packetTypeNames.put(new Integer(9), "BBMp2pPacketConvInvite");
		packetTypeNames.put(new Integer(16), "BBMp2pPacketConvAccept");
		packetTypeNames.put(new Integer(17), "BBMp2pPacketConvJoin");
		packetTypeNames.put(new Integer(18), "BBMp2pPacketConvRemove");
		packetTypeNames.put(new Integer(2), "BBMp2pPacketNotificationData");		
		packetTypeNames.put(new Integer(22), "BBMp2pPacketFileTransfer");
		packetTypeNames.put(new Integer(20), "BBMp2pPacketDelContact");
		packetTypeNames.put(new Integer(5), "BBMp2pPacketPinUpdateConfirm");
		packetTypeNames.put(new Integer(23), "BBMp2pPacketVerifyHash");
		packetTypeNames.put(new Integer(6), "BBMp2pPacketInviteAcceptedData");
		packetTypeNames.put(new Integer(19), "BBMp2pPacketChangeInfo");
		packetTypeNames.put(new Integer(7), "BBMp2pPacketUserInfoData");
		packetTypeNames.put(new Integer(95), "BBMp2pPacketContactKeyExchange");
		packetTypeNames.put(new Integer(21), "BBMp2pPacketPasswordKey");
		
		// The key -1 lets a negative code still map to a name.
		notifTypeNames = new HashMap();
		notifTypeNames.put(new Integer(-1), "BBMNotifUnknown");
		notifTypeNames.put(new Integer(0), "BBMNotifUnavailable");
		notifTypeNames.put(new Integer(1), "BBMNotifAvailable");
		notifTypeNames.put(new Integer(2), "BBMNotifBusy");
		notifTypeNames.put(new Integer(3), "BBMNotifThreadRead");		
		notifTypeNames.put(new Integer(4), "BBMNotifTyping");
		notifTypeNames.put(new Integer(5), "BBMNotifNotTyping");
		notifTypeNames.put(new Integer(8), "BBMNotifBusyInAMeeting");
		notifTypeNames.put(new Integer(9), "BBMNotifFreeToChat");
		notifTypeNames.put(new Integer(11), "BBMNotifOutOfOffice");
		notifTypeNames.put(new Integer(12), "BBMNotifOnVacation");
		notifTypeNames.put(new Integer(13), "BBMNotifOnThePhone");
		notifTypeNames.put(new Integer(14), "BBMNotifNowPlaying");
		notifTypeNames.put(new Integer(15), "BBMNotifLocationUpdate");
		notifTypeNames.put(new Integer(16), "BBMNotifAvatar");
		notifTypeNames.put(new Integer(17), "BBMNotifProximityUpdate");
		notifTypeNames.put(new Integer(18), "BBMNotifNowNotPlaying");
		notifTypeNames.put(new Integer(19), "BBMNotifUnreachable");
		notifTypeNames.put(new Integer(20), "BBMNotifLocationResponse");
		
		
		// The defaults are 1 minute per bucket, a save every 5 minutes and 24 hours held in
		// memory.
		java.util.Properties props = getProperties();
		String prop= props.getProperty("Statistics.IntervalLengthMinutes", Integer.toString(1));
		final String memProp= props.getProperty("Statistics.SaveIntervalLengthMinutes", Integer.toString(5));	
		final String memHrsProp = props.getProperty("Statistics.MemorySizeHours", Integer.toString(24));
			
		try {
			// Minutes are converted to milliseconds here, e.g. "2" becomes 120,000. If any of the
			// three values fails to parse, all three fall back to their defaults together.
			this.intervalLength = Integer.parseInt(prop) * 60000L;
			// No range is checked, so zero or negative values are stored as given.
			this.memorySizeHours = Integer.parseInt(memHrsProp);
			this.saveIntervalMinutes = Integer.parseInt(memProp);
		} catch (NumberFormatException nfe) {
			this.intervalLength = 60000L;
			this.memorySizeHours = 24;
			this.saveIntervalMinutes = 5;
		}
		
		// Backfill stays on for any value other than exactly "false"; the comparison is
		// case-sensitive, so "FALSE" keeps it on.
		backfill = !props.getProperty("Statistics.Backfill", "true").equals("false");
		
		SharedLogger.log(LogService.LEVEL_ALL, "Save interval (minutes)= "+saveIntervalMinutes);
				
		// persistentManager is assigned only here. Until onConfigure runs, doStart and logMessage
		// see it as null and skip persistence.
		createSaver();
		// The centralized monitor is static, so it is created once and shared by every instance;
		// its URL is read only at that moment.
		if( Features.hasFeature("monitor") && centralizedMonitor == null ) {
			centralizedMonitor = new CompositeMonitor();
			// The URL comes from the public properties, not from this service's properties.
			centralizedMonitorUrl = RimPublicProperties.getInstance().getProperty("CentralizedMonitor.URL");
		}
		
	}
	
	
    public void logWarning(String src) {
    	
    }
	/**
	 * The factory performs the assignment of the persistent strategy.
	 */
	private void createSaver() {
				
		// The client names come from the public properties, while the strategy and the manager are
		// configured from this service's own properties.
		final Properties props = getProperties();		   
		RimPublicProperties rc = RimPublicProperties.getInstance();
		
		AbstractFileMonitor monitorer = null;
		
		// The default "file" means persistence is built unless the property names neither client.
		String prop = rc.getProperty("improxy.monitoringClient.names","file");
		
		// Names are not trimmed, so " file" does not match. Each matching name builds a new
		// PersistentManager and the last one wins; the logger type property, not the name, picks
		// the strategy.
		String[] names = prop.split(",");
		for(int i=0;i<names.length;i++) {
					
			if(names[i].equals("file") || names[i].equals("log4j")) { //monitoringClient.names (file)
				// Only the exact value "log4j" selects FileMonitor. A missing or different logger
				// type gives FileOutputStrategy.
				if( "log4j".equals(props.getProperty("Logging.statistics.logger.type")) ) {
					monitorer = new FileMonitor(props);
				} else {
					monitorer = new FileOutputStrategy(props);
				}
				persistentManager = new PersistentManager(props,this, monitorer);
			}

		}
	
		
	}
	

    /**
	 * Reloads the statistics settings and restarts the service when the
	 * interval settings changed.
	 */
	@Override
	protected void onPropertiesUpdated() throws ObjectPoolException {

		final java.util.Properties props = getProperties();
		
		// Uses the same rule as onConfigure: any value other than exactly "false" keeps backfill
		// on.
		this.backfill = !props.getProperty("Statistics.Backfill", "true").equals("false");
		
		// The manager sees the new properties before the interval values are compared and before
		// any restart.
		if(persistentManager!=null) {
			persistentManager.setProperties(props); //notify of changes
		}
		
		final String prop = props.getProperty("Statistics.IntervalLengthMinutes", Integer.toString(1));
		long value1 = 60000L;
		try {
			// Unlike onConfigure, each value here falls back to its own default independently when
			// it cannot be parsed.
			value1 = Long.parseLong(prop) * 60000L;
		} catch (NumberFormatException nfe) {
		}


		final String memProp = props.getProperty("Statistics.MemorySizeHours", Integer.toString(24));
		long value2 = 24;
		try {
			value2 = Long.parseLong(memProp);
						
		} catch (NumberFormatException nfe) {
		}
		
		final String memPropFile = props.getProperty("Statistics.SaveIntervalLengthMinutes", Integer.toString(5));
		long value3 = 5;
		try {
			value3= Long.parseLong(memPropFile);
						
		} catch (NumberFormatException nfe) {
		}
		

		// The service is restarted only when a value actually changed and it is already running;
		// the restart runs doStop, which discards all in-memory statistics.
		if (value1 != this.intervalLength || value2 != this.memorySizeHours || value3 != this.saveIntervalMinutes) {
			this.intervalLength = value1;
			this.memorySizeHours = value2;
			this.saveIntervalMinutes = value3;

			if (started()) {
				stop();
				start();
			}

		}
	}
	/**
	 * In milliseconds, while the save interval is in minutes.
	 */
	public long getIntervalLength() {
		return intervalLength;
	}
	public long getSaveIntervalMinutes() {
		return this.saveIntervalMinutes;
	}

	/**
	 * Returns the number of hours held in memory.
	 */
	@Override
	public long getLastUpdate() {
		return this.memorySizeHours;
	}

		
	/**
	 * doStart will open the Monitor for Service
	 */
	@Override
	protected void doStart() {
		if (persistentManager != null) {
			// The manager exists only if createSaver matched a client name, so without it start
			// has no effect here.
			persistentManager.enablePersistence();
		}
		 
	}
	
	/**
	 * doStop will close all Monitor logging
	 */
	@Override
	protected void doStop() {

		if (persistentManager != null) {
			persistentManager.disablePersistence();
		}
		// Rings are recreated lazily by the next logMessage call for each name.
		entries.clear();
		
		if(centralizedMonitor!=null) {
			// Marking it not running first lets the next logged value restart it through
			// startCentralizedMonitor.
			centralizedMonitor.setRunning(false);
			centralizedMonitor.stop();
		}
	}
	
	@Override
	public void prepare() throws ObjectPoolException {
		// prepare only stops the service; it does not restart it.
		stop();
	}
	
	@Override
	public void logEvent(String evName, String[] params) {
		
		// 100 is only the initial capacity, and the buffer grows as needed.
		StringBuilder sb = new StringBuilder(100); // buffer for parameters
		
		// A null params array logs just the type and the resource text.
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				sb.append(params[i]+"; ");
			}
		}
		// The log line is the MDS type, the resource text for evName, then each parameter followed
		// by "; ", so the line ends with a trailing separator.
		String log = MDSType.getType().toString() + " " + SharedLogger.getResource(evName) + sb.toString();
					
		// Every event is logged at FATAL level, whatever the event.
		SharedLogger.log(LogService.LEVEL_FATAL,log);
		if(Features.hasFeature("monitor") && centralizedMonitor!=null) {
			startCentralizedMonitor();
			// The centralized monitor receives the raw event name and parameters, not the
			// formatted line.
			centralizedMonitor.logEvent(evName, params);
		}
	}
	
	/**
	 * Text values go only to the centralized monitor. Nothing is stored in entries, so
	 * computeStatistics can never return them.
	 */
	@Override
	public void logString(String statisticName, String val){
		if(Features.hasFeature("monitor") && centralizedMonitor!=null) {	
			startCentralizedMonitor();
			centralizedMonitor.logText(statisticName, val);
		}
	}
	
	/**
	 * Synchronized so concurrent loggers do not start the shared monitor twice; it also restarts
	 * it lazily after doStop marked it as not running.
	 */
	private synchronized void startCentralizedMonitor(){
		if (Features.hasFeature("monitor")) {
			if (centralizedMonitor != null && !centralizedMonitor.isRunning()) {
				centralizedMonitor.start();
				// The key "MDSRunning " includes a trailing space and must match the label
				// registered in onConfigure exactly.
				centralizedMonitor.logText("MDSRunning ", "ON") ;
			}
		}

	}

	/**
	 * Returns the live synchronized map itself, so callers that iterate it must hold its lock.
	 */
	Map getEntries() {
		return entries;
	}

	/** 
	 * Ensure that the entry for statName is created.
	 */
	@Override
	public synchronized void logMessage(String statName) {  

		// The method lock makes the check and the put one step, so two threads logging a new name
		// cannot both create a ring and register its types twice.
		if(!entries.containsKey(statName)) {
			// Arguments are the start time, the bucket length in ms and the retained span in ms;
			// 24 hours gives 24*3600*1000 = 86,400,000 ms.
			final StatRing value = new StatRing(net.rim.shared.service.monitor.MonitorService.startDate.getTime(), this.intervalLength, this.memorySizeHours*3600*1000); 
				entries.put(statName,value);

				statisticsRegistry.collectStatistics(statName);
				// A name registered under several aggregation types, such as
				// DeviceConnectionLatency with 6 and 0, records one persisted stat per type.
				int[] types = statisticsRegistry.getTypes(statName);
				// With no types or no manager the ring still exists in memory, but nothing is
				// recorded for persistence.
				if(types!=null && persistentManager!=null) {
					for(int i=0;i<types.length;i++) {
						persistentManager.recordStat(statName,types[i]);
					}
				}
			    
				// The centralized monitor hears about a name only when its ring is created. After
				// doStop clears entries, it hears about the name again.
				if(Features.hasFeature("monitor") && centralizedMonitor!=null) {
						centralizedMonitor.logMessage(statName);			
				}
				
		}
	}	

	/**
	 * handle multiple types of statistics
	 */
	@Override
	public void logStatistic(String statName, net.rim.shared.service.monitor.StatisticRecord statRecord) {
		
		// Record-based statistics are kept only when monitorRPC is enabled, and they are never
		// forwarded to the centralized monitor.
		if(Features.hasFeature("monitorRPC")) {
 			logMessage(statName);
 			// logMessage has just ensured an entry exists for this name.
 			StatRing statbuckets = (StatRing) entries.get(statName);
 			// The record is added as a whole bucket rather than as a single value.
 			statbuckets.addBucket(statRecord); // add the new bucket
		}

	}
	
	/**
	 * Records a value of 1 for the statistic.
	 */	
	@Override
	public void clearStatistic(String statName) {
		// Because this goes through logLongValue, calling it with "BBMp2pPacketType" or
		// "BBMNotifType" counts one under the name mapped to code 1.
		logLongValue(statName, new Long(1));
	}
	
	@Override
	public Number[] computeStatistics(String[] statNames, int[] aggTypes, String[] factoryName, long startTime, long endTime) throws ServiceException2 {
		// Equal start and end times are accepted; only a reversed interval is rejected.
		if(endTime<startTime) {
			throw new	 ServiceException2("Invalid Time Interval");
		}
		Set fetchables = new HashSet();

		if(backfill==true && persistentManager!=null && persistentManager.isStrategyAvailable()==true) {
			final Set names = entries.keySet();			
			// Iterating a Collections.synchronizedMap view must be done while holding the map's
			// own lock, or a concurrent put can cause a ConcurrentModificationException.
			synchronized (entries) {
				
				Iterator it = names.iterator();
				while (it.hasNext()) {
					final String next = (String) it.next();
	
					final StatRing statbkts = (StatRing) entries.get(next);
					// Only rings not yet filled from persistence are fetched, so each ring is
					// backfilled at most once per creation.
					if (statbkts.isLoaded()==false) {
						fetchables.add(next);
					}
				}
				if (fetchables.size() > 0) {
					
						// Loads the window of memorySizeHours ending at the service start time;
						// with 24 hours that is startDate minus 86,400,000 ms up to startDate.
						persistentManager.loadStats(fetchables, (net.rim.shared.service.monitor.MonitorService.startDate.getTime() - ((memorySizeHours) * 1000* 60 * 60)), 
								net.rim.shared.service.monitor.MonitorService.startDate.getTime(),entries);				
				}
			}
		}
		fetchables.clear();

				
		final Number[] results = new Number[statNames.length];
		
		// A name maps to its ring when memory covers the range, or to null when it does not and no
		// strategy can be used.
		final Map availablestats = new HashMap();

		//We can memory evaluation or we can evaluate the stats with the DB (if available)
		boolean strategyOK = true;

		for (int i=0; i<statNames.length; i++) {
			StatRing bkts = (StatRing) entries.get(statNames[i]);

			if (bkts != null) {
				// The flag is reset for each name, but the break below leaves it false for the
				// decision after the loop.
				strategyOK = true; // start with the optimal scenario
				
				// Both ends must lie inside the ring. With 24 hours in memory, a start 25 hours
				// ago sends the request to persistence even if the end time is covered.
				if (bkts.containsTime(startTime) && bkts.containsTime(endTime)) {
					availablestats.put(statNames[i], bkts); // we have the data in memory
				} else {
					// this is where persistence kicks in. we have to evaluate out of persistenct DB
					if(persistentManager == null || persistentManager.isStrategyAvailable()==false) {
					// With no usable strategy, a statistic outside the in-memory range is mapped
					// to null, so its result stays null.
					availablestats.put(statNames[i],null);
					} else {
						// If even one statistic is not fully in memory and a strategy exists, the
						// whole request is evaluated through persistence in one call, including
						// statistics that were held in memory.
						strategyOK = false; //now we fail, we have a strategy we want to use, so let's do so
						break;
					}
				}
				
			} else {
				// Names that were never logged yield null rather than zero.
				results[i] = null;
			}
		}


		if(strategyOK==false && persistentManager!=null && persistentManager.isStrategyAvailable()==true) {
			List val = null;
			val = persistentManager.loadAndEvaluateStats(statNames, aggTypes, factoryName, startTime, endTime);
			// Results are taken by position, so the returned list must follow the order of
			// statNames and hold at least that many entries; a null or empty list leaves every
			// result null.
			if(val!=null && val.size()>0) {
				for (int i=0; i < statNames.length; i++) {
					results[i] = (Number)val.get(i);
				}
			}
		} else {
		
			// Names mapped to null, or never logged, keep a null result.
			for (int i=0; i < statNames.length; i++) {
				final StatRing bkts = (StatRing) availablestats.get(statNames[i]);
				if (bkts != null) {
					// A new aggregator is created for each statistic, so values from one name
					// never mix into another.
					Aggregator agg = AggregatorFactory.createAggregatorByName(aggTypes[i], factoryName[i]);
					bkts.accumulateRange(agg, startTime, endTime);
					results[i] = agg.getValue();
				}
			}
		}
		return results;
	}

	/**
	 * Calls are forwarded to the strategy
	 */
	@Override
	public int purgeBefore(Date date) {		
		int count = 0;
		// Without a usable strategy nothing is purged and 0 is returned.
		if(persistentManager!=null && persistentManager.isStrategyAvailable()==true) {
			try {
				count = persistentManager.purgeOlderThan(date);
			} catch(MonitorException me) {
				ServiceException2 se = new ServiceException2(me.getMessage());
				se.setStackTrace(me.getStackTrace());
				// Rethrows the ServiceException2 without purgeBefore declaring it, keeping the
				// MonitorException stack trace so the report points at the original failure.
				throw sneakyThrow(se);
			}
		}
		return count;
	}
	
	@Override
	public boolean isEnabled() {
		// Enabled means a persistence strategy is available, not merely that the service is
		// running.
		if(persistentManager!=null) {
			return persistentManager.isStrategyAvailable();
		}
		return false;
	}
	
	@Override
	public boolean isInitialized() {
		return true;
	}
	
	@Override
	public String[] getStatisticNames() {
		String[] names = null;
		if(entries!=null) {
			// size and toArray are separate locked calls. If a name is added between them, toArray
			// returns a new, larger array holding every key.
			names = new String[entries.size()];
			names = (String[])entries.keySet().toArray(names);
		} else {
			names = new String[0];
		}
		return names;
	}
	
	@Override
	public net.rim.shared.service.monitor.StatisticsRegistry getRegistry() {
		return statisticsRegistry;
	}
	
	public void onReset() {
	}


	public void onRunReset() {
	}


	@Override
	public void logConnectionEvents(ServiceType serviceType, String userPIN, OperationResult result, int resultCode, String addtionalInfo) {
		// Connection events are only forwarded and never stored in memory.
		if(Features.hasFeature("monitor") && centralizedMonitor!=null) {
			startCentralizedMonitor();
			centralizedMonitor.logConnectionEvents(serviceType, userPIN, result, resultCode, addtionalInfo);
		}
		
	}


	@Override
	public void logUserStats(String statName, boolean isAccumulator, String userPin_statName, long count, double sum, long min, double stddev, long max) {
		
	}


	@Override
	public void flush() {
	}


	@Override
	public void logDoubleValue(String statName, Double statValue) {
		logMessage(statName);
 		((StatRing) entries.get(statName)).addValue(statValue); // add the new value
 		if(Features.hasFeature("monitor") && centralizedMonitor!=null) {
			if(statValue!=null) {
				startCentralizedMonitor();	
				double value = statValue.doubleValue();
				centralizedMonitor.logValue(statName,value);		
			}
		}
	}


	/**
	 * For the two BBM names, statValue must be non-null because intValue is called on it.
	 */
	@Override
	public void logLongValue(String statName, Long statValue) {

		// BBM packet and notification codes are counted per code name, adding 1 for each
		// occurrence. Codes missing from the maps are not counted in memory, yet are still
		// forwarded to the centralized monitor under the original name with the raw code.
		if(statName.equals("BBMp2pPacketType")){
			Integer value = new Integer(statValue.intValue());
			if(packetTypeNames.containsKey(value)){
				String name = (String)packetTypeNames.get(value);
				logMessage(name); 
				((StatRing) entries.get(name)).addValue(new Long(1)); // add the new value
			}
		}
		else if(statName.equals("BBMNotifType")){
			Integer value = new Integer(statValue.intValue());
			if(notifTypeNames.containsKey(value)){
				String name = (String)notifTypeNames.get(value);
				logMessage(name); 
				((StatRing) entries.get(name)).addValue(new Long(1)); // add the new value
			}
		}
		else {
			// Every other name stores the given value itself, while the BBM branches above store a
			// count of one.
			logMessage(statName);
			((StatRing) entries.get(statName)).addValue(statValue); // add the new value
		}
		if(Features.hasFeature("monitor") && centralizedMonitor!=null) {
			if(statValue!=null) {
				startCentralizedMonitor();	
				long value = statValue.longValue();
				centralizedMonitor.logValue(statName,value);		
			}
		}
	}


	@Override
	public void logInstantValue(String statName, Long statValue) {
		// Instant values are handled exactly like long values, including the BBM code mapping.
		logLongValue(statName,statValue);
	}


	@Override
	public void logMaxValue(String statName, Long statValue) {
	}


	@Override
	public void removeStatistic(String statName) {
	}


	@Override
	public void enableStatistic(String statName, int statType) {
	}
	/**
	 * Both maps are filled in onConfigure and stay null before it runs.
	 */
	private Map packetTypeNames;
	private Map notifTypeNames;

	/** Throws the given exception without it being declared. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime and T is inferred as RuntimeException at the call site, so
		// the original throwable propagates unchanged and no cast check occurs. This method never
		// returns normally; the return type only lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}
	

}
