package net.rim.shared.service.monitor.bms.impl;

/**
 * Handler interface. 
 */
public interface Handler {
	
	/** OK return code */
	public static final int RC_OK = 0;
	
	/**  return code, returned when any other issues generated */
	public static final int RC_FAILED = -1000;

	/**  return code, returned on exception */
	public static final int RC_EXCEPTION = -1001;


	/**
	 * @return true if the handler successfully initialized at least once
	 */
	public boolean isInitialized();


	/**
	 * Initialize the monitoring context to enable subsequent calls.
	 * 
	 * @return int  0 if successful.
	 */
	public int initialize();
	
	
	/**
	 * Release the monitoring context and conections.
	 */
	public void release();
	

	/**
	 * Notify the MC store that the startup is complete.
	 */
	public int notifyStartupComplete();
	

	/**
	 * Set some service configuration in the MDSCSMC depending on the MDSCS settings.
	 * 
	 * @param databaseConn A string describing the database type and name.
	 * @param dispatcherHa The configuration passed to the MDSCSMC.
	 * 
	 * @return int  0 if successful.
	 */
	public int setServiceConfig(String databaseConn, String dispatcherHa);


	/**
	 * Set the statistics in bms.
	 * 
	 * @param nDeviceEnterpriseConnections A count of device connectiond.
	 * @param nServiceConnectedUsers A count of connected service users.
	 * @param nInstanceConnectedUsers A count of connected instance users.
	 * 
	 * @return int  0 if successful.
	 */
	public int setStatistics(long nDeviceEnterpriseConnections, long nServiceConnectedUsers, long nInstanceConnectedUsers);
	
	
	/**
	 * Set the H/A mode in the stats.
	 * 
	 * @param dispatcherUid The unique id of the dispatcher.
	 * @param dispatcherHaMode The H/A status of the dispatcher.
	 * 
	 * @return int  0 if successful.
	 */
	public int setHaMode(String dispatcherUid, int dispatcherHaMode);


	/**
	 * Notify bms that the service is starting up.
	 * 
	 * @return int  0 if successful.
	 */
	public int notifyServiceStart();


	/**
	 * Notify bms that the service is shutting down.
	 * 
	 * @return int  0 if successful.
	 */
	public int notifyServiceStop();


	/**
	 * Notify bms that the database has successfully connected.
	 * 
	 * @param connectionId UID of connection.
	 * @param time time of the event in milliseconds.
	 * 
	 * @return int  0 if successful.
	 */
	public int notifyDatabaseConnect(String connectionId, long time);


	/**
	 * Notify that the database has disconnected.
	 * 
	 * @param connectionId UID of connection.
	 * @param time time of the event in milliseconds.
	 * @param errorCode if this was part of an error then report the code.
	 * @param errorText if this was part of an error then report the text.
	 * 
	 * @return int  0 if successful.
	 */
	public int notifyDatabaseDisconnect(String connectionId, long time, int errorCode, String errorText);

	
	/**
	 * Notify bms that the dispatcher has successfully connected.
	 * 
	 * @param connectionId UID of connection.
	 * @param time time of the event in milliseconds.
	 * 
	 * @return int  0 if successful.
	 */
	public int notifyDispatcherConnect(String connectionId, long time);


	/**
	 * Notify that the dispatcher has disconnected.
	 * 
	 * @param connectionId UID of connection.
	 * @param time time of the event in milliseconds.
	 * @param errorCode if this was part of an error then report the code.
	 * @param errorText if this was part of an error then report the text.
	 * 
	 * @return int  0 if successful.
	 */
	public int notifyDispatcherDisconnect(String connectionId, long time, int errorCode, String errorText);


	/**
	 * Set statistics for how much data was processed.
	 * 
	 * @param bytesToDevice cumulative bytes sent to devices.
	 * @param bytesFromDevice cumulative bytes sent from devices.
	 * @param bytesToDispatcher cumulative bytes sent to dispatcher.
	 * @param bytesFromDispatcher	cumulative bytes sent from dispatcher.
	 * @param transactionsGenerated	number of transactions generated for this dispatcher. for this reporting interval.
	 * 
	 * @return int  0 if successful.
	 */
	public int setMdsStatsTotals(long bytesToDevice, long bytesFromDevice, long bytesToDispatcher, long bytesFromDispatcher, long transactionsGenerated);


	/**
	 * Notify bms that a user has connected to the common classes.
	 * 
	 * @param pin UID of device.
	 * 
	 * @return int  0 if successful.
	 */
	public int notifyUserConnect(String pin, long time);


	/**
	 * Notify bms that a user has disconnected from the common classes.
	 * 
	 * @param pin UID of device.
	 * 
	 * @return int  0 if successful.
	 */
	public int notifyUserDisconnect(String pin, long time, int errorCode, String errorText);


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
	public int setMdsStatsFrom(long cumulativeConnectDuration, long cumulativeReceivedEncryptedBytes, long cumulativeSentEncryptedBytes, long lastDeviceSessionDuration, long cumulativeDisconnects, long cumulativeErrorDisconnects);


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
	public int setMdsStatsTo(long uncompressedCumulativeReceivedData, long uncompressedCumulativeSentData, long compressedCumulativeReceivedData, long compressedCumulativeSentData);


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
	public int setMdsSummary(long lastDeviceUncompressedReceivedData, long lastDeviceUncompressedSentData, long lastDeviceCompressedReceivedData, long lastDeviceCompressedSentData, long lastDeviceCumulativeReceivedEncryptedBytes, long lastDeviceCumulativeSentEncryptedBytes);


	/**
	 * Set user stats
	 * 
	 * @param pin A string naming the user.
	 * @param isConnected whether the user is connected.
	 * @param IMEI	A string describing the handset used by the user.
	 * @param NetType type of network used by the user.
	 * @param AverageReceivedEncryptedBytes
	 * @param AverageSendEncryptedBytes
	 * @param tAverageReceivedData
	 * @param tAverageSendData
	 * 
	 * @return int  0 if successful.
	 */
	public int setUserStats(String pin, boolean isConnected, String IMEI, long NetType, double AverageReceivedEncryptedBytes, long AverageSendEncryptedBytes, double tAverageReceivedData, long tAverageSendData);


	/**
	 * Remove a user.
	 * 
	 * @param pin A string naming the user.
	 */
	public void removeUser(String pin);


}
