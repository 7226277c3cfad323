/*
 * Bridges this IM proxy to a native performance-monitoring store through JNI and reports
 * connection events, statistics, configuration and dispatcher HA modes to it. A single instance is
 * created when the class loads, and that is when it first tries to obtain its contexts: the store,
 * the IM context, and the database and IM server connection contexts built from it. Dispatcher
 * contexts are created on first use and cached per dispatcher name. HA modes set before a
 * dispatcher context exists are held in pendingHaModes and replayed once getContext succeeds.
 * Every report method returns 0 on success, -1000 when the needed context is null, and -1001 when
 * the native call throws.
 */
package net.rim.shared.service.monitor.bms.impl;

import com.rim.bes.bms.client.common.OutInteger;
import com.rim.bes.bms.client.im.IMDatabaseConnMC;
import com.rim.bes.bms.client.im.IMDispatcherConnMC;
import com.rim.bes.bms.client.im.IMIMServerConnMC;
import com.rim.bes.bms.client.im.IMMC;
import com.rim.bes.bms.client.im.MonitoringContext;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.protocol.im.service.ImService;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.ServiceException2;

/** Collects performance monitoring information. */
public class MonitoringHandler implements Handler {
	/**
	 * Global interfaces
	 */
	private IMMC imMC = null;
	private MonitoringContext monitoringContext = null;
	private IMIMServerConnMC imServerConn = null;
	private IMDatabaseConnMC databaseConn = null;
	/**
	 * Cache of dispatcher name to its dispatcher context. It is filled by getDispatcherConn, and
	 * release() releases every entry through imMC and then empties it.
	 */
	private Map dispatcherConns = Collections.synchronizedMap(new HashMap());

	private boolean initialized = false; //true if store was successfully found/initialized
	/**
	 * Set by a successful notifyStartupComplete. setConfigConfiguration only marks configuration
	 * done after this is true.
	 */
	private boolean startupComplete = false;
	/**
	 * Once true, setConfigConfiguration returns 0 at once without calling the native side.
	 */
	private boolean configComplete = false;
	/**
	 * Incremented on each failed setConfigConfiguration. Errors are logged only while it is at
	 * most maxFailureLogs, which limits repeated log lines.
	 */
	private int setConfigFailures = 0;
	/**
	 * Keyed by dispatcher name and holding the HA mode. A later setHaMode for the same dispatcher
	 * replaces the earlier mode, so only the latest one is replayed.
	 */
	private Map pendingHaModes = Collections.synchronizedMap(new HashMap()); //HA modes waiting for a dispatcher connection
	/**
	 * Replaced with the local host name during getContext. It names this host in every native
	 * context request and in setConfigConfig.
	 */
	private String hostName = "BBIMClient";
    /**
     * Starts as "Undefined" and is refined by initServiceName2 and updateServiceName2. While it
     * stays "Undefined" or equals microsoftServerName, configuration is retried on every call.
     */
    private String serviceName = "Undefined";
    private String microsoftServerName = "Microsoft Server";
    /** Load the BMS native library */
	private static boolean _libLoaded = false;
	static {
		// Tries three locations in turn: the JVM library path, then bin two directories above the
		// working directory, then bin under it. Only the last failure is logged, and _libLoaded
		// decides whether getContext touches the native API at all.
		try {
			System.loadLibrary("BMSI_JNI_IM");
			_libLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			_libLoaded = false;
		}

		// This static block comes before INSTANCE in the source, so _libLoaded is already settled
		// when the constructor runs initialize().
		if (!_libLoaded) {
			try {
				String libpath = System.getProperty("user.dir") + "/../../bin";

				System.load(libpath + "/BMSI_JNI_IM.dll");
				_libLoaded = true;
			} catch (UnsatisfiedLinkError e) {
				_libLoaded = false;
			}
		}

		if (!_libLoaded) {
			try {
				String libpath = System.getProperty("user.dir") + "/bin";
				System.load(libpath + "/BMSI_JNI_IM.dll");
				_libLoaded = true;
			} catch (UnsatisfiedLinkError e) {
				SharedLogger.log(LogService.LEVEL_ERROR,"Load BMSI_JNI_IM.dll library failed " + e.getLocalizedMessage());
				_libLoaded = false;
			}
		}
	}

