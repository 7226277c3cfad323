/*
 * Defines the contract a monitoring handler offers: initialisation and release, startup and
 * service start or stop notices, connect and disconnect events for the database, dispatchers and
 * users, and setters for service, relay, MDS and per-user statistics. The int-returning methods
 * report a status, with SUCCESS as zero and the two negative constants as the handler's own
 * failure codes.
 */
package net.rim.shared.service.monitor.bms.impl;

import net.rim.application.ipproxyservice.RimPublicProperties;

public interface Handler {
	public static final int SUCCESS = 0;
	/* success */
	public static final int ERR_NOT_INITIALIZED = -1000; /* Client not initialized */
	public static final int ERR_EXCEPTION = -1001; /* Exception while calling the client */
	
	public boolean isInitialized();
	
	public int initialize();
	public void release();
	public void deleteUser( String identifier );
	
	public int notifyStartupComplete();	
	
	public int setConfigConfiguration(String httpProxy, String tcpProxy);
	
	public int setStatistics( long mdsDuration, long mdsCount, long mdsMaxQueueSize );
	
	public int setHaMode( String identifier, int mode );
	
	public int notifyServiceStart();
	public int notifyServiceStop();
	
	public int notifyDatabaseConnect( String identifier, long time );
	public int notifyDatabaseDisconnect( String identifier, long time, int ec, String errText );
	
	public int notifyDispatcherConnect( String identifier, long time );
	public int notifyDispatcherDisconnect( String identifier, long time, int ec, String errText );
	
	public int notifyUserConnect( String identifier, long time );
	public int notifyUserDisconnect( String identifier, long time, int ec, String errText );
	
	public int setRelayStats( long count, long gathered, long duration, long queueSize, long answeredEarly );	
	
	public int setMdsStatsFrom( long countServer, long countDevice, long durationServer, long durationDevice, long maxQueueSizeServer, long maxQueueSizeDevice );
	public int setMdsStatsTo( long filesTransferred, long filesDenied, long filesMissing, long totalTime );
	public int setMdsSummary( long packetsToMds, long packetsFromMds, long queueSizeToMds, long queueSizeFromMds, long packetMomentsToMds, long packetMomentsFromMds );
	
	public int setUserStats( String identifier, boolean online, String appStore, long panelCount,  double avgQueue, long maxQueue, double avgAlloc, long maxAlloc );

	/**
	 * Interface fields are implicitly public, static and final, so BESMonitor.MaxFailureLogging is
	 * read once, when Handler is initialised, and defaults to 3. MdscsMonitor logs some failures
	 * only while its failureCount is at most this value.
	 */
	static int maxFailureLogs = RimPublicProperties.getInstance().getIntProperty("BESMonitor.MaxFailureLogging", 3);

}
