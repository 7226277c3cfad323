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
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MappingRecord;

/**
 * MonitoringHandler class. Wrapper for interface to MDSCS MB 
 * Expecting one instance of MonitoringHandler in each application
 * No (de)serialise in this class
 * No persistence in this class
 * Handles an object from the MDSCS BMS classes.
 *  
 */
public class MonitoringHandler implements Handler {

	private MDSCSDatabaseConnMC databaseConn = null;
	/**
	 * Cached per dispatcher connection id. Entries are added only after a successful lookup, and
	 * release() releases and clears them.
	 */
	private Map dispatcherConns = Collections.synchronizedMap(new HashMap());
	/**
	 * Keyed by the user config id without its leading u. getUsersMc fills it; removeUser and
	 * release() empty it.
	 */
	private Map userConns = Collections.synchronizedMap(new HashMap());
	private MDSCSMC mdscsMC = null;
	private MonitoringContext monitoringContext = null;
	private boolean initialized = false;
	private boolean serviceConfigured = false;
	/**
	 * H/A modes requested before a dispatcher connection could be obtained. A later mode for the
	 * same id replaces the earlier one, and getContext replays them once.
	 */
	private Map pendingHaModes = Collections.synchronizedMap(new HashMap());
	/**
	 * Used as the host name until getContext resolves the local host name.
	 */
	private String hostName = "MDSCSClient";
	/**
	 * Added before the cast to long so that non-negative averages round half up: 2.5 becomes 3 and
	 * 2.4 becomes 2.
	 */
	private static final double ROUNDING_OFFSET = 0.5;

	private static boolean _libLoaded = false;
	private static boolean initFailureLogged = false;
	static {
		// There are three attempts: the library path, then <user.dir>/../../bin, then
		// <user.dir>/bin. Only the last failure is logged. If all three fail, getContext never
		// touches the native classes.
		try {
			System.loadLibrary("BMSI_JNI_MDSCS");
			_libLoaded = true;
		} catch (UnsatisfiedLinkError ex) {
			_libLoaded = false;
		}

		if (!_libLoaded) {
			try {
				String loadPath = System.getProperty("user.dir")
						+ "/../../bin";
				System.load(loadPath + "/BMSI_JNI_MDSCS.dll");
				_libLoaded = true;
			} catch (UnsatisfiedLinkError ex) {
				_libLoaded = false;
			}
		}

		if (!_libLoaded) {
			try {
				String loadPath = System.getProperty("user.dir") + "/bin";
				System.load(loadPath + "/BMSI_JNI_MDSCS.dll");
				_libLoaded = true;
			} catch (UnsatisfiedLinkError ex) {
				SharedLogger.log(1,
						"Load BMSI_JNI_MDSCS.dll library failed "
								+ ex.getLocalizedMessage());
				_libLoaded = false;
			}
		}
	}
	
	/** singleton instance */
	private static final MonitoringHandler INSTANCE = new MonitoringHandler(); 

	/**
	 * Ctor
	 */
	private MonitoringHandler() {
        // This runs during class initialization. INSTANCE is declared after the static block, so
        // the library load has already been tried. Moving INSTANCE above the block would leave
        // _libLoaded false here.
        this.initialize();
	}
	
	
	/**
	 * Returns the MonitoringHandler singleton instance.
	 * 
	 * @return the MonitoringHandler singleton instance.
	 */
	public static MonitoringHandler getInstance() {
		return INSTANCE;
	}


	/**
	 * @return true if the handler successfully initialized at least once
	 */
	public boolean isInitialized() {
		return initialized;
	}


    /**
     * Initialize the monitoring context to enable subsequent calls.
     * 
     * @return int  0 if successful.
     */
	public synchronized int initialize() {
		int rc = RC_OK;
		
		// Once initialized, later calls return RC_OK without contacting BMS. A failed attempt
		// leaves the flag false, so the next call retries.
		if (!initialized) {

			rc = getContext();
			if (rc == RC_OK) {
				this.initialized = true;
			}
			
		}
		return rc;
	}