	/** Unique class instance */
	private final static MonitoringHandler INSTANCE = new MonitoringHandler();

	/**
	 * Creates a new MonitoringHandler object.
	 *
	 */
	private MonitoringHandler() {
		// Runs during class loading. A failure here is not fatal, because initialize() can be
		// called again later and retries while initialized is false.
		initialize();
	}

	/**
	 * Get class instance
	 *
	 * @return MonitoringHandler instance
	 */
	public static MonitoringHandler getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Obtains the monitoring context once.
	 *
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public synchronized int initialize() {
		int rc = 0;

		if (!initialized) {
			// Only a zero result sets initialized, so a failed attempt leaves the next
			// initialize() call free to try the whole sequence again.
			if ((rc = getContext()) == 0) {
				initialized = true;
			}
		}
		return rc;
	}

	/**
	 * Initializes the BMS store and gets the IM, database and IM server contexts.
	 *
	 * @return 0 on success, otherwise an error code
	 */
	private int getContext() {
		// Stays -1000 when the library is not loaded. It is also what a missing ServiceInstanceId
		// returns, since the store is never touched then.
		int rc = -1000;

		// -1 is the default for an absent property and means monitoring is not configured for this
		// service instance.
		int serviceid = RimPublicProperties.getInstance().getIntProperty("BESMonitor.ServiceInstanceId",-1);

    	if (serviceid != -1) {
			SharedLogger.log(LogService.LEVEL_INFO,"BMS: ServiceInstanceId = " + serviceid);

			if (_libLoaded) {
				try {
					// init BMS shared store
	                if ((rc = MonitoringContext.initStore(true)) != 0) {
	                	// try again with anonymous shared store
	        			if (setConfigFailures <= maxFailureLogs) {
	    					// This logging guard reads setConfigFailures but never increments it,
	    					// so here it only reflects earlier setConfigConfiguration failures.
	    					SharedLogger.log(LogService.LEVEL_ERROR,"BMS: MonitoringContext.initStore failed rc=" + rc);
	        			}
	        			// The retry passes false instead of true, and its result alone decides
	        			// whether the sequence continues.
	        			rc = MonitoringContext.initStore(false);
	                }

					if (rc == 0) {
						SharedLogger.log(LogService.LEVEL_WARN,"BMS: MonitoringContext.initStore OK rc=" + rc);

						// instance() is only reached after initStore returned 0.
						monitoringContext = MonitoringContext.instance();

						if (monitoringContext != null) {
			                // get an IMMC context
			                OutInteger outId = new OutInteger();
							imMC = monitoringContext.getIMMC(serviceid,outId);

							// The native call reports its status through the OutInteger
							// out-parameter, not through its return value. The same outId object
							// is reused for the later calls.
							rc = outId.value;

							if ((imMC != null) && (rc == 0)) {
								// Get database connection data from the public properties
								String connConfig = RimPublicProperties.getInstance().getProperty("Database.URL");
								// Get database connection info, the raw URL is used if it can't be parsed
								String config = connConfig;
		                        // If parsing below fails, both the connection name and the
		                        // configuration string stay as the raw Database.URL value.
		                        String db = connConfig;
		                        try {
		                        int index = connConfig.indexOf(":");
		                        index = connConfig.indexOf(":", index + 1);
		                        // With fewer than two colons, index is -1 and substring throws the
		                        // IndexOutOfBoundsException caught below. A null URL instead
		                        // throws NullPointerException, which reaches the outer Throwable
		                        // handler and yields -1001.
		                        String provider = connConfig.substring(0, index);
		                        String dbProvider = new StringBuilder("Provider=").append(provider).toString();
		                        String svr = RimPublicProperties.getInstance()
		                            .getProperty("Database.ServerName");
		                        String server = new StringBuilder("Server=")
		                            .append(svr)
		                            .toString();
		                        String dbname = RimPublicProperties.getInstance()
		                            .getProperty("Database.DatabaseName");
		                        String database = new StringBuilder("Database=")
		                            .append(dbname)
		                            .toString();
		                        String trusted = "Trusted_Connection=";

		                        //Based on authentication choice in MCSClientConfig
		                        int imcensity = connConfig.indexOf("integratedSecurity");
		                        // Trusted_Connection is Yes only when the raw URL contains
		                        // "integratedSecurity" with that exact case.
		                        if (imcensity != -1) {
		                            trusted += "Yes";
		                        } else {
		                            trusted += "No";
		                        }

		                        // With server "srv1", database "imdb" and provider "jdbc:abc", the
		                        // connection name becomes "srv1-imdb-jdbc:abc".
		                        StringBuilder tempStr = new StringBuilder();
		                        tempStr.append(svr).append("-").append(dbname).append("-").append(provider); //FORMAT:  server-dbname-provider
		                        db = tempStr.toString();

		                        // Continuing that example with integratedSecurity present gives
		                        // "Provider=jdbc:abc;Server=srv1;Database=imdb;Trusted_Connection=Yes".
		                        config = new StringBuilder().append(dbProvider).append(";").append(server).append(";").append(database).append(";").append(
		                            trusted).toString();
		                        } catch(IndexOutOfBoundsException ioobex) {
		                              /*
		                               * The URL is not in the expected form,
		                               * keep the raw URL as name and configuration.
		                             */
		                        }
								// The local host name is needed before any connection context is
								// requested, since each one is keyed by it.
								InetAddress ia = InetAddress.getLocalHost();
								hostName = ia.getHostName();
								databaseConn = imMC.getDatabaseConnMC(hostName,db, outId);

								rc = outId.value;

								// The database context must exist before notifyDatabaseConnect can
								// report anything, because that method does nothing while
								// databaseConn is null.
								if ((databaseConn != null) && (rc == 0)) {
                                    //set connection properties
                                    databaseConn.setConfig(config);
                                    //notify connection
                                    notifyDatabaseConnect("dummy",System.currentTimeMillis());
                                    
									// The IM server context is keyed by this host and the
									// improxy.host property. rc is taken from outId only after the
									// disconnect report that follows.
									imServerConn = imMC.getIMServerConnMC(hostName,RimPublicProperties.getInstance().getProperty("improxy.host"),outId);
                                    // Reports an initial disconnect with stop time 0, error code 0
                                    // and a null message, so notifyUserDisconnect takes its
                                    // normal-logout branch.
                                    notifyUserDisconnect("dummy", 0, 0, null);

									rc = outId.value;
								}

		                        // HA modes queued while no dispatcher context could be built are
		                        // replayed only after every context above came back with rc 0.
		                        if ((rc == 0) && !pendingHaModes.isEmpty()) {
		                             Iterator entries = pendingHaModes.entrySet().iterator();
		                             while (entries.hasNext()) {
		                                 Map.Entry entry = (Map.Entry)entries.next();
		                                 // Replay stops at the first non-zero result, and that
		                                 // result becomes getContext's return value. The map is
		                                 // cleared either way, so modes after the failure are
		                                 // dropped.
		                                 rc = setHaMode((String)entry.getKey(), ((Integer)entry.getValue()).intValue());
		                                 if (rc != 0) {
		                                     break;
		                                 }
		                             }
		                             pendingHaModes.clear();
		                         }
							}
						}
					}
				} catch (Throwable t) {
					// Any Throwable from the native layer, including a failed local host lookup,
					// turns into -1001 and leaves initialized false.
					rc = -1001;
				}
			}
			if (rc != 0) {
				SharedLogger.log(LogService.LEVEL_WARN,"BMS: get context failed rc=" + rc);
			}
		} else {
			SharedLogger.log(LogService.LEVEL_DEBUG,"BMS: invalid ServiceInstanceId = -1");
		}
		return rc;
	}

