package net.rim.shared.service.status;

import java.util.Set;

import net.rim.application.ipproxyservice.MDSType;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.protocol.srp.SRPSession;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.Util;
import net.rim.utility.jobpool.JobPool;

/**
 * Health Monitor which computes health, mask and load and sends them to the
 * dispatchers of the active sessions.
 */
public class HealthMonitor implements Transport {

	// Codes
	public static final int CODE_130 = 130;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;

	// Masks
	public static long MDSCS_MASK = 7L << 32;
	/**
	 * Every health bit and mask lives in the upper 32 bits, so the low 4 bytes of the sent long
	 * are always zero. MDSCS_MASK (7L << 32) covers HS_BROWSING, HS_PUSH and HS_MDSIS. Each FULL
	 * variant adds the matching _R bit, e.g. MDSCS_FULL_MASK = 15L << 32 adds HS_MDS_R.
	 */
	public static long MDSCS_FULL_MASK = 15L << 32;
	public static long BBIM_MASK = 1L << 36;
	public static long BBIM_FULL_MASK = 3L << 36;
	public static long BBSIP_MASK = 1L << 38;
	public static long BBSIP_FULL_MASK = 3L << 38;
	// Health States
	public static final long HS_NONE = 0L; // 0000 0000
	/**
	 * Each state is one bit from 32 to 39; the binary comments show only bits 32 and up.
	 */
	public static final long HS_BROWSING = 1L << 32; // 0000 0001
	public static final long HS_PUSH = 1L << 33; // 0000 0010
	public static final long HS_MDSIS = 1L << 34; // 0000 0100
	public static final long HS_MDS_R = 1L << 35; // 0000 1000
	public static final long HS_IM = 1L << 36; // 0001 0000
	public static final long HS_IM_R = 1L << 37; // 0010 0000
	public static final long HS_BBSIP = 1L << 38; // 0100 0000
	public static final long HS_BBSIP_R = 1L << 39; // 1000 0000

	/** Health data values */
	long health = HS_NONE;
	/**
	 * Last computed snapshot. refreshHealth writes it and deliver reads it, both inside
	 * synchronized methods of this class.
	 */
	long mask = 0;
	int load = 0;

	/** Param names */
	private java.util.List currentParamNames = new java.util.ArrayList();
	private java.util.List defaultParamNames = new java.util.ArrayList();
	private java.util.List mdscsParamNames = new java.util.ArrayList();
	private java.util.List bbimParamNames = new java.util.ArrayList();
	private java.util.List bbsipParamNames = new java.util.ArrayList();

	/** Health params map */
	private java.util.Hashtable params = new java.util.Hashtable();

	/** 
	 * Unique instance
	 */
	private static final HealthMonitor INSTANCE = new HealthMonitor();

	static {
		// Order matters: populateParams only creates records for names already in the lists.
		INSTANCE.registerParamNames();
		INSTANCE.populateParams();
	}

	/**
	 * Health Monitor constructor.
	 */
	private HealthMonitor() {
	}

