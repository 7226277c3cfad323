/*
 * Forwards the service's monitoring events to a native monitoring client reached through JNI. A
 * static block loads the native library, then the eagerly built single instance calls
 * initialize(). Through getContext() that call obtains the MDSCSMC client, derives database
 * connection details from properties, reports the database connection and replays queued HA modes.
 * Dispatcher and user objects are created on first use and cached by identifier, and release()
 * hands them and the client back. Most int methods share one pattern: start at
 * ERR_NOT_INITIALIZED, call the client only if its object exists, turn any Throwable into
 * ERR_EXCEPTION, and log any non-success.
 */
package net.rim.shared.service.monitor.bms.impl;

import com.rim.bes.bms.client.common.OutInteger;
import com.rim.bes.bms.client.mdscs.MDSCSDatabaseConnMC;
import com.rim.bes.bms.client.mdscs.MDSCSDispatcherConnMC;
import com.rim.bes.bms.client.mdscs.MDSCSMC;
import com.rim.bes.bms.client.mdscs.MDSCSUsersMC;
import com.rim.bes.bms.client.mdscs.MonitoringContext;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MappingRecord;

public class MdscsMonitor implements Handler{
		
	private MDSCSDatabaseConnMC databaseConn;
	private Map dispatcherConns; // Of MDSCSDispatcherConnMC.
	private Map userConns; // Of MDSCSUsersMC.
	private MDSCSMC mdscsClient;
	private MonitoringContext monitoringContext;
	private boolean initialized;
	private boolean configured;
	/**
	 * Incremented only in setConfigConfiguration, and also read by getContext() to limit its
	 * failure logging.
	 */
	private int failureCount;
	/**
	 * HA modes requested while no dispatcher object could be obtained, keyed by dispatcher name;
	 * getContext() replays and then clears them.
	 */
	private Map pendingHaModes;
	private String hostName;
	/**
	 * Added before the cast to long so that non-negative averages round to the nearest whole
	 * number: 2.5 becomes 3, and 2.49 becomes 2.
	 */
	private static final double ROUNDING_OFFSET = .5;


	//
	// Load the JNI library, first from the system path and then from
	// alternative directories relative to user.dir.
	//
	private static boolean _libLoaded = false;

	static {
		// Each fallback runs only if every earlier attempt failed, and only the last failure is
		// logged. When all three fail, _libLoaded stays false and getContext() returns
		// ERR_NOT_INITIALIZED before making any native call.
		try {
			System.loadLibrary("BMSI_JNI_MDSCS");
			_libLoaded = true;
		} catch (final UnsatisfiedLinkError e) {
			_libLoaded = false;
		}

		if (!_libLoaded) {
			// Attempt loading from ../../bin relative to user.dir.
			try {
				final String path = System.getProperty("user.dir")
						+ "/../../bin";
				System.load(path + "/BMSI_JNI_MDSCS.dll");
				_libLoaded = true;
			} catch (final UnsatisfiedLinkError e) {
				_libLoaded = false;
			}
		}

		if (!_libLoaded) {
			// Attempt loading from bin under user.dir.
			try {
				final String path = System.getProperty("user.dir") + "/bin";
				System.load(path + "/BMSI_JNI_MDSCS.dll");
				_libLoaded = true;
			} catch (final UnsatisfiedLinkError e) {
				SharedLogger.log(LogService.LEVEL_ERROR,
						"Load BMSI_JNI_MDSCS.dll library failed " + e.getLocalizedMessage());
				_libLoaded = false;
			}
		}
	}



