/*
 * Defines the string keys under which statistics are posted and looked up. StatisticsMonitor
 * extends this interface, so its implementers and callers reach the keys by their constant names.
 * Lookups see only the string values, which must match exactly.
 */
package net.rim.ippp.monitor;

public interface StatisticNames {
	/**
	 * Keys with the Im prefix form their own family beside the general DeviceConnection and
	 * PushConnection keys below.
	 */
	public static final String IM_CONNECTION_TIMEOUT = "ImConnectionTimeout";
	public static final String IM_CONNECTION_DROPPED = "ImConnectionDropped";
	public static final String IM_DEVICE_CONNECTIONS = "ImDeviceConnections";
	public static final String IM_DEVICE_CONNECTION_PACKET_COUNT = "ImDeviceConnectionPacketCount";
	public static final String IM_DEVICE_CONNECTION_CONTENT_SIZE = "ImDeviceConnectionContentSize";
	public static final String DEVICE_CONNECTIONS = "DeviceConnections";
	public static final String PUSH_CONNECTIONS = "PushConnections";
	public static final String DEVICE_CONNECTION_CONTENT_SIZE = "DeviceConnectionContentSize";
	public static final String PUSH_CONNECTION_CONTENT_SIZE = "PushConnectionContentSize";
	public static final String DEVICE_CONNECTION_PACKET_COUNT = "DeviceConnectionPacketCount";
	public static final String PUSH_CONNECTION_PACKET_COUNT = "PushConnectionPacketCount";
	public static final String DEVICE_CONNECTION_LATENCY = "DeviceConnectionLatency";
	/**
	 * SRP counters for packets and for connection attempts.
	 */
	public static final String SRP_REFUSED_PACKETS = "SRPRefusedPackets";
	public static final String SRP_INVALID_PACKETS = "SRPInvalidPackets";
	public static final String SRP_CONNECTION_SUCCESSES = "SRPConnectionSuccesses";
	public static final String SRP_CONNECTION_FAILURES = "SRPConnectionFailures";
	public static final String CONNECTIONS_TRUNCATED = "ConnectionsTruncated";
	public static final String AUTHORIZATION_SUCCESSES = "AuthorizationSuccesses";
	public static final String AUTHORIZATION_FAILURES = "AuthorizationFailures";
	public static final String AUTHORIZATION_EXCEPTIONS = "AuthorizationExceptions";
	public static final String DEVICE_AUTHENTICATION_FAILURES = "DeviceAuthenticationFailures";
	public static final String XML_TRANSCODED = "XMLTranscoded";
	public static final String WML_TRANSCODED = "WMLSTranscoded";
	public static final String RECEIVING_QUEUE_SIZE = "ReceivingQueueSize";
	public static final String CONNECTION_TIMEOUT = "ConnectionTimeout";
	/**
	 * One key covers the 400, 404 and 500 error codes together.
	 */
	public static final String HTTP_400_404_500_ERRORS = "HTTP_400_404_500_Errors";
	public static final String DB_CONNECTIONS = "DBConnections";
	public static final String LAST_CONNECTION_ATTEMPT = "LastConnectionAttempt";
	/**
	 * Unlike the others, this value contains a space, so it must be matched as the whole string.
	 */
	public static final String IS_CONNECTED = "Is Connected";

	/**
	 * Keys from here on describe the server itself and its build rather than traffic counts.
	 */
	public static final String DATE_MDS_STARTED = "DateMDSStarted";
	public static final String BUILD_NUMBER = "BuildNumber";
	public static final String BUILD_VERSION = "BuildVersion";
	public static final String BUILD_DATE = "BuildDate";
	public static final String DATABASE_CONNECTIONS = "DatabaseConnections";
	public static final String MDS_NAME = "MDSName";
	/**
	 * These two values end in a trailing space, which is part of the key; a lookup without it does
	 * not match.
	 */
	public static final String MDS_URL = "MDSUrl ";
	public static final String MDS_RUNNING = "MDSRunning ";
}