	/**
	 * Register health param names.
	 */
	private void registerParamNames() {

		// Common to MDS-CS, BBIM
		currentParamNames.add("SRP_RECEIVER_THREAD_RUNNING");
		// A name takes effect only if it is in currentParamNames or defaultParamNames, so that a
		// record exists, and also in a module list, so that a compute method reads it.
		mdscsParamNames.add("SRP_RECEIVER_THREAD_RUNNING");
		bbimParamNames.add("SRP_RECEIVER_THREAD_RUNNING");
		//
		currentParamNames.add("GME_LAYER_INIT_COMPLETE");
		currentParamNames.add("GME_INCOMING_MSG_FROM_HIGHER_LAYER_RUNNING");
		currentParamNames.add("GME_INCOMING_MSG_FROM_LOWER_LAYER_RUNNING");
		//
		mdscsParamNames.add("GME_LAYER_INIT_COMPLETE");
		mdscsParamNames.add("GME_INCOMING_MSG_FROM_HIGHER_LAYER_RUNNING");
		mdscsParamNames.add("GME_INCOMING_MSG_FROM_LOWER_LAYER_RUNNING");
		//
		bbimParamNames.add("GME_LAYER_INIT_COMPLETE");
		bbimParamNames.add("GME_INCOMING_MSG_FROM_HIGHER_LAYER_RUNNING");
		bbimParamNames.add("GME_INCOMING_MSG_FROM_LOWER_LAYER_RUNNING");
		//
		currentParamNames.add("ADMIN_THREAD_RUNNING");
		mdscsParamNames.add("ADMIN_THREAD_RUNNING");
		bbimParamNames.add("ADMIN_THREAD_RUNNING");
		//
		currentParamNames.add("LOGGING_WORKING");
		mdscsParamNames.add("LOGGING_WORKING");
		bbimParamNames.add("LOGGING_WORKING");
		//
		currentParamNames.add("DB_WORKING_STR");
		mdscsParamNames.add("DB_WORKING_STR");
		bbimParamNames.add("DB_WORKING_STR");

		// MDSCS
		currentParamNames.add("IPPP_LAYER_INIT_COMPLETE");
		currentParamNames.add("IPPP_LISTEN_FOR_CLIENT_PKTS_RUNNING");
		currentParamNames.add("IPPP_LISTEN_FOR_DGRAM_PKTS_RUNNING");
		//
		mdscsParamNames.add("IPPP_LAYER_INIT_COMPLETE");
		mdscsParamNames.add("IPPP_LISTEN_FOR_CLIENT_PKTS_RUNNING");
		mdscsParamNames.add("IPPP_LISTEN_FOR_DGRAM_PKTS_RUNNING");

		currentParamNames.add("HTTP_TOMCAT_RUNNING");
		// health query support
		currentParamNames.add("MDSIS_POOL_AVAILABLE");

		mdscsParamNames.add("HTTP_TOMCAT_RUNNING");
		//health query support
		mdscsParamNames.add("MDSIS_POOL_AVAILABLE");

		// BBIM
		currentParamNames.add("BBIM_LAYER_INIT_COMPLETE");
		currentParamNames.add("BBIM_PKT_PROCESSOR_RUNNING");
		currentParamNames.add("BBIM_CON_TO_IM_SERVER_SUCCESFUL");
		//
		bbimParamNames.add("BBIM_LAYER_INIT_COMPLETE");
		bbimParamNames.add("BBIM_PKT_PROCESSOR_RUNNING");
		bbimParamNames.add("BBIM_CON_TO_IM_SERVER_SUCCESFUL");
		// Registered only as a default name. computeBbimLoad fetches it without a null check and
		// overwrites its mark with the active session count on every refresh. Its threshold
		// (connect type 2) is read as the session maximum.
		defaultParamNames.add("BBIM_SESSIONS_SIZE_STR");
		bbimParamNames.add("BBIM_SESSIONS_SIZE_STR");

		// BBSIP
		// We have no params yet for bbsip
	}

	/**
	 * Return current param names.
	 */
	private java.util.List getCurrentParamNames() {
		return currentParamNames;
	}

	/**
	 * Return default param names.
	 */
	private java.util.List getDefaultParamNames() {
		return defaultParamNames;
	}

	/**
	 * Adds a mapping for the specified key and value to this table.
	 */
	private void putParam(String id, ConnectionRecord record) {
		// A null id or record is ignored; putting the same id twice keeps the later record.
		if (id != null && record != null) {
			params.put(id, record);
		}
	}

	/**
	 * Return unique class instance.
	 */
	public static HealthMonitor getInstance() {
		return INSTANCE;
	}