	/**
	 * Reports completed startup to BMS.
	 *
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public int notifyStartupComplete() {
		int rc = -1000;

        // Without an IM context, startup cannot be reported, and startupComplete stays false.
        if (imMC == null) {
            SharedLogger.log(LogService.LEVEL_ERROR,"BMS: startupComplete will no be performed, im = null");
            return -1000;
        }

		if (imMC != null) {
			try {
				rc = MonitoringContext.startupComplete();
			} catch (Throwable t) {
				rc = -1001;
			}
		}
		if (rc != 0) {
			SharedLogger.log(LogService.LEVEL_ERROR,"BMS: startupComplete failed rc=" + rc);
		} else {
			// This flag later lets setConfigConfiguration mark configuration as complete.
			startupComplete = true;
			SharedLogger.log(LogService.LEVEL_DEBUG,"BMS: startupComplete OK");
		}
		return rc;
	}

	/**
	 * Reports the service start event.
	 *
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public int notifyServiceStart() {
		int rc = -1000;

		// Like the other report methods, this returns -1000 and logs an error when initialization
		// never produced imMC.
		if (imMC != null) {
			try {
				rc = imMC.notifyEventsServiceStartEvent();
			} catch (Throwable t) {
				rc = -1001;
			}
		}
		if (rc != 0) {
			SharedLogger.log(LogService.LEVEL_ERROR,"BMS: notifyEventsServiceStartEvent failed rc=" + rc);
		}
		return rc;
	}

	/**
	 * Reports the service stop event.
	 *
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public int notifyServiceStop() {
		int rc = -1000;

		if (imMC != null) {
			try {
				rc = imMC.notifyEventsServiceStopEvent();
			} catch (Throwable t) {
				rc = -1001;
			}
		}
		if (rc != 0) {
			SharedLogger.log(LogService.LEVEL_ERROR,"BMS: notifyEventsServiceStopEvent failed rc=" + rc);
		}
		return rc;
	}

	/**
	 * Reports the service configuration.
	 *
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public int setConfigConfiguration(String platform, String product) {
		int rc = -1000;
        // After one complete report, later calls return 0 without calling the native side again.
        if (configComplete) {
            SharedLogger.log(LogService.LEVEL_DEBUG,"BMS: logConfigComplete = " + configComplete + " ");
            return 0;
        }

        // If the BMS client is not initialized (imMC not set), return immediately.
        if (imMC == null) {
            SharedLogger.log(LogService.LEVEL_DEBUG,"BMS: setConfig will not be performed, im = null");
            return -1000;
        }

		try {
            // The name is resolved in two stages. First the admin status text picks a vendor
            // group, and then the generic name held in microsoftServerName is refined from the
            // registered IM service.
            if (serviceName.equals("Undefined")) {
                initServiceName2();
            } else if(serviceName.equals("Microsoft Server")) {
                updateServiceName2();
            }

			rc = imMC.setConfigConfig(hostName, "BlackBerry Collaboration Service", product, serviceName);
		} catch (Throwable t) {
			rc = -1001;
		}
		if (rc != 0) {
			// Only failures are counted, and the counter is never reset on success.
			setConfigFailures++;
			if (setConfigFailures <= maxFailureLogs) {
				SharedLogger.log(LogService.LEVEL_ERROR,"BMS: setConfigConfig failed rc=" + rc);
			}
		} else {
            // Before startup is complete a successful report is not final, so the call repeats on
            // later invocations.
            if(startupComplete) {
                // A name that is still unresolved or still generic keeps configComplete false, so
                // the next call can report a more specific name.
                if(serviceName.equals("Undefined") || serviceName.equals(microsoftServerName)) {
                //Retry if the server is a Microsoft server since it could
                //have been updated after the initialization.
                    configComplete = false;
                } else {
                    configComplete = true;
                    SharedLogger.log(LogService.LEVEL_DEBUG,"BMS: startupComplete, setConfigConfig retVal = " + rc);
                }
            }
		}
		return rc;
	}

	/**
	 * Sets the HA mode of a dispatcher, or keeps it until the dispatcher connection exists.
	 *
	 * @param dispatcher dispatcher name
	 * @param mode HA mode
	 *
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public int setHaMode(String dispatcher, int mode) {
		int rc;
		// Building a dispatcher context needs imMC, so before initialization this returns null and
		// the mode is queued instead.
		IMDispatcherConnMC dispatcherConn = getDispatcherConn(dispatcher);

		if (dispatcherConn != null) {
			try {
				rc = dispatcherConn.setHAMode(dispatcher,mode);
				SharedLogger.log(LogService.LEVEL_DEBUG,"BMS: setHAMode - "+dispatcher+" mode= "+mode);
			} catch (Throwable t) {
				rc = -1001;
			}
		} else {
			// Queuing counts as success, so callers see 0 even though nothing reached the native
			// side yet.
			pendingHaModes.put(dispatcher,new Integer(mode));
			rc = 0;
		}
		if (rc != 0) {
			SharedLogger.log(LogService.LEVEL_ERROR,"BMS: setHAMode failed rc=" + rc);
		}
		return rc;
	}

	/**
	 * Reports the general statistics.
	 *
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public int setStatistics(long TotalSent, long TotalReceived,
		long NumProxthrds) {
		int rc = -1000;

		if (imMC != null) {
			try {
				rc = imMC.setStatisticsStats(TotalSent, TotalReceived, NumProxthrds);
			} catch (Throwable t) {
				rc = -1001;
			}
		}
		if (rc != 0) {
			SharedLogger.log(LogService.LEVEL_ERROR,"BMS: setStatisticsStats failed rc=" + rc);
		}
		return rc;
	}

    /**
     * Reports the IM statistics.
     *
     * @return 0 on success, otherwise an error code
     */
    @Override
    public int setRelayStats(long numConnections, long numProtocols, long totalSent,
            long currentSent, long peakConcurrentSent) {
        int rc = -1000;

        if (imMC != null) {
            try {
                // The native method takes totalSent last, after currentSent and
                // peakConcurrentSent, so its argument order differs from this method's parameters.
                rc = imMC.setIMStatsIMStats(numConnections, numProtocols, currentSent, peakConcurrentSent, totalSent);
            } catch (Throwable t) {
                rc = -1001;
            }
        }
        if (rc != 0) {
            SharedLogger.log(LogService.LEVEL_ERROR, "BMS: setIMStatsIMStats failed rc=" + rc);
        }
        return rc;
    }