	/**
	 * Every field is set before initialize() runs, because getContext() reads hostName and
	 * pendingHaModes. A failed attempt here leaves initialized false, so a later initialize() call
	 * tries again.
	 */
	private MdscsMonitor() {
		this.databaseConn = null;
		this.dispatcherConns = Collections
				.synchronizedMap(new HashMap());
		this.userConns = Collections
				.synchronizedMap(new HashMap());
		this.mdscsClient = null;
		this.monitoringContext = null;
		this.initialized = false;
		this.configured = false;
		this.failureCount = 0;
		this.pendingHaModes = Collections
				.synchronizedMap(new HashMap());
		// A placeholder until getContext() stores the local host name. It is the host argument for
		// setConfigConfig and for the database and dispatcher lookups.
		hostName = "MDSCSClient";
		initialize();
		
	}
	/**
	 * Static initialisers run in textual order, so the library load has already been attempted
	 * when this constructor calls initialize().
	 */
	private static final MdscsMonitor INSTANCE = new MdscsMonitor();
	public static MdscsMonitor getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Synchronized so two callers cannot run getContext() at the same time; after one success,
	 * later calls return SUCCESS without retrying.
	 */
	@Override
	public synchronized int initialize() {
		int retVal = Handler.SUCCESS;
		if (!initialized) {
			retVal = getContext();
			if (retVal == Handler.SUCCESS)
				initialized = true;
		}
		return retVal;
	}

	/**
	 * Needs BESMonitor.ServiceInstanceId to be set (its default of -1 means unset) and the library
	 * to be loaded; otherwise it returns ERR_NOT_INITIALIZED at once. The steps are nested, so a
	 * failed store, client or database lookup skips everything after it.
	 */
	private int getContext() {
		int retVal = Handler.ERR_NOT_INITIALIZED;

		int serviceInstanceId = RimPublicProperties.getInstance()
					.getIntProperty("BESMonitor.ServiceInstanceId", -1);
		if (serviceInstanceId == -1 || !_libLoaded ) {
			return retVal;
		}
		SharedLogger.log(LogService.LEVEL_INFO,
				"BMS: ServiceInstanceId = " + serviceInstanceId);
		try {

			// After a failure, the store is initialised a second time, and only that second result
			// decides whether to continue.
			retVal = MonitoringContext.initStore(true);
			if (retVal != Handler.SUCCESS) {
				if (failureCount <= maxFailureLogs)
					SharedLogger
							.log(
									LogService.LEVEL_ERROR,
									"BMS: MonitoringContext.initStore failed rc="
											+ retVal);
				//
				// Retry initialising the store with the flag cleared.
				//
				retVal = MonitoringContext.initStore(false);
			}

			if (retVal == Handler.SUCCESS) {
				monitoringContext = MonitoringContext.instance();
				if (monitoringContext != null) {
					// The client reports its status through this out-parameter, and each returned
					// object is used only when it is non-null and the status is SUCCESS. The same
					// holder is reused for the database lookup.
					OutInteger pRetVal = new OutInteger();
					mdscsClient = monitoringContext.getMDSCSMC(
							serviceInstanceId, pRetVal);
					retVal = pRetVal.value;
					if (mdscsClient != null && retVal == Handler.SUCCESS) {

						// Build the database connection name and configuration
						// from the properties.
						String databaseURL = RimPublicProperties.getInstance()
								.getProperty("Database.URL");
						// Fall back to the raw URL if it cannot be parsed.
						String dbConnection = databaseURL;
						String dbConfiguration = databaseURL;
						try {
							int secondColon = databaseURL.indexOf(":");
							secondColon = databaseURL.indexOf(":", secondColon + 1);
							String provider = databaseURL.substring(0,
									secondColon);

							String tempDBConfigName = "Provider=";
							tempDBConfigName += provider;

							String server = RimPublicProperties.getInstance()
									.getProperty("Database.ServerName");
							tempDBConfigName += ";Server=";
							tempDBConfigName += server;

							String database = RimPublicProperties
									.getInstance().getProperty(
											"Database.DatabaseName");
							tempDBConfigName += ";Database=";
							tempDBConfigName += database;

							// Yes only when the URL contains integratedSecurity, matched
							// case-sensitively anywhere in the string.
							boolean windowsAuthentication = databaseURL
									.indexOf("integratedSecurity") != -1;
							String trustedConnection = windowsAuthentication ? "Yes"
									: "No";
							tempDBConfigName += ";Trusted_Connection=";
							tempDBConfigName += trustedConnection;

							StringBuilder sb = new StringBuilder();
							sb.append(server);
							sb.append("-");
							sb.append(database);
							sb.append("-");
							sb.append(provider);
							dbConnection = sb.toString();
							
							dbConfiguration = tempDBConfigName;
						} catch (IndexOutOfBoundsException e) {
							//Do nothing
						}
						
						// running on local machine.
						hostName = InetAddress.getLocalHost().getHostName();
						// getLocalHost() can throw UnknownHostException, which the outer catch
						// turns into ERR_EXCEPTION.
						databaseConn = mdscsClient.getDatabaseConnMC(hostName,
								dbConnection, pRetVal);
						retVal = pRetVal.value;

						if (databaseConn != null && retVal == Handler.SUCCESS) {
							// Configure the database connection and report it as connected.
							retVal = databaseConn.setConfig(dbConfiguration);
							// Its status is not kept, so retVal reflects setConfig. The "dummy"
							// identifier has no effect, because notifyDatabaseConnect works only
							// on databaseConn.
							notifyDatabaseConnect(
									"dummy",
									System.currentTimeMillis());


				        }
						// The loop stops at the first non-success, and the map is cleared either
						// way, so modes after a failure are not retried.
						if (retVal == Handler.SUCCESS
								&& !pendingHaModes.isEmpty()) {
							Iterator iter = pendingHaModes.entrySet()
									.iterator();
							while (iter.hasNext()) {
								Map.Entry pair = (Map.Entry) iter.next();
								retVal = setHaMode((String) pair.getKey(),
										(Integer) pair.getValue());
								if (retVal != Handler.SUCCESS) {
									break;
								}
							}

							pendingHaModes.clear();
						}

					}
				}
			}

		} catch (Throwable e) {
			retVal = Handler.ERR_EXCEPTION;
		}
		// getContext() never changes failureCount, so only repeated setConfigConfiguration
		// failures silence this warning.
		if (retVal != Handler.SUCCESS && failureCount <= maxFailureLogs) {
			SharedLogger.log(LogService.LEVEL_WARN,
					"BMS: get context failed rc=" + retVal);
		}
		return retVal;
	}

