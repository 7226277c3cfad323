/*
 * Shared string names for statistics and status variables, kept as constants so that the code
 * recording a value and the code reading it use the same key. MonitorService extends this
 * interface, so each name can also be reached through the monitor service type. The interface
 * declares no methods.
 */
package net.rim.shared.service.monitor;

/**
 * Statistics constants.
 */
public interface Statistics {
   /**
    * Instant-messaging connection counters and sizes. Each value differs from its counterpart
    * below only by the Im prefix, so the two sets name separate statistics.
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
    * Names of success, failure and error counters. A constant's value is the key itself, so
    * editing one string renames that statistic for every user of the constant.
    */
   public static final String SRP_REFUSED_PACKETS = "SRPRefusedPackets";
   public static final String SRP_INVALID_PACKETS = "SRPInvalidPackets";
   public static final String SRP_CONNECTION_SUCCESS = "SRPConnectionSuccesses";
   public static final String SRP_CONNECTION_FAILURE = "SRPConnectionFailures";
   public static final String CONNECTION_TRUNCATED = "ConnectionsTruncated";
   public static final String AUTHORIZATION_SUCCESS = "AuthorizationSuccesses";
   public static final String AUTHORIZATION_FAILURE = "AuthorizationFailures";
   public static final String AUTHORIZATION_EXCEPTION = "AuthorizationExceptions";
   public static final String DEVICE_AUTHENTICATION_FAILURE = "DeviceAuthenticationFailures";
   public static final String XML_TRANSCODED = "XMLTranscoded";
   public static final String WMLS_TRANSCODED = "WMLSTranscoded";
   public static final String RECEIVING_QUEUE_SIZE = "ReceivingQueueSize";
   public static final String CONNECTION_TIMEOUT = "ConnectionTimeout";
   public static final String HTTP_STATUS_ERRORS = "HTTP_400_404_500_Errors";
   
   /**
    * DB_CONNECTIONS and STATUS_DB_CONNECTIONS hold different strings, so they name two separate
    * entries even though both concern database connections.
    */
   public static final String DB_CONNECTIONS = "DBConnections";
   public static final String STATUS_LAST_CONNECTION_TIME = "LastConnectionAttempt";
   public static final String STATUS_IS_CONNECTED = "Is Connected";
   public static final String STATUS_MDS_START_DATE = "DateMDSStarted";
   
   /**
    * Status names describing the build and the running server; each string, spaces included, is
    * used exactly as written.
    */
   public static final String STATUS_BUILD_NUMBER = "BuildNumber";
   public static final String STATUS_BUILD_VERSION = "BuildVersion";
   public static final String STATUS_BUILD_DATE = "BuildDate";
   public static final String STATUS_DB_CONNECTIONS = "DatabaseConnections";
   public static final String STATUS_MDS_NAME = "MDSName";
   public static final String STATUS_MDS_URL = "MDSUrl ";
   public static final String STATUS_MDS_RUNNING = "MDSRunning ";   
}