	/**
	 * Not reported by this handler.
	 *
	 * @return always 0
	 */
	@Override
	public int setMdsSummary(long currentSent, long totalIncomingProtocols,
		long currentProxyThreads,
		long maxConcurrentProxyThreads,
		long maxConcurrentOutgoingProtocols,
		long totalEvents) {
		// This handler reports nothing for these statistics and always returns 0.
		return 0;
	}

	/**
	 * Not reported by this handler.
	 *
	 * @return always 0
	 */
	@Override
	public int setMdsStatsFrom(long currentSent, long currentReceived,
		long totalSent, long totalReceived,
		long totalSentBytes,
		long totalReceivedBytes) {
		return 0;
	}

	/**
	 * Not reported by this handler.
	 *
	 * @return always 0
	 */
	@Override
	public int setMdsStatsTo(long currentSent, long currentReceived,
		long totalSent, long totalReceived) {
		return 0;
	}

	/**
	 * Reports a database connect.
	 *
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public int notifyDatabaseConnect(String url, long startTime) {
		int rc = -1000;

		if (databaseConn != null) {
			try {
				// Times are milliseconds converted to whole seconds as int, so 5_999 ms becomes 5.
				// The returned rc is the one from setConnectionStats, which overwrites the event
				// call's result.
				rc = databaseConn.notifyEventsConnectEvent((int) (startTime / 1000L));
                    rc = databaseConn.setConnectionStats(true, (int) (startTime / 1000L), 0, "", 0);
			} catch (Throwable t) {
				rc = -1001;
			}
		}
		if (rc != 0) {
			SharedLogger.log(LogService.LEVEL_ERROR,"BMS: database notifyEventsConnectEvent failed rc=" + rc);
		}
		return rc;
	}

	/**
	 * Reports a database disconnect.
	 *
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public int notifyDatabaseDisconnect(String url, long stopTime, int errorCode, String errorMessage) {

		int rc = -1000;

		if (databaseConn != null) {
			try {
				rc = databaseConn.notifyEventsDisconnectEvent((int) (stopTime / 1000L));

				// The error time is sent only when errorCode is non-zero. A clean disconnect sends
				// 0 for it.
				rc = databaseConn.setConnectionStats(false, 0, errorCode, errorMessage, (errorCode != 0) ? (int) (stopTime/1000L) : 0);
			} catch (Throwable t) {
				rc = -1001;
			}
		}
		if (rc != 0) {
			SharedLogger.log(LogService.LEVEL_ERROR,"BMS: database notifyEventsDisconnectEvent failed rc=" + rc);
		}
		return rc;
	}

	/**
	 * Reports an IM server connect.
	 *
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public int notifyUserConnect(String pin, long startTime) {
		int rc = -1000;

		if (imServerConn != null) {
			try {
				rc = imServerConn.notifyEventsConnectEvent((int)(startTime/1000L));

				// The connect event and the stats update are both sent, and rc reflects the stats
				// update.
				rc = imServerConn.setStats(true,(int)(startTime/1000L), "",0);
			} catch (Throwable t) {
				rc = -1001;
			}
		}
		if (rc != 0) {
			SharedLogger.log(LogService.LEVEL_ERROR,"BMS: IMServer notifyEventsConnectEvent failed rc=" + rc);
		}
		return rc;
	}

	/**
	 * Reports an IM server disconnect.
	 *
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public int notifyUserDisconnect(String pin, long stopTime, int errorCode, String errorMessage) {

		int rc = -1000;

		if (imServerConn != null) {
			try {
				rc = imServerConn.notifyEventsDisconnectEvent((int) (stopTime / 1000L));

                // Only errorCode 0 together with a null message counts as a normal logout. For
                // example, errorCode 42 with a null message reports the text "42" and the stop
                // time in seconds, while errorCode 0 with a message reports that message and time
                // 0.
                if ((errorCode == 0) && (errorMessage == null)) {
                    // this is a valid logout
                    rc = imServerConn.setStats(false, 0, "", 0);
                } else {
                    // this is a fatal disconnection
                    rc = imServerConn.setStats(false, 0, (errorMessage != null ? errorMessage : ""+errorCode), (errorCode != 0) ? (int)(stopTime/1000L) : 0);
                }
			} catch (Throwable t) {
				rc = -1001;
			}
		}
		if (rc != 0) {
			SharedLogger.log(LogService.LEVEL_ERROR,"BMS: IMServer notifyEventsDisconnectEvent failed rc=" + rc);
		}
		return rc;
	}

	/**
	 * Gets the cached dispatcher context, creating it if needed.
	 *
	 * @param dispatcher dispatcher name
	 *
	 * @return the dispatcher context, or null
	 */
	private IMDispatcherConnMC getDispatcherConn(String dispatcher) {
		// Returns a cached context when there is one. On a miss it asks imMC, and only an outId of
		// 0 puts the result in the cache.
		IMDispatcherConnMC dispatcherConn = (IMDispatcherConnMC)dispatcherConns.get(dispatcher);
		int rc = 0;

		if (dispatcherConn == null) {
			rc = -1000;
			if (imMC != null) {
				try {
					OutInteger outId = new OutInteger();
					// The reference returned by the native call is passed back even when outId is
					// non-zero. It is just not cached, so the next call asks again.
					dispatcherConn = imMC.getDispatcherConnMC(hostName,dispatcher,outId);
					rc = outId.value;
					if (rc == 0) {
						dispatcherConns.put(dispatcher,dispatcherConn);
					}
				} catch (Throwable t) {
					rc = -1001;
				}
			}
		}
		// Failures are logged only when imMC exists, so calls made before initialization stay
		// quiet and are handled by queuing in setHaMode.
		if ((rc != 0) && (imMC != null)) {
			SharedLogger.log(LogService.LEVEL_ERROR,"BMS: getDispatcherConnMC failed rc=" + rc);
		}
		return dispatcherConn;
	}