	/**
	 * Gated on mdscsClient even though the call is static on MonitoringContext; every failure is
	 * logged, without the failureCount limit.
	 */
	@Override
	public int notifyStartupComplete() {
		int retVal = Handler.ERR_NOT_INITIALIZED;
		if (mdscsClient != null) {
			try {
				retVal = MonitoringContext.startupComplete();
			} catch (Throwable e) {
				retVal = Handler.ERR_EXCEPTION;
			}
		}
		if (retVal != Handler.SUCCESS) {
			SharedLogger.log(LogService.LEVEL_ERROR,
					"BMS: startupComplete failed rc=" + retVal);

		}
		return retVal;
	}


	@Override
	public int notifyServiceStart() {
		int retVal = Handler.ERR_NOT_INITIALIZED;
		if (mdscsClient != null) {
			try {
				retVal = mdscsClient.notifyEventsServiceStartEvent();
			} catch (Throwable e) {
				retVal = Handler.ERR_EXCEPTION;
			}
		}

		if (retVal != Handler.SUCCESS) {
			SharedLogger
					.log(
							LogService.LEVEL_ERROR,
									"BMS notifyEventsServiceStartEvent failed rc="
											+ retVal);

		}
		return retVal;
	}

	@Override
	public int notifyServiceStop() {
		int retVal = Handler.ERR_NOT_INITIALIZED;
		if (mdscsClient != null) {
			try {
				retVal = mdscsClient.notifyEventsServiceStopEvent();
			} catch (Throwable e) {
				retVal = Handler.ERR_EXCEPTION;
			}
		}
		if (retVal != Handler.SUCCESS) {
			SharedLogger
					.log(LogService.LEVEL_ERROR,
									"BMS: notifyEventsServiceStopEvent failed rc="
											+ retVal);

		}
		return retVal;
	}

