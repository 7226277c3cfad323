/*
 * Public static final int codes and string keys, with no state or methods. Numeric groups count up
 * from 0, and -1 marks an unset value; each string key's text is identical to its constant name.
 */
package net.rim.shared.service.status;

public class ServiceStates {

	// num
	public static final int UNSET_CODE = -1;
	/**
	 * The three unset constants all equal -1, so only the constant a caller compares against tells
	 * them apart.
	 */
	public static final int UNSET_INDEX = -1;
	public static final int UNSET_HANDLE = -1;

	public static final int LEVEL_LOW = 0;
	public static final int LEVEL_MEDIUM = 1;
	
	/**
	 * The kind values reuse the same 0 and 1 as the level values, so a bare int doesn't show which
	 * group it belongs to.
	 */
	public static final int KIND_PRIMARY = 0;
	public static final int KIND_SECONDARY = 1;
	
	/**
	 * The phases run 0, 1, 2.
	 */
	public static final int PHASE_INIT = 0;
	public static final int PHASE_RUNNING = 1;
	public static final int PHASE_STOPPED = 2;
	

	// strings
	public static final String SRP_RECEIVER_THREAD_RUNNING = "SRP_RECEIVER_THREAD_RUNNING";
	
	
	
	/**
	 * Changing a key's quoted text changes the key itself, while renaming only the constant leaves
	 * it unchanged.
	 */
	public static final String GME_LAYER_INIT_COMPLETE = "GME_LAYER_INIT_COMPLETE";
	public static final String GME_INCOMING_MSG_FROM_HIGHER_LAYER_RUNNING = "GME_INCOMING_MSG_FROM_HIGHER_LAYER_RUNNING";
	public static final String GME_INCOMING_MSG_FROM_LOWER_LAYER_RUNNING = "GME_INCOMING_MSG_FROM_LOWER_LAYER_RUNNING";
	public static final String ADMIN_THREAD_RUNNING = "ADMIN_THREAD_RUNNING";
	public static final String DB_WORKING_STR = "DB_WORKING_STR";
	public static final String LOGGING_WORKING = "LOGGING_WORKING";

	
	
	public static final String IPPP_LAYER_INIT_COMPLETE = "IPPP_LAYER_INIT_COMPLETE";
	public static final String IPPP_LISTEN_FOR_CLIENT_PKTS_RUNNING = "IPPP_LISTEN_FOR_CLIENT_PKTS_RUNNING";
	public static final String IPPP_LISTEN_FOR_DGRAM_PKTS_RUNNING = "IPPP_LISTEN_FOR_DGRAM_PKTS_RUNNING";

	
	// MDS service
	public static final String HTTP_TOMCAT_RUNNING = "HTTP_TOMCAT_RUNNING";
	public static final String MDSIS_POOL_AVAILABLE = "MDSIS_POOL_AVAILABLE";
	
	public static final String BBIM_LAYER_INIT_COMPLETE = "BBIM_LAYER_INIT_COMPLETE";
	public static final String BBIM_PKT_PROCESSOR_RUNNING = "BBIM_PKT_PROCESSOR_RUNNING";
	public static final String BBIM_CON_TO_IM_SERVER_SUCCESFUL = "BBIM_CON_TO_IM_SERVER_SUCCESFUL";
	public static final String BBIM_SESSIONS_SIZE_STR = "BBIM_SESSIONS_SIZE_STR";
	
	
	
}
