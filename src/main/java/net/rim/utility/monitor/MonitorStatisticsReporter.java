/*
 * Holds fixed table, column and key names for event, config, minute-statistic and status data, and
 * builds one minute-statistics row from live monitor objects. appendSamplableStats looks up the
 * monitor service through the application's service broker and walks STAT_NAMES in order. For each
 * name that has a samplable monitor object, it appends the column name to one buffer and the SQL
 * value for the start-to-end range to the other, so the two buffers grow in step. Any failure is
 * logged as a warning instead of reaching the caller.
 */
package net.rim.utility.monitor;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.monitor.MonitorService;

import torbeto.mirrim.protocol.MonitorLog;

/**
 * Static database constants and reporting of the samplable monitor statistics.
 */

public class MonitorStatisticsReporter
{
    //Event map
    public static final String EVENT_MAP_TABLE = "MDSEventMap";
    public static final String EVENT_ID_COLUMN = "eventId";
    public static final String EVENT_NAME_COLUMN = "eventName";
    public static final String EVENT_DESCRIPTION_FORMAT_COLUMN = "eventDescriptionFormat";

    //Event log
    public static final String EVENT_LOG_TABLE = "MDSEventLog";
    public static final String EVENT_TIME_COLUMN = "eventTime";
    /**
     * Holds the same text as EVENT_ID_COLUMN, so the map and log tables share the event id column
     * name.
     */
    public static final String EVENT_ID_LABEL = "eventId";
    public static final String EVENT_DESCRIPTION_COLUMN = "eventDescription";

    //config
    public static final String CONFIG_TABLE = "MDSConfig";
    public static final String DB_CYCLE_TIMER_KEY = "DBCycleTimer";
    public static final String BES_ID_KEY = "BesID";
    public static final String MINUTE_STAT_TABLE = "MDSminuteStat";
    public static final String BES_SERVER_NAME_KEY = "BESServerName";

    public static final String TIME_INTERVAL_KEY = "TimeInterval";

    //Minute statistics column names
    public static final String DEVICE_CONNECTIONS_STAT = "DeviceConnections";
    public static final String PUSH_CONNECTIONS_STAT = "PushConnections";
    public static final String REFUSED_PACKETS_STAT = "RefusedPackets";
    public static final String INVALID_PACKETS_STAT = "InvalidPackets";
    public static final String CONNECTION_SUCCESS_STAT = "ConnectionSuccess";
    public static final String CONNECTION_FAILURE_STAT = "ConnectionFailure";
    public static final String CONNECTION_TRUNCATED_STAT = "ConnectionTruncated";
    public static final String AUTHORIZATION_SUCCESS_STAT = "AuthorizationSuccess";
    public static final String AUTHORIZATION_FAILURE_STAT = "AuthorizationFailure";
    public static final String AUTHORIZATION_EXCEPTION_STAT = "AuthorizationException";
    public static final String DEVICE_AUTHENTICATION_FAILURE_STAT = "DeviceAuthenticationFailure";
    public static final String XML_TRANSCODED_STAT = "XMLTranscoded";
    public static final String WMLS_TRANSCODED_STAT = "WMLSTranscoded";
    public static final String CONNECTED_TO_BES_STAT = "ConnectedToBES";
    public static final String PACKET_SIZE_OF_DEVICE_CONNECTIONS_STAT = "PacketSizeOfDeviceConnections";
    public static final String TOTAL_PACKET_SIZE_OF_DEVICE_CONNECTIONS_STAT = "TotalPacketSizeOfDeviceConnections";
    public static final String MAX_PACKET_SIZE_OF_DEVICE_CONNECTIONS_STAT = "MaxPacketSizeOfDeviceConnections";
    public static final String AVG_PACKET_SIZE_OF_DEVICE_CONNECTIONS_STAT = "AvgPacketSizeOfDeviceConnections";
    public static final String PACKET_SIZE_OF_PUSH_CONNECTIONS_STAT = "PacketSizeOfPushConnections";
    public static final String TOTAL_PACKET_SIZE_OF_PUSH_CONNECTIONS_STAT = "TotalPacketSizeOfPushConnections";
    public static final String MAX_PACKET_SIZE_OF_PUSH_CONNECTIONS_STAT = "MaxPacketSizeOfPushConnections";
    public static final String AVG_PACKET_SIZE_OF_PUSH_CONNECTIONS_STAT = "AvgPacketSizeOfPushConnections";