	/**
	 * Sends the configuration once; later calls return success after the first
	 * successful one.
	 */
	@Override
	public int setConfigConfiguration(String httpProxy, String tcpProxy) {
		
		if (configured)
			return Handler.SUCCESS;
		
		int retVal = Handler.ERR_NOT_INITIALIZED;
		if (mdscsClient != null) {
			try {
				retVal = mdscsClient.setConfigConfig(hostName,
						"BlackBerry MDS Connection Service", tcpProxy);
			} catch (Throwable e) {
				retVal = Handler.ERR_EXCEPTION;
			}
		}
		if (retVal != Handler.SUCCESS) {
			// With the default limit of 3, failures 1 to 3 are logged and the 4th onward are only
			// counted; success sets configured, so the next call is skipped.
			failureCount++;
			if (failureCount <= maxFailureLogs)
				SharedLogger
						.log(LogService.LEVEL_ERROR,
								"BMS: setConfigConfig failed rc="
										+ retVal);

		} else {
			SharedLogger.log(LogService.LEVEL_DEBUG,
					"BMS: setConfigConfig retVal = OK");
			configured = true;
		}
		return retVal;
	}

	/**
	 * findDispatcherClient() returns null when there is no client yet or the lookup threw, and the
	 * mode is then queued instead of sent.
	 */
	@Override
	public int setHaMode(String dispatcherName, int mode) {
		MDSCSDispatcherConnMC conn = findDispatcherClient(dispatcherName);
		int retVal = Handler.ERR_NOT_INITIALIZED;
		if (conn != null) {
			try {
				retVal = conn.setHAMode(dispatcherName, mode);
				SharedLogger.log(LogService.LEVEL_DEBUG,
						"BMS: setHAMode - " + dispatcherName + " mode= "
								+ mode);
			} catch (Throwable e) {
				retVal = Handler.ERR_EXCEPTION;
			}
		} else {
			// Keep the mode; it is applied once the context is available.
			pendingHaModes.put(dispatcherName, new Integer(mode));
			// Reported as SUCCESS even though the client has not seen the mode; a second call for
			// the same dispatcher before replay replaces the first mode.
			retVal = Handler.SUCCESS;
		}

		if (retVal != Handler.SUCCESS) {
			SharedLogger.log(LogService.LEVEL_ERROR,
					"BMS: setConfigHAConfig failed rc=" + retVal);

		}
		return retVal;
	}

	@Override
	public int setStatistics(long duration, long count, long maxQueueSize) {
		int retVal = Handler.ERR_NOT_INITIALIZED;
		if (mdscsClient != null) {
			try {
				retVal = mdscsClient.setStatisticsStats(duration, count,
						maxQueueSize);
			} catch (Throwable e) {
				retVal = Handler.ERR_EXCEPTION;
			}
		}
		if (retVal != Handler.SUCCESS) {
			SharedLogger.log(LogService.LEVEL_ERROR,
					"BMS: setStatisticsStats failed rc=" + retVal);

		}
		return retVal;
	}

	@Override
	public int setMdsStatsFrom(long countServer, long countDevice,
			long durationServer, long durationDevice,
			long maxQueueSizeServer, long maxQueueSizeDevice) {
		int retVal = Handler.ERR_NOT_INITIALIZED;
		if (mdscsClient != null) {
			try {
				// The client takes counts, then maximum queue sizes, then durations, which is a
				// different order from this method's parameters.
				retVal = mdscsClient.setMDSStatsMDSStatsFrom(countServer,
						countDevice, maxQueueSizeServer, maxQueueSizeDevice,
						durationServer, durationDevice);
			} catch (Throwable e) {
				retVal = Handler.ERR_EXCEPTION;
			}
		}
		if (retVal != Handler.SUCCESS) {
			SharedLogger.log(LogService.LEVEL_ERROR,
					"BMS: setMDSStatsMDSStatsFrom failed rc=" + retVal);

		}
		return retVal;
	}