	/**
	 * Updates the current, default or threshold value of a health param.
	 * 
	 * @param id
	 *            The health param name
	 * @param type
	 *            0 for current, 1 for default, 2 for threshold
	 * @param value
	 *            The new value
	 * @return whether the param is known
	 */
	@Override
	public synchronized boolean connect(String id, int type, int value) {

		String paramName = "unknown";
		boolean paramUpdated = false;

		// Records exist only for names registered at class init and connect never adds entries, so
		// an unknown id returns false and changes nothing.
		ConnectionRecord record = (ConnectionRecord) params.get(id);
		if (record != null) {
			switch (type) {
			case 0:
				paramName = "current";
				record.setMark(value);
				break;
			case 1:
				paramName = "default";
				record.setStartTime(value);
				break;
			case 2:
				paramName = "threshold";
				record.setEndTime(value);
				break;
			default:
				break;
			}
			paramUpdated = true;
			if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
				StringBuilder message = new StringBuilder();
				message.append("Updated Health param: ");
				message.append(paramName);
				message.append("[");
				message.append(id);
				message.append("]");
				message.append("=[");
				message.append(value);
				message.append("]");
				SharedLogger.log(LogService.LEVEL_ALL, message.toString());
			}
		}
		return paramUpdated;

	}

	/**
	 * Populate params map. Every param starts with -1 values.
	 */
	private void populateParams() {

		java.util.Iterator itr = getCurrentParamNames().iterator();
		while (itr.hasNext()) {
			String id = (String) itr.next();
			// Marks start at -1, and the health checks clear bits only on 0, so a param never
			// reported counts as healthy. The default loop runs second and would replace a record
			// for a name present in both lists.
			putParam(id, new ConnectionRecord(id, 0, -1L, -1L, -1L));
		}
		itr = getDefaultParamNames().iterator();
		while (itr.hasNext()) {
			String id = (String) itr.next();
			putParam(id, new ConnectionRecord(id, 1, -1L, -1L, -1L));
		}
	}

	/**
	 * Returns a bitmap which represents health of MDSCS module.
	 */
	private long computeMdscsHealth() {

		// Start with all three MDS-CS bits set and only clear bits, so Hashtable iteration order
		// does not change the result.
		long checkMask = HS_BROWSING | HS_PUSH | HS_MDSIS;

		java.util.Iterator itr = params.entrySet().iterator();
		while (itr.hasNext()) {
			java.util.Map.Entry pair = (java.util.Map.Entry) itr.next();
			String id = (String) pair.getKey();
			if (mdscsParamNames.contains(id)) {
				ConnectionRecord record = (ConnectionRecord) pair.getValue();
				long mark = record.getMark();
				// Records whose getRetries() is not 0 are skipped entirely, including the log
				// below.
				if (record.getRetries() == 0) {

					// SRP, GME and IPPP params clear every bit at once (the int literal 0 widens
					// to long 0). HTTP_TOMCAT_RUNNING clears only HS_PUSH. DB_WORKING_STR clears
					// HS_PUSH only when WebServer.PushServerEnabled is true. MDSIS_POOL_AVAILABLE
					// clears only HS_MDSIS. ADMIN_THREAD_RUNNING and LOGGING_WORKING are in the
					// list but never change the mask.
					if (id.equals("SRP_RECEIVER_THREAD_RUNNING")) {
						/** by default , we assume module is healthy */
						if (mark == 0) {
							// module is not healthy.
							checkMask = checkMask & 0x00000000;
						}
					} else if (id.equals("GME_LAYER_INIT_COMPLETE")) {
						/** by default , we assume module is healthy */
						if (mark == 0) {
							// module is not healthy.
							checkMask = checkMask & 0x00000000;
						}
					} else if (id
							.equals("GME_INCOMING_MSG_FROM_HIGHER_LAYER_RUNNING")) {
						/** by default , we assume module is healthy */
						if (mark == 0) {
							// module is not healthy.
							checkMask = checkMask & 0x00000000;
						}
					} else if (id
							.equals("GME_INCOMING_MSG_FROM_LOWER_LAYER_RUNNING")) {
						/** by default , we assume module is healthy */
						if (mark == 0) {
							// module is not healthy.
							checkMask = checkMask & 0x00000000;
						}
					} else if (id.equals("IPPP_LAYER_INIT_COMPLETE")) {
						/** by default , we assume module is healthy */
						if (mark == 0) {
							// module is not healthy.
							checkMask = checkMask & 0x00000000;
						}
					} else if (id
							.equals("IPPP_LISTEN_FOR_CLIENT_PKTS_RUNNING")) {
						/** by default , we assume module is healthy */
						if (mark == 0) {
							// module is not healthy
							checkMask = checkMask & 0x00000000;
						}
					} else if (id
							.equals("IPPP_LISTEN_FOR_DGRAM_PKTS_RUNNING")) {
						/** by default , we assume module is healthy */
						if (mark == 0) {
							// module is not healthy
							checkMask = checkMask & 0x00000000;
						}
					} else if (id.equals("HTTP_TOMCAT_RUNNING")) {
						/** by default , we assume module is healthy*/
						if (mark == 0) {
							// push is not healthy
							checkMask = checkMask & ~HS_PUSH;
						}
					} else if (id.equals("DB_WORKING_STR")) {
						/** by default , we assume module is healthy */
						if (mark == 0) {
							// push is not healthy when the push server is enabled
							if (RimPublicProperties.getInstance().getBooleanProperty(
									"WebServer.PushServerEnabled", false))
								checkMask = checkMask & ~HS_PUSH;
						}
					} else if (id.equals("MDSIS_POOL_AVAILABLE")) {
						/** by default , we assume module is healthy */
						if (mark == 0) {
							// mdsis is not healthy
							checkMask = checkMask & ~HS_MDSIS;
						}
					}

					// A -1 mark is logged here but leaves the mask unchanged.
					if (mark == -1 || mark == 0) {
						if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
							StringBuilder message = new StringBuilder();
							message
									.append("Following health metrics value is either -1 or 0 : Health param ");
							message.append("[");
							message.append(id);
							message.append("]");
							message.append("=[");
							message.append(mark);
							message.append("]");
							SharedLogger.log(LogService.LEVEL_ALL, message.toString());
						}
					}

				}// end if retries == 0
			} // end if it is mdscsparamname
		}

		long healthMask = checkMask;
		if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
			StringBuilder message = new StringBuilder();
			message.append("Computed MDS-CS health score... returning : ");
			message.append("[");
			message.append(healthStateName(healthMask));
			message.append("]");
			SharedLogger.log(LogService.LEVEL_ALL, message.toString());
		}
		return healthMask;
	}

	/**
	 * Returns a bitmap which represents health of BBIM module.
	 */
	private long computeBbimHealth() {

		// BBIM has a single bit, and any listed param at 0 clears it. ADMIN_THREAD_RUNNING,
		// LOGGING_WORKING, DB_WORKING_STR and BBIM_SESSIONS_SIZE_STR are in the list but never
		// affect health.
		long checkMask = HS_IM;

		java.util.Iterator itr = params.entrySet().iterator();
		while (itr.hasNext()) {
			java.util.Map.Entry pair = (java.util.Map.Entry) itr.next();
			String id = (String) pair.getKey();
			if (bbimParamNames.contains(id)) {
				ConnectionRecord record = (ConnectionRecord) pair.getValue();
				long mark = record.getMark();
				if (record.getRetries() == 0) {

					if (id.equals("SRP_RECEIVER_THREAD_RUNNING")) {
						if (mark == 0) {
							checkMask = checkMask & ~HS_IM;
						}
					} else if (id.equals("GME_LAYER_INIT_COMPLETE")) {
						if (mark == 0) {
							checkMask = checkMask & ~HS_IM;
						}
					} else if (id
							.equals("GME_INCOMING_MSG_FROM_HIGHER_LAYER_RUNNING")) {
						if (mark == 0) {
							checkMask = checkMask & ~HS_IM;
						}
					} else if (id
							.equals("GME_INCOMING_MSG_FROM_LOWER_LAYER_RUNNING")) {
						if (mark == 0) {
							checkMask = checkMask & ~HS_IM;
						}
					} else if (id.equals("BBIM_LAYER_INIT_COMPLETE")) {
						if (mark == 0) {
							checkMask = checkMask & ~HS_IM;
						}
					} else if (id.equals("BBIM_PKT_PROCESSOR_RUNNING")) {
						if (mark == 0) {
							checkMask = checkMask & ~HS_IM;
						}
					} else if (id.equals("BBIM_CON_TO_IM_SERVER_SUCCESFUL")) {
						if (mark == 0) {
							checkMask = checkMask & ~HS_IM;
						}
					}

					if (mark == -1 || mark == 0) {
						if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
							StringBuilder message = new StringBuilder();
							message
									.append("Following health metrics value is either -1 or 0 : Health param ");
							message.append("[");
							message.append(id);
							message.append("]");
							message.append("=[");
							message.append(mark);
							message.append("]");
							SharedLogger.log(LogService.LEVEL_ALL, message.toString());
						}
					}

				}// end if retries == 0
			} // end if it is bbimparamname
		}

		long healthMask = checkMask;
		if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
			StringBuilder message = new StringBuilder();
			message.append("Computed BBIM health score... returning : ");
			message.append("[");
			message.append(healthStateName(healthMask));
			message.append("]");
			SharedLogger.log(LogService.LEVEL_ALL, message.toString());
		}
		return healthMask;
	}

	/**
	 * Returns a bitmap which represents health of BBSIP module. We currently do
	 * not monitor any params for bbsip.
	 */
	private long computeBbsipHealth() {

		// bbsipParamNames is empty, so the loop never matches and the result is always HS_BBSIP.
		long checkMask = HS_BBSIP;

		java.util.Iterator itr = params.entrySet().iterator();
		while (itr.hasNext()) {
			java.util.Map.Entry pair = (java.util.Map.Entry) itr.next();
			String id = (String) pair.getKey();
			if (bbsipParamNames.contains(id)) {
				ConnectionRecord record = (ConnectionRecord) pair.getValue();
				long mark = record.getMark();
				if (record.getRetries() == 0) {

					/**
					 * by default , we assume module is healthy. There
					 * are no metrics pertaining to bbsip pages.
					 */

					if (mark == -1 || mark == 0) {
						if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
							StringBuilder message = new StringBuilder();
							message
									.append("Following health metrics value is either -1 or 0 : Health param ");
							message.append("[");
							message.append(id);
							message.append("]");
							message.append("=[");
							message.append(mark);
							message.append("]");
							SharedLogger.log(LogService.LEVEL_ALL, message.toString());
						}
					}

				}// end if retries == 0
			} // end if it is bbsip paramname
		}

		long healthMask = checkMask;
		if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
			StringBuilder message = new StringBuilder();
			message.append("Computed BBSIP health score... returning : ");
			message.append("[");
			message.append(healthStateName(healthMask));
			message.append("]");
			SharedLogger.log(LogService.LEVEL_ALL, message.toString());
		}
		return healthMask;
	}

	/**
	 * Compute load for MDSCS
	 */
	private int computeMdscsLoad() {
		int loadFactor = 0;
		int LOGGING_WORKING = (int) ((ConnectionRecord) params
				.get("LOGGING_WORKING")).getMark();
		int DB_WORKING_STR = (int) ((ConnectionRecord) params
				.get("DB_WORKING_STR")).getMark();
		Runtime runtime = Runtime.getRuntime();
		long free = runtime.freeMemory();
		long total = runtime.totalMemory();
		JobPool jobPool = JobPool.getDefault();
		int free_thread_count = jobPool.getAvailableThreads();
		int capacity = jobPool.getPoolSize();
		// Each of the four parts adds up to 25. Example: marks 1 and 1, half the heap used and 10
		// of 40 threads busy give 25 + 25 + 12.5 + 6.25 = 68.75, which becomes 68.
		double memoryLoad = (total - free) * 25.00 / total;
		double threadLoad = (capacity - free_thread_count) * 25.00 / capacity;
		// using a 25 25 25 25 split for mdscs
		loadFactor = (int) (LOGGING_WORKING * 25 + DB_WORKING_STR * 25
				+ memoryLoad + threadLoad);
		// Only the upper bound is clamped. Each mark still at -1 subtracts 25, so the result can
		// be negative.
		loadFactor = Math.min(loadFactor, 100);
		return loadFactor;
	}

	/**
	 * Compute load for BBIM
	 */
	private int computeBbimLoad() {
		int loadFactor = 0;
		int LOGGING_WORKING = (int) ((ConnectionRecord) params
				.get("LOGGING_WORKING")).getMark();
		int DB_WORKING_STR = (int) ((ConnectionRecord) params
				.get("DB_WORKING_STR")).getMark();
		ConnectionRecord bbimSessionsRecord = (ConnectionRecord) params
				.get("BBIM_SESSIONS_SIZE_STR");
		// Overwritten on every call, so a current value set through connect type 0 for this param
		// is replaced.
		bbimSessionsRecord.setMark(ServiceRegistry.activeSessionsCount());
		int MAX_SESSIONS = (int) bbimSessionsRecord.getEndTime();
		int CURRENT_SESSIONS = (int) bbimSessionsRecord.getMark();
		// weights for sessions, memory, threads, logging and db
		final int SESSIONS = 50;
		final int MEM = 25;
		final int THREADS = 25;
		final int WEIGHT = 25;
		Runtime runtime = Runtime.getRuntime();
		long free = runtime.freeMemory();
		long total = runtime.totalMemory();
		JobPool jobPool = JobPool.getDefault();
		int free_thread_count = jobPool.getAvailableThreads();
		int capacity = jobPool.getPoolSize();
		double memoryLoad = (total - free) * MEM * 1.00 / total;
		double threadLoad = (capacity - free_thread_count) * THREADS * 1.00 / capacity;
		// Example: 200 sessions against a threshold of 1000 give 200 * 50 / 1000 = 10.0. A
		// threshold still at -1 makes this term negative.
		double sessionLoad = (CURRENT_SESSIONS * SESSIONS * 1.00) / MAX_SESSIONS;
		// The weights add up to 150 (50 + 4 * 25), so a busy server reaches the cap of 100 before
		// every part is full.
		loadFactor = (int) (LOGGING_WORKING * WEIGHT + DB_WORKING_STR * WEIGHT
				+ sessionLoad + memoryLoad + threadLoad);
		loadFactor = Math.min(loadFactor, 100);
		return loadFactor;
	}

	/**
	 * Compute load for BBSIP
	 */
	private int computeBbsipLoad() {
		final int loadFactor = 0;
		return loadFactor;
	}

	/**
	 * Refreshes computed health, mask and load for the running MDS type.
	 */
	private void refreshHealth() {

		// An unmatched type leaves the previous health, mask and load in place. Before any match
		// they stay HS_NONE, 0 and 0.
		switch (MDSType.getType()) {

		case MDSCS:
			health = computeMdscsHealth();
			mask = MDSCS_MASK;
			load = computeMdscsLoad();
			break;
		case BBIM:
			health = computeBbimHealth();
			mask = BBIM_MASK;
			load = computeBbimLoad();
			break;
		case BBSIP:
			// BBSIP health is fixed here, not computed.
			health = HS_BBSIP;
			mask = BBSIP_MASK;
			load = computeBbsipLoad();
			break;

		default:
			break;
		}

		return;
	}

	/**
	 * Refreshes health and sends it to every session that is not stalled.
	 */
	@Override
	public synchronized void processPending() {

		// Refresh once, then deliver with refresh=false so every session receives the same
		// snapshot. deliver is also synchronized; the lock is reentrant for this thread.
		refreshHealth();

		// Iterate through all active sessions
		// and trigger sending health status
		// to each active session.
		if (!SRPSession.isLayerStopping()) {
			// The outer catch covers listing and looking up sessions. The inner catch is per
			// session, so one failed send does not stop the rest.
			try {
				for (String sessionName : (Set<String>) SRPSession.listSessions()) {
					final SRPSession session = SRPSession.getSession(sessionName);
					// Stalled sessions get no update until a later call.
					if (!session.isStalled()) {
						try {
							// Send Health Status.
							deliver(session, false);
						} catch (Throwable t) {
							SharedLogger
									.log(LogService.LEVEL_WARN,
											"Exception thrown while sending Health status update to "
													+ sessionName
													+ " Exception :"
													+ t.toString());
						}
					}
				}
			} catch (Throwable t) {
				SharedLogger
						.log(LogService.LEVEL_WARN,
								"Exception thrown while sending Health status update : "
										+ t.toString());
			}
		}
	}

	/**
	 * Sends the health status to the dispatcher of the given session.
	 */
	@Override
	public synchronized void deliver(SRPSession session, boolean refresh)
			throws Exception {

		SharedLogger.log(LogService.LEVEL_ALL, Thread.currentThread().getName()
				+ " enters sendHealthStatusToDispatcher()");

		try {

			// true recomputes before sending; processPending passes false because it has already
			// refreshed.
			if (refresh) {
				refreshHealth();
			}

			StringBuilder identification = new StringBuilder();
			identification.append(session.getUserName());
			identification.append("[");
			identification.append(session.getHostAddress());
			identification.append(":");
			identification.append(session.getPeerName());
			identification.append("]");
			String peerName = identification.toString();

			// Returns without throwing; nothing is sent and the sent-health log is skipped.
			if (!session.isTransportConnected()) {
				SharedLogger.log(LogService.LEVEL_WARN, "No connection to "
						+ peerName + ": Can't send health status");
				return;
			}

			/*
			 * Composite is 41 bytes: header - 11 bytes, health value - 8
			 * bytes, tag - 5 bytes, health mask - 8 bytes, tag - 5 bytes,
			 * load - 4 bytes
			 */
			byte[] composite = new byte[41];
			// Layout: bytes 0-10 header, 11-18 health, 19-23 tag 06 with length 8, 24-31 mask,
			// 32-36 tag 07 with length 4, 37-40 load. The health value follows the 05/00000008 tag
			// at the end of the header, and the 06 tag precedes the mask. Changing any field size
			// means updating the array length, the offsets and the header together.
			System.arraycopy(buildHeaderBytes(), 0, composite, 0, 11);
			System.arraycopy(longToBytes(health), 0, composite, 11, 8);
			System.arraycopy(buildHealthValueTag(), 0, composite, 19, 5);
			System.arraycopy(longToBytes(mask), 0, composite, 24, 8);
			System.arraycopy(buildLoadTag(), 0, composite, 32, 5);
			System.arraycopy(Util.intToBytes(load), 0, composite, 37, 4);

			session.getDispatcher().sendData(composite);

			logSentHealth(peerName, health, mask, load);

		} catch (Exception e) {
			String message = e.getMessage();
			StringBuilder logMessage = new StringBuilder();
			logMessage.append("sendHealthStatusToDispatcher exception ");
			logMessage.append((message == null || message.length() == 0) ? e
					.getClass().getName() : message);
			SharedLogger.log(LogService.LEVEL_WARN, logMessage.toString());
			// Rethrown as a plain Exception carrying only e.toString(); the original type and
			// stack trace are not kept.
			throw new Exception(e.toString());
		} finally {
			SharedLogger.log(LogService.LEVEL_ALL, Thread.currentThread().getName()
					+ " leaves sendHealthStatusToDispatcher()");
		}

	}

	/**
	 * Distill a hex string into a byte[].
	 * 
	 * @param inputHexString
	 *            of even number of characters in hex chars [0-9A-F]
	 * @returns byte[] the equivalent byte array
	 */
	private static byte[] hexToBytes(String inputHexString) {

		// Two hex chars per byte: an odd-length string drops its last char, and a non-hex char
		// throws NumberFormatException. Values above 7F wrap through the byte cast, e.g. "82"
		// becomes -126.
		byte[] outputBytesArray = new byte[inputHexString.length() / 2];
		for (int i = 0; i < outputBytesArray.length; i++) {
			outputBytesArray[i] = (byte) Integer.parseInt(inputHexString
					.substring(2 * i, 2 * i + 2), 16);
		}

		return outputBytesArray;
	}

	/**
	 * builds a byte[] containing the 11 byte message header
	 * (8204 00000023 05 00000008)
	 * 
	 * @returns byte[] containing the built header
	 */
	private static byte[] buildHeaderBytes() {
		
		byte[] combo = new byte[11];
		// A new array is built on each call, so callers may copy from it freely.
		System.arraycopy(hexToBytes("8204"), 0, combo, 0, 2);
		System.arraycopy(hexToBytes("00000023"), 0, combo, 2, 4);
		System.arraycopy(hexToBytes("05"), 0, combo, 6, 1);
		System.arraycopy(hexToBytes("00000008"), 0, combo, 7, 4);
		return combo;
	}

	/**
	 * builds a byte[] containing the data tag for health mask 0x06 ( 06
	 * 00000008)
	 * 
	 * @returns byte[] containing the built tag
	 */
	private static byte[] buildHealthValueTag() {

		byte[] CODE_6_E_TAG = new byte[5];
		System.arraycopy(hexToBytes("06"), 0, CODE_6_E_TAG, 0, 1);
		System.arraycopy(hexToBytes("00000008"), 0, CODE_6_E_TAG, 1, 4);
		return CODE_6_E_TAG;
	}

	/**
	 * builds a byte[] containing the data tag for load value 0x07 ( 07
	 * 00000004)
	 * 
	 * @returns byte[] containing the built tag
	 */
	private static byte[] buildLoadTag() {

		byte[] CODE_7_E_TAG = new byte[5];
		System.arraycopy(hexToBytes("07"), 0, CODE_7_E_TAG, 0, 1);
		System.arraycopy(hexToBytes("00000004"), 0, CODE_7_E_TAG, 1, 4);
		return CODE_7_E_TAG;
	}

	/**
	 * @param value
	 *            value
	 * 
	 * @returns byte[] the built byte[] of length 8 byte containing the supplied
	 *          long, big endian.
	 */
	private static byte[] longToBytes(long value) {
		byte[] b = new byte[8];
		// Big-endian. Example: HS_BROWSING | HS_PUSH = 3L << 32 gives 00 00 00 03 00 00 00 00. The
		// & 0xff drops the sign bits that >> copies in.
		b[7] = (byte) (value & 0xff);
		b[6] = (byte) ((value >> 8) & 0xff);
		b[5] = (byte) ((value >> 16) & 0xff);
		b[4] = (byte) ((value >> 24) & 0xff);
		b[3] = (byte) ((value >> 32) & 0xff);
		b[2] = (byte) ((value >> 40) & 0xff);
		b[1] = (byte) ((value >> 48) & 0xff);
		b[0] = (byte) ((value >> 56) & 0xff);
		return b;
	}

	/**
	 * Logs the health, mask and load that were sent to a peer.
	 */
	private void logSentHealth(String peerName, long healthVal,
			long maskLevel, int loadFactor) {

		StringBuilder logBody = new StringBuilder(120);
		logBody.append("Sent health to " + peerName + " ");
		logBody.append("Health=[");
		// Only the listed values print. Any other combination, e.g. HS_BROWSING | HS_MDS_R, leaves
		// the brackets empty, and so does a mask that is not one of the six constants.
		if (healthVal == HS_NONE) {
			logBody.append("0x 0000 0000 0000 0000");
		} else if (healthVal == HS_BROWSING) {
			logBody.append("0x 0000 0001 0000 0000");
		} else if (healthVal == HS_PUSH) {
			logBody.append("0x 0000 0002 0000 0000");
		} else if (healthVal == (HS_PUSH | HS_BROWSING)) {
			logBody.append("0x 0000 0003 0000 0000");
		} else if (healthVal == HS_MDSIS) {
			logBody.append("0x 0000 0004 0000 0000");
		} else if (healthVal == (HS_BROWSING | HS_MDSIS)) {
			logBody.append("0x 0000 0005 0000 0000");
		} else if (healthVal == (HS_PUSH | HS_MDSIS)) {
			logBody.append("0x 0000 0006 0000 0000");
		} else if (healthVal == (HS_BROWSING | HS_PUSH | HS_MDSIS)) {
			logBody.append("0x 0000 0007 0000 0000");
		} else if (healthVal == HS_MDS_R) {
			logBody.append("0x 0000 0008 0000 0000");
		} else if (healthVal == HS_IM) {
			logBody.append("0x 0000 0010 0000 0000");
		} else if (healthVal == HS_IM_R) {
			logBody.append("0x 0000 0020 0000 0000");
		} else if (healthVal == HS_BBSIP) {
			logBody.append("0x 0000 0040 0000 0000");
		} else if (healthVal == HS_BBSIP_R) {
			logBody.append("0x 0000 0080 0000 0000");
		}
		logBody.append("],Mask=[");
		if (maskLevel == MDSCS_MASK) {
			logBody.append("0x 0000 0007 0000 0000");
		} else if (maskLevel == MDSCS_FULL_MASK) {
			logBody.append("0x 0000 000F 0000 0000");
		} else if (maskLevel == BBIM_MASK) {
			logBody.append("0x 0000 0010 0000 0000");
		} else if (maskLevel == BBIM_FULL_MASK) {
			logBody.append("0x 0000 0030 0000 0000");
		} else if (maskLevel == BBSIP_MASK) {
			logBody.append("0x 0000 0040 0000 0000");
		} else if (maskLevel == BBSIP_FULL_MASK) {
			logBody.append("0x 0000 00C0 0000 0000");

		}
		logBody.append("],Load=[");
		logBody.append(String.valueOf(loadFactor));
		logBody.append("]");

		SharedLogger.log(LogService.LEVEL_DEBUG, logBody.toString());
	}
	
	private String healthStateName(long stateVal)
	{
		String retVal = "";
		// Any combination not listed returns an empty string.
		if (stateVal == HS_NONE) {
			retVal = "HS_NONE_WORKING";
		}  else if (stateVal == HS_BROWSING) {
			retVal="HS_BROWSING";
		} else if (stateVal == HS_PUSH) {
			retVal="HS_PUSH";
		} else if (stateVal == (HS_PUSH | HS_BROWSING)) {
			retVal="HS_BROWSING_PUSH";
		} else if (stateVal == HS_MDSIS) {
			retVal="HS_MDSIS";
		} else if (stateVal == (HS_BROWSING | HS_MDSIS)) {
			retVal="HS_BROWSING_MDSIS";
		} else if (stateVal == (HS_PUSH | HS_MDSIS)) {
			retVal="HS_PUSH_MDSIS";
		} else if (stateVal == (HS_BROWSING | HS_PUSH | HS_MDSIS)) {
			retVal="HS_BROWSING_PUSH_MDSIS";
		} else if (stateVal == HS_MDS_R) {
			retVal="HS_MDS_R";
		} else if (stateVal == HS_IM) {
			retVal="HS_IM";
		} else if (stateVal == HS_IM_R) {
			retVal="HS_IM_R";
		} else if (stateVal == HS_BBSIP) {
			retVal="HS_BBSIP";
		} else if (stateVal == HS_BBSIP_R) {
			retVal="HS_BBSIP_R";
		}
		return retVal;
	}

}