    //Status statistics
    public static final String LAST_CONNECTION_ATTEMPT_KEY = "LastConnectionAttempt";
    public static final String DATE_MDS_STARTED_KEY = "DateMDSStarted";
    public static final String BUILD_NUMBER_KEY = "BuildNumber";
    public static final String BUILD_VERSION_KEY = "BuildVersion";
    public static final String BUILD_DATE_KEY = "BuildDate";
    public static final String JDBC_SESSIONS_KEY = "JDBC_SESSIONS";
    public static final String JDBC_PRIORITY_SESSIONS_KEY = "JDBC_PRIORITY_SESSIONS";

    /**
     * Sets both which statistics are reported and the order of their columns; names defined above
     * but not listed here, such as ConnectedToBES, are never appended.
     */
    private static String[] STAT_NAMES =
            new String[]
                    {
                            DEVICE_CONNECTIONS_STAT,
                            PUSH_CONNECTIONS_STAT,
                            TOTAL_PACKET_SIZE_OF_DEVICE_CONNECTIONS_STAT,
                            MAX_PACKET_SIZE_OF_DEVICE_CONNECTIONS_STAT,
                            AVG_PACKET_SIZE_OF_DEVICE_CONNECTIONS_STAT,
                            TOTAL_PACKET_SIZE_OF_PUSH_CONNECTIONS_STAT,
                            MAX_PACKET_SIZE_OF_PUSH_CONNECTIONS_STAT,
                            AVG_PACKET_SIZE_OF_PUSH_CONNECTIONS_STAT,
                            REFUSED_PACKETS_STAT,
                            INVALID_PACKETS_STAT,
                            CONNECTION_SUCCESS_STAT,
                            CONNECTION_FAILURE_STAT,
                            CONNECTION_TRUNCATED_STAT,
                            AUTHORIZATION_SUCCESS_STAT,
                            AUTHORIZATION_FAILURE_STAT,
                            AUTHORIZATION_EXCEPTION_STAT,
                            DEVICE_AUTHENTICATION_FAILURE_STAT,
                            XML_TRANSCODED_STAT,
                            WMLS_TRANSCODED_STAT
            };


    public static void appendSamplableStats(StringBuffer fieldsStringBuf, StringBuffer valuesStringBuf,
                                            long startTime, long endTime)
    {
        try
        {
            // The service is acquired under the name "Monitor" and must be released under that
            // same name after the loop.
            final MonitorService monitorService = (MonitorService)
            IPProxyServiceApplication.getServiceBroker().acquireService("Monitor");

            MonitorSamplableObject obj;
            MonitorObject mobj;

            // The index goes through STAT_NAMES in array order, so column order in the output
            // matches the array.
            for (int i = 0; i < STAT_NAMES.length; i++)
            {
                // A name with no registered monitor property adds nothing to either buffer.
                mobj = monitorService.getMonitorProperty(STAT_NAMES[i]);
                if (mobj == null)
                    continue;

                // The base MonitorObject returns null here, so only subclasses that expose a
                // samplable view get a column.
                obj = mobj.getMonitorSamplableObject();
                if (obj == null)
                    continue;

                // Each name is prefixed with ", ", so it follows whatever the caller's buffer
                // already holds; the matching value is appended just below to keep names and
                // values paired by position.
                fieldsStringBuf.append(", " + STAT_NAMES[i]);
                // The max and average columns take the MAX and AVERAGE operations over the range;
                // every other statistic is the SUM.
                int operation = STAT_NAMES[i].startsWith("Max") ? MonitorStatisticOperationId.OPERATION_MAX_ID
                        : STAT_NAMES[i].startsWith("Avg") ? MonitorStatisticOperationId.OPERATION_AVERAGE_ID
                        : MonitorStatisticOperationId.OPERATION_SUM_ID;
                // For example, "MaxPacketSizeOfDevicePush..." style names give OPERATION_MAX_ID
                // (1), "AvgPacketSizeOfPushConnections" gives 4, and "RefusedPackets" gives 3; if
                // the SUM result's SQL string is "42", the buffers gain ", RefusedPackets" and ",
                // 42".
                valuesStringBuf.append(", " +
                        obj.performSamplableOperation(startTime, endTime, operation).getValueSQLString());
            }

            // Runs only after every name has been handled.
            IPProxyServiceApplication.getServiceBroker().releaseService("Monitor", monitorService);
        }
        catch (Throwable e)
        {
            // Catching Throwable covers broker, cast and operation failures alike; the method then
            // returns normally, and the buffers keep any name and value pairs appended before the
            // failure.
            MonitorLog.logWarning(e.toString());
        }
    }
}