	@Override
	public int setMdsStatsTo(long filesTransferred, long filesDenied,
			long filesMissing, long totalTime) {
		int retVal = Handler.ERR_NOT_INITIALIZED;
		if (mdscsClient != null) {
			try {
				retVal = mdscsClient.setMDSStatsMDSStatsTo(filesTransferred,
						filesDenied, filesMissing, totalTime);
			} catch (Throwable e) {
				retVal = Handler.ERR_EXCEPTION;
			}
		}
		if (retVal != Handler.SUCCESS) {
			SharedLogger.log(LogService.LEVEL_ERROR,
					"BMS: setMDSStatsMDSStatsTo failed rc=" + retVal);

		}
		return retVal;
	}

	@Override
	public int setMdsSummary(long packetsToMds, long packetsFromMds,
			long queueSizeToMds, long queueSizeFromMds,
			long packetMomentsToMds, long packetMomentsFromMds) {
		int retVal = Handler.ERR_NOT_INITIALIZED;
		if (mdscsClient != null) {
			try {
				// The client takes packet counts, then packet moments, then queue sizes, which is
				// a different order from this method's parameters.
				retVal = mdscsClient
						.setMDSStatsMDSSummary(packetsToMds, packetsFromMds,
								packetMomentsToMds, packetMomentsFromMds,
								queueSizeToMds, queueSizeFromMds);
			} catch (Throwable e) {
				retVal = Handler.ERR_EXCEPTION;
			}
		}
		if (retVal != Handler.SUCCESS) {
			SharedLogger.log(LogService.LEVEL_ERROR,
					"BMS: setMDSCSSummary failed rc=" + retVal);

		}
		return retVal;
	}

	/**
	 * An identifier starting with "u" gives the user id directly after that letter. Any other
	 * identifier is looked up in DeviceMappings and uses the record's user id minus its first
	 * character; an unmapped one returns null without logging. The id string is the cache key,
	 * while the client receives it parsed as hexadecimal: "u1f" gives key "1f" and user 31. A
	 * non-hex id makes parseInt throw, which is logged as ERR_EXCEPTION, and the method returns
	 * null.
	 */
	private MDSCSUsersMC findUserClient(String identifier) {
		String userId = null;
		if (identifier.startsWith("u")) {
			userId = identifier.substring(1);
		} else {
			MappingRecord rec = DeviceMappings.getInstance().getRecord(
					identifier);
			if (rec != null) {
				userId = rec.getUserId().substring(1);

			} else {
				return null;
			}
		}

		MDSCSUsersMC conn = (MDSCSUsersMC) userConns
				.get(userId);
		if (conn == null) {
			int retVal = Handler.ERR_NOT_INITIALIZED;
			if (mdscsClient != null) {
				try {
					OutInteger pRetVal = new OutInteger();
					conn = mdscsClient.getUsersMC(Integer
							.parseInt(userId, 16), pRetVal);
					retVal = pRetVal.value;
					if (retVal == Handler.SUCCESS) {
						userConns.put(userId, conn);
					}

				} catch (Throwable e) {
					retVal = Handler.ERR_EXCEPTION;
				}
			}
			if (retVal != Handler.SUCCESS) {
				SharedLogger.log(LogService.LEVEL_ERROR,
						"BMS: getUsersMC failed, userConfigId= " + userId
								+ ", rc=" + retVal);

			}
		}
		return conn;
	}

	@Override
	public int setUserStats(String identifier, boolean connected,
			String appStoreType, long panelCount, double avgQ,
			long maxQ, double avgC, long maxC) {
		MDSCSUsersMC conn = findUserClient(identifier);
		int retVal = Handler.ERR_NOT_INITIALIZED;
		if (conn != null) {
			try {
				// avgQ 4.6 is sent as 5 and avgC 3.2 as 3, while the maxima pass through
				// unchanged.
				retVal = conn.setStats(connected, appStoreType, panelCount,
						(long)(avgQ + ROUNDING_OFFSET), maxQ, (long) (avgC + ROUNDING_OFFSET), maxC);
			} catch (Throwable e) {
				retVal = Handler.ERR_EXCEPTION;
			}
		}
		if (retVal != Handler.SUCCESS) {
			SharedLogger.log(LogService.LEVEL_WARN,
					"BMS: setUserStats failed rc=" + retVal);

		}
		return retVal;
	}