	/**
	 * Reports a dispatcher connect.
	 *
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public int notifyDispatcherConnect(String dispatcher, long startTime) {
		int  rc = -1000;
		IMDispatcherConnMC dispatcherConn = getDispatcherConn(dispatcher);

		if (dispatcherConn != null) {
			try {
				// Each later step runs only if the previous one returned 0, and the first non-zero
				// rc is what gets returned.
				rc = dispatcherConn.notifyEventsConnectEvent((int)(startTime/1000L));

				if (rc == 0) {
					rc = dispatcherConn.setConnectionStats(true,(int)(startTime/1000L), 0, "",0);
				}

				// A successful connect resets the dispatcher's HA mode to 0.
				if (rc == 0) {
					rc = dispatcherConn.setHAMode(dispatcher, 0);
				}
			} catch (Throwable t) {
				rc = -1001;
			}
		}
		if (rc != 0) {
			SharedLogger.log(LogService.LEVEL_ERROR,"BMS: dispatcher notifyEventsConnectEvent failed rc=" + rc);
		}
		return rc;
	}

	/**
	 * Reports a dispatcher disconnect.
	 *
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public int notifyDispatcherDisconnect(String dispatcher, long stopTime, int errorCode, String errorMessage) {

		int  rc = -1000;
		IMDispatcherConnMC dispatcherConn = getDispatcherConn(dispatcher);

		if (dispatcherConn != null) {
			try {
				// Same chain as connect: disconnect event, then stats with the error time only for
				// a non-zero errorCode, then HA mode reset to 0.
				rc = dispatcherConn.notifyEventsDisconnectEvent((int)(stopTime/1000L));

				if (rc  == 0) {
					rc = dispatcherConn.setConnectionStats (false, 0, errorCode, errorMessage, (errorCode != 0) ? (int)(stopTime/1000L) : 0);
				}

				if (rc  == 0) {
					rc = dispatcherConn.setHAMode(dispatcher, 0);
				}
			} catch (Throwable t) {
				rc = -1001;
			}
		}
		if (rc != 0) {
			SharedLogger.log(LogService.LEVEL_ERROR,"BMS: dispatcher notifyEventsDisconnectEvent failed rc=" + rc);
		}
		return rc;
	}

	/**
	 * Releases all monitoring contexts and the store.
	 *
	 */
	@Override
	public synchronized void release() {
		try {
			// Child contexts are released through imMC before imMC itself is released, and the
			// store is uninitialised last.
			if (imMC != null && databaseConn != null) {
				imMC.releaseDatabaseConnMC(databaseConn);
				databaseConn = null;
			}

			if (imMC != null && imServerConn != null) {
				imMC.releaseIMServerConnMC(imServerConn);
				imServerConn = null;
			}

			// Every cached dispatcher context is released and the cache emptied, so a later
			// getDispatcherConn builds new ones.
			if ((imMC != null) && !dispatcherConns.isEmpty()) {
				Iterator conns =dispatcherConns.values().iterator();
				while (conns.hasNext()) {
					imMC.releaseDispatcherConnMC((IMDispatcherConnMC)conns.next());
				}
				dispatcherConns.clear();
			}

			// initialized is not reset here, so a later initialize() returns 0 without obtaining
			// new contexts.
			if ((monitoringContext != null) && (imMC != null)) {
				monitoringContext.releaseIMMC(imMC);
				imMC = null;
			}
			// Any Throwable thrown during release is ignored, and the steps after it are skipped.
			MonitoringContext.unInitStore();
		} catch (Throwable t) {}
	}