    /**
     * Initialise the monitoring context for subsequent calls.
     */
    private int getContext() { 
		int rc = RC_FAILED;

		// -1 means the property is absent. In that case no native call is made and RC_FAILED is
		// returned.
		int svcInstId = RimPublicProperties.getInstance().getIntProperty("BESMonitor.ServiceInstanceId", -1);

        if (svcInstId != -1){
            SharedLogger.log(3, "BMS: ServiceInstanceId = " +  svcInstId);
            if (_libLoaded) {
                try {
                    // On failure the store is retried once with false. Only the first failure in
                    // the process is logged at level 1; later ones are logged at level 2.
                    rc = MonitoringContext.initStore(true);
                    if (rc != 0) {
                        if (!initFailureLogged) {
                            SharedLogger.log(1, "BMS: " + "MonitoringContext.initStore failed rc=" + rc);
                            initFailureLogged = true;
                        } else {
                            SharedLogger.log(2, "BMS: " + "MonitoringContext.initStore failed rc=" + rc);
                        }
                        rc = MonitoringContext.initStore(false);
                    }

                    if (rc == 0) {
                        monitoringContext = MonitoringContext.instance();

                        // Get the MDSCSMC instance
                        if (monitoringContext != null) {
                            OutInteger r32 = new OutInteger();

                            // The native status comes back through r32. Both a non-null result and
                            // status 0 are needed before going on.
                            mdscsMC = monitoringContext.getMDSCSMC(svcInstId, r32);
                            rc = r32.value;

                            if (mdscsMC != null && rc == 0) {
                                String databaseType = null;
                                // Get the Database Connection Type now
                                String url = RimPublicProperties.getInstance().getProperty("Database.URL");
                                // If the URL cannot be parsed below, the raw URL stays as both the
                                // database type and the connection description.
                                String connectionDescr = url;
                                databaseType = url;
                                try {
                                    String provider = url.substring(0, url.indexOf(":", url.indexOf(":") + 1));
                                    String temp = "Provider=" + provider;
                                	String serverName = RimPublicProperties.getInstance().getProperty("Database.ServerName");
                                	String server = "Server=" + serverName;
                                	String databaseName = RimPublicProperties.getInstance().getProperty("Database.DatabaseName");
                                	String database = "Database=" + databaseName;
                                	String integratedSecurity = url.indexOf("integratedSecurity") != -1 ? "Yes" : "No";
                                	integratedSecurity = "Trusted_Connection=" + integratedSecurity;
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.append(serverName);
                                    buffer.append("-");
                                    buffer.append(databaseName);
                                    buffer.append("-");
                                    buffer.append(provider);
                                    // databaseType becomes server-database-provider.
                                    // connectionDescr becomes
                                    // Provider=...;Server=...;Database=...;Trusted_Connection=Yes
                                    // or No, with Yes when the URL contains integratedSecurity.
                                    databaseType = buffer.toString();
                                    buffer = new StringBuffer();
                                    buffer.append(temp);
                                    buffer.append(";");
                                    buffer.append(server);
                                    buffer.append(";");
                                    buffer.append(database);
                                    buffer.append(";");
                                    buffer.append(integratedSecurity);
                                    connectionDescr = buffer.toString();
                                }
                                catch (IndexOutOfBoundsException ex){
                                }
                                // This also replaces the default host name used by later
                                // dispatcher and service-config calls.
                                hostName = InetAddress.getLocalHost().getHostName();
                                databaseConn = mdscsMC.getDatabaseConnMC(hostName, databaseType, r32);
                                rc = r32.value;

                                if (databaseConn != null && rc == 0) {
                                    // send the event
                                    rc = databaseConn.setConfig(connectionDescr);
                                    // Its return value is ignored, so rc keeps the setConfig
                                    // result.
                                    notifyDatabaseConnect("dummy", System.currentTimeMillis());
                                }
                                
                                // apply the H/A modes set before the dispatcher connections existed
                                if (rc == 0 && !(pendingHaModes.isEmpty())){
                                	// The replay stops at the first failing mode. The map is
                                	// cleared either way, so modes after a failure are not
                                	// retried.
                                	Iterator iter = pendingHaModes.entrySet().iterator(); 
                                    while (iter.hasNext()) {
                                        Map.Entry entry = (Map.Entry) iter.next();
                                        rc = setHaMode((String)entry.getKey(), ((Integer)entry.getValue()).intValue());
                                        if (rc != 0){
                                            break;
                                        }
                                    }
                                    pendingHaModes.clear();
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Any Throwable ends the attempt with RC_EXCEPTION, including a
                    // NullPointerException from a null Database.URL.
                    rc = RC_EXCEPTION;
                }
            }
            	
            if (rc != RC_OK){
                SharedLogger.log(2, "BMS: get context failed rc=" + rc);
            }
        } else {
            SharedLogger.log(4, "BMS: invalid ServiceInstanceId = " +  svcInstId);
        }		
		return rc;
	}


    /**
     * Notify the MC store that the startup is complete.
     * 
     * @return int  0 if successful.
     */
	public int notifyStartupComplete() {
		int retVal = RC_FAILED;

		// The call is static, but it is made only once an MDSCSMC has been obtained; before that,
		// RC_FAILED is returned and logged.
		if (mdscsMC != null) 
		{
			try {
				retVal = MonitoringContext.startupComplete();
			} catch (Throwable t) {
				retVal = RC_EXCEPTION;
			}
		}

		if (retVal != 0) {
			SharedLogger.log(1, "BMS: startupComplete failed rc=" + retVal);
    	}
		return retVal;
	}


    /**
     * Notify bms that the service is starting up.
     * 
     * @return int  0 if successful.
     */
	public int notifyServiceStart() {
		int retVal = RC_FAILED;

		if (mdscsMC != null) 
		{
			try {
				retVal = mdscsMC.notifyEventsServiceStartEvent();
			} catch (Throwable t) {
				retVal = RC_EXCEPTION;
			}
		}

		if (retVal != 0) {
			SharedLogger.log(1, "BMS notifyEventsServiceStartEvent failed rc=" + retVal);
    	}
		return retVal;
	}


    /**
     * Notify bms that the service is shutting down.
     * 
     * @return int  0 if successful.
     */
	public int notifyServiceStop() {
		int retVal = RC_FAILED;

		if (mdscsMC != null) 
		{
			try {
				retVal = mdscsMC.notifyEventsServiceStopEvent();
			} catch (Throwable t) {
				retVal = RC_EXCEPTION;
			}
		}

		if (retVal != 0) {
			SharedLogger.log(1, "BMS: notifyEventsServiceStopEvent failed rc=" + retVal);
    	}
		return retVal;
	}


    /**
     * Set some service configuration in the MDSCSMC depending on the MDSCS settings.
     * Only the first successful call is applied.
     * 
     * @param desc A string describing the service (not used).
     * @param config The configuration passed to the MDSCSMC.
     * 
     * @return int  0 if successful.
     */
	public int setServiceConfig(String desc, String config) {
		int retVal = RC_OK;

		// Only the first successful call reaches BMS; after that RC_OK is returned without a call.
		// The first argument is not used.
		if (!serviceConfigured) 
		{
			retVal = RC_FAILED;

			if (mdscsMC != null) {
				try {
					retVal = mdscsMC.setConfigConfig(hostName, "BlackBerry MDS Connection Service", config);
				} catch (Throwable t) {
					retVal = RC_EXCEPTION;
				}
			}

			if (retVal != 0) {
    			SharedLogger.log (1, "BMS: setConfigConfig failed rc=" + retVal);
    		}
    		else {
    			SharedLogger.log (4, "BMS: setConfigConfig retVal = OK");
    			serviceConfigured = true;
    		}
		}
		
		return retVal;
	}


	/**
	 * Set the H/A mode in the stats. If no dispatcher connection is available
	 * the mode is kept and applied once the context has been obtained.
	 * 
	 * @param connInfo The unique id of the dispatcher.
	 * @param config The H/A status of the dispatcher.
	 * 
	 * @return int  0 if successful.
	 */
	public int setHaMode(String connInfo, int config) {
		// Before the context exists, getDispatcherConnMc returns null without logging, so the mode
		// is queued rather than failing.
		MDSCSDispatcherConnMC dispatcherConn = this.getDispatcherConnMc(connInfo);
		int retVal = RC_FAILED;

		if (dispatcherConn != null) 
		{
            try {
                retVal = dispatcherConn.setHAMode(connInfo, config);
                SharedLogger.log(4, "BMS: setHAMode - " + connInfo + " mode= " + config);
            } catch (Throwable t) {
                retVal = RC_EXCEPTION;
            }
		} else {
            // A queued mode counts as success; getContext applies it later.
            pendingHaModes.put(connInfo, new Integer(config));
            retVal = RC_OK;
		}

		if (retVal != 0) {
    		SharedLogger.log (1, "BMS: setConfigHAConfig failed rc=" + retVal);
		}

		return retVal;
	}


	

    /**
     * Set the statistics in bms.
     * 
     * @param nDeviceEnterpriseConnections A count of device connectiond.
     * @param nServiceConnectedUsers A count of connected service users.
     * @param nInstanceConnectedUsers A count of connected instance users.
     * 
     * @return int  0 if successful.
     */
	public int setStatistics(long nDeviceEnterpriseConnections, long nServiceConnectedUsers, long nInstanceConnectedUsers) {
		int retVal = RC_FAILED;

		if (mdscsMC != null) 
		{
			try {
				retVal = mdscsMC.setStatisticsStats(nDeviceEnterpriseConnections, nServiceConnectedUsers, nInstanceConnectedUsers);
			} catch (Throwable t) {
				retVal = RC_EXCEPTION;
			}
		}

		if (retVal != 0) {
    		SharedLogger.log (1, "BMS: setStatisticsStats failed rc=" + retVal);
		}
        
		return retVal;
	}


	/**
	 * Set statistics for user connection.
	 * 
	 * @param cumulativeConnectDuration cumulative duration of device connection.
	 * @param cumulativeReceivedEncryptedBytes cumulative received encrypted bytes.
	 * @param cumulativeSentEncryptedBytes cumulative sent encrypted bytes.
	 * @param lastDeviceSessionDuration duration of the last device session.
	 * @param cumulativeDisconnects cumulative number of disconnects.
	 * @param cumulativeErrorDisconnects cumulative number of error disconnects.
	 * 
	 * @return int  0 if successful.
	 */
	public int setMdsStatsFrom(long cumulativeConnectDuration, long cumulativeReceivedEncryptedBytes, long cumulativeSentEncryptedBytes, long lastDeviceSessionDuration, long cumulativeDisconnects, long cumulativeErrorDisconnects) {
		int retVal = RC_FAILED;

		if (mdscsMC != null) 
		{
			try {
				// The disconnect counts are passed before the sent bytes and session duration,
				// unlike this method's parameter order.
				retVal = mdscsMC.setMDSStatsMDSStatsFrom(cumulativeConnectDuration, cumulativeReceivedEncryptedBytes, cumulativeDisconnects, cumulativeErrorDisconnects, cumulativeSentEncryptedBytes, lastDeviceSessionDuration);
			} catch (Throwable t) {
				retVal = RC_EXCEPTION;
			}
		}
		if (retVal != RC_OK) {
    		SharedLogger.log(1, "BMS: setMDSStatsMDSStatsFrom failed rc=" + retVal);
		}

		return retVal;
	}


	/**
	 * Set statistics for user size.
	 * 
	 * @param uncompressedCumulativeReceivedData a count of the number of uncompressed bytes of data received.
	 * @param uncompressedCumulativeSentData a count of the number of uncompressed bytes of data sent. 
	 * @param compressedCumulativeReceivedData a count of the number of compressed bytes of data received. 
	 * @param compressedCumulativeSentData a count of the number of compressed bytes of data sent. 
	 * 
	 * @return int  0 if successful.
	 */
	public int setMdsStatsTo(long uncompressedCumulativeReceivedData, long uncompressedCumulativeSentData, long compressedCumulativeReceivedData, long compressedCumulativeSentData) {
		int retVal = RC_FAILED;

		if (mdscsMC != null) 
		{
			try {
				retVal = mdscsMC.setMDSStatsMDSStatsTo(uncompressedCumulativeReceivedData, uncompressedCumulativeSentData, compressedCumulativeReceivedData, compressedCumulativeSentData);
			} catch (Throwable t) {
				retVal = RC_EXCEPTION;
			}
		}

		if (retVal != RC_OK) {
    		SharedLogger.log (1, "BMS: setMDSStatsMDSStatsTo failed rc=" + retVal);
		}

		return retVal;
	}


	/**
	 * Set summary stats
	 * 
	 * @param lastDeviceUncompressedReceivedData uncompressed data received by the last device.
	 * @param lastDeviceUncompressedSentData uncompressed data sent by the last device.
	 * @param lastDeviceCompressedReceivedData compressed data received by the last device.
	 * @param lastDeviceCompressedSentData compressed data sent by the last device.
	 * @param lastDeviceCumulativeReceivedEncryptedBytes encrypted bytes received by the last device.
	 * @param lastDeviceCumulativeSentEncryptedBytes encrypted bytes sent by the last device.
	 * 
	 * @return int  0 if successful.
	 */
	public int setMdsSummary(long lastDeviceUncompressedReceivedData, long lastDeviceUncompressedSentData, long lastDeviceCompressedReceivedData, long lastDeviceCompressedSentData, long lastDeviceCumulativeReceivedEncryptedBytes, long lastDeviceCumulativeSentEncryptedBytes) {
		int retVal = RC_FAILED;

		if (mdscsMC != null) 
		{
			try {
				// The encrypted byte counts are passed before the compressed ones, unlike this
				// method's parameter order.
				retVal = mdscsMC.setMDSStatsMDSSummary(lastDeviceUncompressedReceivedData, lastDeviceUncompressedSentData, lastDeviceCumulativeReceivedEncryptedBytes, lastDeviceCumulativeSentEncryptedBytes, lastDeviceCompressedReceivedData, lastDeviceCompressedSentData);
			} catch (Throwable t) {
				retVal = RC_EXCEPTION;
			}
		}
		if (retVal != RC_OK) {
    		SharedLogger.log(1, "BMS: setMDSCSSummary failed rc=" + retVal);
		}

		return retVal;
	}


	/**
	 * Returns the cached users monitoring context of the given user,
	 * obtaining it from the MDSCSMC when not cached yet.
	 */
	private MDSCSUsersMC getUsersMc(String connInfo) {
		MDSCSUsersMC ret = null;
		String userConfigId = connInfo;
		// Accepts either a user id of the form u<id> or a pin, which is mapped to its user id.
		// Either way the leading u is dropped.
		if (connInfo.startsWith("u")) {

			// connInfo is u<something>
			userConfigId = connInfo.substring(1);
		} else {

			// connInfo is a pin
			MappingRecord rec = DeviceMappings.getInstance().getMappingRecord(userConfigId);
			// A pin with no mapping record yields null without logging, and callers treat that as
			// failure.
			if (rec != null) {
				userConfigId = (rec.getUserId()).substring(1); // strip the u at
																// the front
			} else {

				// no record
				return ret;
			}
		}

		// Try to get from cache
		Object o = userConns.get(userConfigId);
		if (o != null) {
			ret = (MDSCSUsersMC) o;
		}

		if (ret == null) {
			int retVal = RC_FAILED;

			if (mdscsMC != null) {
				try {
					OutInteger r32 = new OutInteger();
					// The id is parsed as hexadecimal, e.g. u1a gives 26. A non-hex id throws; the
					// error is caught and logged, and nothing is cached.
					ret = mdscsMC.getUsersMC(Integer.parseInt(userConfigId, 16),
							r32);
					retVal = r32.value;
					// Only successful lookups are cached, so a failed one is retried on the next
					// call.
					if (retVal == 0) {
						userConns.put(userConfigId, ret);
					}
				} catch (Throwable t) {
					retVal = RC_EXCEPTION;
				}
			}

			if (retVal != RC_OK) {
	    		SharedLogger.log(1, "BMS: getUsersMC failed, userConfigId= " + userConfigId
								+ ", rc=" + retVal);
			}
		}

		return ret;
	}


	/**
	 * Set user stats
	 * 
	 * @param connInfo A string naming the user.
	 * @param isConnected whether the user is connected.
	 * @param IMEI A string describing the handset used by the user.
	 * @param NetType type of network used by the user.
	 * @param AverageReceivedEncryptedBytes
	 * @param AverageSendEncryptedBytes
	 * @param tAverageReceivedData
	 * @param tAverageSendData
	 * 
	 * @return int 0 if successful.
	 */
	public int setUserStats(String connInfo, boolean isConnected, String IMEI, long NetType, double AverageReceivedEncryptedBytes, long AverageSendEncryptedBytes, double tAverageReceivedData, long tAverageSendData) {
		MDSCSUsersMC usersConn = this.getUsersMc(connInfo);
		int retVal = RC_FAILED;

		if (usersConn != null) 
		{
			try {
				// Only the two double averages are rounded; the long ones are passed as they are.
				retVal = usersConn.setStats(isConnected, IMEI, NetType, (long)(AverageReceivedEncryptedBytes + ROUNDING_OFFSET), AverageSendEncryptedBytes, (long)(tAverageReceivedData + ROUNDING_OFFSET), tAverageSendData);
			} catch (Throwable t) {
				retVal = RC_EXCEPTION;
			}
		}

		if (retVal != RC_OK) {
    		SharedLogger.log(2, "BMS: setUserStats failed rc=" + retVal);
		}
		return retVal;
	}

	

    /**
     * Notify bms that the database has successfully connected.
     * 
     * @param connectionId UID of connection.
     * 
     * @return int  0 if successful.
     */
	public int notifyDatabaseConnect(String connectionId, long time) {
		int retVal = RC_FAILED;

		if (databaseConn != null) 
		{
			try {
				// Epoch milliseconds become whole seconds, e.g. 1,500,000,500 ms gives 1,500,000
				// s. The int cast holds them correctly only up to 2^31-1 seconds.
				retVal = databaseConn.notifyEventsConnectEvent((int) (time/1000));
				retVal = databaseConn.setConnectionStats (true, (int) (time/1000), 0, "", 0 );
			} catch (Throwable t) {
				retVal = RC_EXCEPTION;
			}
		}
		if (retVal != RC_OK) {
    		SharedLogger.log (1, "BMS: database notifyEventsConnectEvent failed rc=" + retVal);
		}
		return retVal;
	}


	/**
	 * Notify bms that the database has disconnected.
	 * 
	 * @param connectionId UID of connection.
	 * @param time time of the event in milliseconds.
	 * @param errorCode if this was part of an error then report the code.
	 * @param errorText if this was part of an error then report the text.
	 * 
	 * @return int  0 if successful.
	 */
	public int notifyDatabaseDisconnect(String connectionId, long time, int errorCode, String errorText) {
		int retVal = RC_FAILED;

		if (databaseConn != null) 
		{
			try {
				retVal = databaseConn.notifyEventsDisconnectEvent((int) (time/1000));
				// The error time is sent only for a non-zero error code; a clean disconnect sends
				// 0.
				retVal = databaseConn.setConnectionStats (false , 0, errorCode, errorText, (errorCode != 0) ? (int) (time/1000) : 0 );
			} catch (Throwable t) {
				retVal = RC_EXCEPTION;
			}
		}

		if (retVal != RC_OK) {
    		SharedLogger.log (1, "BMS: database notifyEventsDisconnectEvent failed rc=" + retVal);
		}
		return retVal;
	}


	/**
	 * Returns the cached dispatcher connection monitoring context for the given
	 * connection, obtaining it from the MDSCSMC when not cached yet.
	 */
	private MDSCSDispatcherConnMC getDispatcherConnMc(String connInfo) {

		// Cached per connection id. A failed lookup is not cached and is retried on the next call.
		MDSCSDispatcherConnMC dispatcherConn = (MDSCSDispatcherConnMC)dispatcherConns.get(connInfo);

		int retVal = RC_OK;
		
		if (dispatcherConn == null) 
		{
			retVal = RC_FAILED;
			
			if (mdscsMC != null) 
			{
				try {
					OutInteger r32 = new OutInteger();
			
					dispatcherConn = mdscsMC.getDispatcherConnMC(hostName, connInfo, r32);
	                retVal = r32.value;
					if (retVal == RC_OK)
					{
	                    dispatcherConns.put(connInfo, dispatcherConn);
					}
				} catch (Throwable t) {
					retVal = RC_EXCEPTION;
				}
			}
        }

		// Stays silent while no MDSCSMC exists, so calls made before initialization, such as
		// queued H/A modes, log nothing here.
		if (retVal != RC_OK && mdscsMC != null) {
    		SharedLogger.log(1, "BMS: getDispatcherConnMC failed rc=" + retVal);
		}

		return dispatcherConn;
	}

	

	/**
	 * Notify bms that the dispatcher has successfully connected.
	 * 
	 * @param connectionId UID of connection.
	 * 
	 * @return int  0 if successful.
	 */
	public int notifyDispatcherConnect(String connectionId, long time) {
		MDSCSDispatcherConnMC dispatcherConn = this.getDispatcherConnMc(connectionId);
		int retVal = RC_FAILED;

		if (dispatcherConn != null) 
		{
			try {
				// Each step runs only if the previous one returned 0. The H/A mode is reset to 0
				// on both connect and disconnect.
				retVal = dispatcherConn.notifyEventsConnectEvent((int) (time/1000));
				if (retVal == 0)
				{
					retVal = dispatcherConn.setConnectionStats(true, (int) (time/1000), 0, "", 0);
				}
				if (retVal == 0 ) 
				{
						retVal = dispatcherConn.setHAMode (connectionId , 0);
				}
			} catch (Throwable t) {
                retVal = RC_EXCEPTION;
			}
		}
		if (retVal != RC_OK) {
    		SharedLogger.log(1, "BMS: dispatcher notifyEventsConnectEvent failed rc=" + retVal);
		}
		return retVal;
	}


	/**
	 * Notify bms that the dispatcher has dis-connected.
	 * 
	 * @param connectionId UID of connection.
	 * @param time time of the event in milliseconds.
	 * @param errorCode if this was part of an error then report the code.
	 * @param errorText if this was part of an error then report the text.
	 * 
	 * @return int  0 if successful.
	 */
	public int notifyDispatcherDisconnect(String connectionId, long time, int errorCode, String errorText) {

		MDSCSDispatcherConnMC dispatcherConn = this.getDispatcherConnMc(connectionId);
        int retVal = RC_FAILED;

		if (dispatcherConn != null) 
		{
			try {
				retVal = dispatcherConn.notifyEventsDisconnectEvent((int) (time/1000));
				if (retVal == 0)
				{
					retVal = dispatcherConn.setConnectionStats (false , 0, errorCode, errorText, (errorCode != 0) ? (int) (time/1000) : 0);
				}
				if (retVal == 0 ) 
				{
					retVal = dispatcherConn.setHAMode (connectionId , 0);
				}
			} catch (Throwable t) {
                retVal = RC_EXCEPTION;
			}
		}

		if (retVal != RC_OK) {
    		SharedLogger.log(1, "BMS: dispatcher notifyEventsDisconnectEvent failed rc=" + retVal);
		}
		return retVal;
	}


	/**
	 * Set statistics for how much data was processed.
	 * 
	 * @param bytesToDevice cumulative bytes sent to devices.
	 * @param bytesFromDevice cumulative bytes sent from devices.
	 * @param bytesToDispatcher cumulative bytes sent to dispatcher.
	 * @param bytesFromDispatcher	cumulative bytes sent from dispatcher.
	 * @param transactionsGenerated	a count of the number of message transactions generated for this interval.
	 * 
	 * @return int  0 if successful.
	 */
	public int setMdsStatsTotals(long bytesToDevice, long bytesFromDevice, long bytesToDispatcher, long bytesFromDispatcher, long transactionsGenerated) {
		// not implemented
		return RC_OK;
	}



	/**
	 * Notify bms that a user has connected to the common classes.
	 * 
	 * @param pin UID of device.
	 * 
	 * @return int  0 if successful.
	 */
	public int notifyUserConnect(String pin, long time) {
		// not implemented
		return RC_OK;
	}


	/**
	 * Notify bms that a user has disconnected from the common classes.
	 * 
	 * @param pin UID of device.
	 * 
	 * @return int  0 if successful.
	 */
	public int notifyUserDisconnect(String pin, long time, int errorCode, String errorText) {
		// not implemented
		return RC_OK;
	}


    /**
     * Release the monitoring context and conections.
     */
	public synchronized void release(){
		try{
			// The database, dispatcher and user contexts are released before the MDSCSMC that
			// created them, and the store is uninitialized last. Any Throwable ends the release
			// silently.
			if (mdscsMC != null && databaseConn != null) 
			{
				mdscsMC.releaseDatabaseConnMC(databaseConn);
				databaseConn = null;
			}

			if (mdscsMC != null && !(dispatcherConns.isEmpty()))
			{
				Iterator i = dispatcherConns.values().iterator();
				while (i.hasNext()) {
					MDSCSDispatcherConnMC dispatchConn = (MDSCSDispatcherConnMC)i.next();
					mdscsMC.releaseDispatcherConnMC(dispatchConn);
				}
				dispatcherConns.clear();
			}
			if (mdscsMC != null && !(userConns.isEmpty()))
			{
				Iterator i = userConns.values().iterator();
				while (i.hasNext()) {
					MDSCSUsersMC userConn = (MDSCSUsersMC)i.next();
					mdscsMC.releaseUsersMC(userConn);
				}
				userConns.clear();
			}

			if (monitoringContext != null && mdscsMC != null)
			{
				monitoringContext.releaseMDSCSMC(mdscsMC);
				mdscsMC = null;
			}

			MonitoringContext.unInitStore();
		}
		catch(Throwable t)
		{
			//No exceptions
		}
	}


	/**
	 * Remove a user.
	 * 
	 * @param pin A string naming the user.
	 */
	public void removeUser(String pin) {
		try{
			// Expects the u<id> form: the first character is always dropped, and a pin is not
			// mapped as it is in getUsersMc. Null or empty input ends in the swallowed catch.
			String userConfigId = pin.substring(1);
			MDSCSUsersMC user = (MDSCSUsersMC)userConns.remove(userConfigId);
			if (user != null) {
				// The user is deleted from BMS before its handle is released.
				mdscsMC.deleteUsersMC(user);
				mdscsMC.releaseUsersMC(user);
			}
		}
		catch(Throwable t)
		{
			// no exceptions
		}
	}


}