	@Override
	public int notifyDatabaseConnect(String identifier, long time) {
		int retVal = Handler.ERR_NOT_INITIALIZED;
		if (databaseConn != null) {
			try {
				// Milliseconds are divided by 1000 and narrowed to int seconds, so 12,345 ms gives
				// 12. Both calls run, and the method returns the setConnectionStats status.
				retVal = databaseConn.notifyEventsConnectEvent((int) (time / 1000));

				retVal = databaseConn.setConnectionStats(true, (int) (time / 1000), 0,
						"", 0);
			} catch (Throwable e) {
				retVal = Handler.ERR_EXCEPTION;
			}
		}
		if (retVal != Handler.SUCCESS) {
			SharedLogger.log(LogService.LEVEL_ERROR,
					"BMS: database notifyEventsConnectEvent failed rc="
							+ retVal);

		}
		return retVal;
	}

	@Override
	public int notifyDatabaseDisconnect(String identifier, long time, int ec, String errText) {
		int retVal = Handler.ERR_NOT_INITIALIZED;
		if (databaseConn != null) {
			try {
				retVal = databaseConn.notifyEventsDisconnectEvent((int) (time / 1000));
				// The error time is the disconnect time in seconds only when ec is non-zero, and 0
				// otherwise; the connect time is passed as 0.
				retVal = databaseConn.setConnectionStats(false, 0, ec, errText,
						ec != 0 ? (int) (time / 1000) : 0);
			} catch (Throwable e) {
				retVal = Handler.ERR_EXCEPTION;
			}
		}
		if (retVal != Handler.SUCCESS) {
			SharedLogger.log(LogService.LEVEL_ERROR,
					"BMS: database notifyEventsDisconnectEvent failed rc="
							+ retVal);

		}
		return retVal;
	}

	/**
	 * Returns the cached object for this identifier, or asks the client for one under hostName and
	 * caches it only on SUCCESS. Failures are logged only when mdscsClient exists, so calls made
	 * before the context is obtained return null quietly and let setHaMode() queue the mode.
	 */
	private MDSCSDispatcherConnMC findDispatcherClient(String identifier) {
		MDSCSDispatcherConnMC conn = (MDSCSDispatcherConnMC) dispatcherConns
				.get(identifier);
		int rc = Handler.SUCCESS; // Success when the connection is already cached.
		if (conn == null) {
			rc = Handler.ERR_NOT_INITIALIZED;
			if (mdscsClient != null) {
				try {
					OutInteger pRetVal = new OutInteger();
					conn = mdscsClient.getDispatcherConnMC(hostName,
							identifier, pRetVal);
					rc = pRetVal.value;
					if (rc == Handler.SUCCESS) {
						dispatcherConns.put(identifier, conn);
					}

				} catch (Throwable e) {
					rc = Handler.ERR_EXCEPTION;
				}
			}
		}
		if (rc != Handler.SUCCESS && mdscsClient != null) {
			SharedLogger.log(LogService.LEVEL_ERROR,
					"BMS: getDispatcherConnMC failed rc=" + rc);
		}
		return conn;
	}

	@Override
	public int notifyDispatcherConnect(String identifier, long time) {
		MDSCSDispatcherConnMC conn = findDispatcherClient(identifier);
		int retVal = Handler.ERR_NOT_INITIALIZED;
		if (conn != null) {
			try {
				
				// Sends the connect event, then the connection statistics, then HA mode 0, each
				// only after the previous one succeeded, and returns the first non-success.
				retVal = conn.notifyEventsConnectEvent((int) (time / 1000));
				if (retVal == Handler.SUCCESS) {
					retVal = conn.setConnectionStats(true, (int) (time / 1000), 0, "", 0);
				}
				
				if (retVal == Handler.SUCCESS) {
					retVal = conn.setHAMode(identifier, 0);
				}
			} catch (Throwable e) {
				retVal = Handler.ERR_EXCEPTION;
			}
		}
		if (retVal != Handler.SUCCESS) {
			SharedLogger.log(LogService.LEVEL_ERROR,
					"BMS: dispatcher notifyEventsConnectEvent failed rc="
							+ retVal);

		}
		return retVal;
	}