    /**
     * Per-user data is not forwarded by this handler, so this does nothing.
     */
    @Override
    public void deleteUser(String pin) {
    }

    /**
     * Per-user statistics are not forwarded either. This always returns 0.
     */
    @Override
    public int setUserStats(String pin, boolean connected, String lastHostName, long firstConnectTime, double bytesReceived, long messagesReceived, double bytesSent, long messagesSent) {
        return 0;
    }

    /**
     * Determines the service name from the admin status text.
     *
     */
    private void initServiceName2()
    {
        try {
            AdminService adminService = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService(
                    "Admin");
            if (adminService != null) {
                String status = adminService.getStatusText();
                if ((status != null) && (status.length() > 0)) {
                    // Matching is case-sensitive and the first match in this order wins. If
                    // nothing matches, serviceName stays "Undefined" and the next
                    // setConfigConfiguration call tries again.
                    if (status.contains("sametime")) {
                        serviceName = "IBM Lotus Sametime";
                    }else if (status.contains("groupwise")) {
                        serviceName = "Novell GroupWise Messenger";
                    } else if ((status.contains("ucma")) || (status.contains("cwa")) || (status.contains("ms"))) {
                        serviceName = "Microsoft Server";
                    }

                    // Logged whenever the status text is non-empty, whether or not a name was
                    // matched.
                    SharedLogger.log(LogService.LEVEL_DEBUG, "BMS: initServiceName() - serviceName = " + serviceName);
                }
            } else {
                SharedLogger.log(LogService.LEVEL_DEBUG, "BMS: initServiceName() - adminService = null");
            }
        } catch(Exception ex) {
            SharedLogger.log(LogService.LEVEL_WARN, "BMS: initServiceName() - acquireService() failed ");
        }
    }
    /**
     * Updating the serviceName to report specific Microsoft Lync server version
     */
    private void updateServiceName2() {
        try {
            // Looks up the IM service registered under type "ms". If none is registered, the
            // generic name is kept and configuration is retried later.
            ImService imservice = ServiceRegistry.getService(ServiceRegistry.getServiceType("ms"));

            if (imservice == null) {
                SharedLogger.log(LogService.LEVEL_DEBUG, "BMS: updateServiceName() , IM service = null");
                return;
            } else {
                // Each known connection type maps to a specific server name. Any other type leaves
                // serviceName unchanged, and any Throwable, such as a null connection type in the
                // switch, is ignored by the handler below.
                switch (imservice.getConnectionType()) {
                case CWA_2005:
                    serviceName = "Microsoft Office Live Communications Server 2005 (Office Communicator)";
                    break;
                case CWA_2007:
                    serviceName = "Microsoft Office Communications Server 2007";
                    break;
                case OCS_2007_R2:
                    serviceName = "Microsoft Office Communication Server 2007 R2";
                    break;
                case CS_2010:
                    serviceName = "Microsoft Lync Server 2010";
                    break;
                }
            }
            SharedLogger.log(LogService.LEVEL_DEBUG, "BMS: updateServiceName() ,  serviceName =" + serviceName);

        } catch(Throwable t) {
        }
    }
}