	@Override
	public int notifyDispatcherDisconnect(String identifier, long time, int ec, String errText) {
		MDSCSDispatcherConnMC conn = findDispatcherClient(identifier);
		int retVal = Handler.ERR_NOT_INITIALIZED;
		if (conn != null) {
			try {
				retVal = conn.notifyEventsDisconnectEvent((int) (time / 1000));
				if (retVal == Handler.SUCCESS) {
					retVal = conn.setConnectionStats(false, 0, ec, errText, ec != 0 ? (int) (time / 1000) : 0);
				}
				if (retVal == Handler.SUCCESS) {
				retVal = conn.setHAMode(identifier, 0);
				}
			} catch (Throwable e) {
				retVal = Handler.ERR_EXCEPTION;
			}
		}
		if (retVal != Handler.SUCCESS) {
			SharedLogger.log(LogService.LEVEL_ERROR,
					"BMS: dispatcher notifyEventsDisconnectEvent failed rc="
							+ retVal);

		}
		return retVal;
	}

	/**
	 * Releases the database, dispatcher and user objects before handing the MDSCSMC back to the
	 * context and uninitialising the store. Any Throwable is swallowed, so a failure part-way
	 * skips the remaining steps without a report. initialized is not reset, so a later
	 * initialize() returns SUCCESS without rebuilding the context.
	 */
	@Override
	public synchronized void release() {
		try {
			if (mdscsClient != null && databaseConn != null) {
				mdscsClient.releaseDatabaseConnMC(databaseConn);
				databaseConn = null;
			}

			if (mdscsClient != null && !dispatcherConns.isEmpty()) {
				Iterator iter = dispatcherConns.values()
						.iterator();
				while (iter.hasNext()) {
					MDSCSDispatcherConnMC conn = (MDSCSDispatcherConnMC) iter
							.next();
					mdscsClient.releaseDispatcherConnMC(conn);
				}
				dispatcherConns.clear();
			}

			if (mdscsClient != null && !userConns.isEmpty()) {
				Iterator iter = userConns.values()
						.iterator();
				while (iter.hasNext()) {
					MDSCSUsersMC conn = (MDSCSUsersMC) iter
							.next();
					mdscsClient.releaseUsersMC(conn);
				}
				userConns.clear();
			}

			if (monitoringContext != null && mdscsClient != null) {
				monitoringContext.releaseMDSCSMC(mdscsClient);
				mdscsClient = null;
			}

			MonitoringContext.unInitStore();
		} catch (Throwable e) {

		}
	}

	/**
	 * Drops the first character of the identifier to form the cache key, so it expects the "u"
	 * form, not a device identifier. Only a cached user object is deleted and then released; an
	 * uncached id, or an exception such as one from an empty identifier, ends the method silently.
	 */
	@Override
	public void deleteUser(String identifier) {
		int retVal = Handler.SUCCESS;

		try {
			String userId = identifier.substring(1);

			MDSCSUsersMC conn = (MDSCSUsersMC) userConns
					.remove(userId);
			if (conn != null) {

				mdscsClient.deleteUsersMC(conn);
				mdscsClient.releaseUsersMC(conn);
			}
		} catch (Throwable e) {

		}

	}


	/**
	 * User connect and disconnect events and relay statistics are accepted but not forwarded;
	 * these methods return SUCCESS without calling the client.
	 */
	@Override
	public int notifyUserConnect(String identifier, long time) {
		return Handler.SUCCESS;
	}


	@Override
	public int notifyUserDisconnect(String identifier, long time, int ec, String errText) {
		return Handler.SUCCESS;
	}


	@Override
	public int setRelayStats(long count, long gathered,
			long duration, long queueSize, long answeredEarly) {
		return Handler.SUCCESS;
	}

}
