/*
 * Declares the report keys for the authentication monitor, registers names for most of them, and
 * reports SRP connection state straight to a key. The private constructor leaves create as the
 * only way to build one, and create calls the inherited register before returning. Names from
 * registerVariables reach their keys through logValue, while CONNECTED has no name and is fed only
 * by logConnectionEvents.
 */
package net.rim.shared.service.monitor.bisb;

import net.rim.shared.service.monitor.MonitorSink;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;

public class BBAuthMonitor extends AbstractMonitor implements MonitorSink
{
    private final static String  MONITOR_NAME                   = "BBAuthMonitor";

    public final static byte KEY_NEGO_QUEUE_SIZE = 0;

    /**
     * Keys 1, 6 and 8 get no name in registerVariables, so logValue can never reach them.
     */
    public final static byte KEY_NEGO_RESERVED_1 = 1;

    public final static byte KEY_NEGO_QUEUE_DELAY = 2;

    public final static byte KEY_NEGO_AVAILABLE_WORKERS = 3;

    public final static byte KEY_NEGO_SUCCESS = 4;

    public final static byte KEY_NEGO_FAIL = 5;

    public final static byte KEY_NEGO_RESERVED_6 = 6;

    public final static byte KEY_NEGO_DELAY_HELLO = 7;

    public final static byte KEY_NEGO_RESERVED_8 = 8;

    public final static byte KEY_NEGO_DELAY_KEYNG = 9;

    public final static byte KEY_NEGO_SHORT_TERM_KEY_VALID = 10;

    /**
     * Written only from logConnectionEvents, never through logValue.
     */
    public final static byte CONNECTED = 11;

    public final static byte SRP_CONNECTION_SUCCESSES = 12;

    public final static byte SRP_CONNECTION_FAILURES = 13;

    public final static byte KEY_NEGO_ACCEPTED = 14;

    public static BBAuthMonitor create()
    {
        BBAuthMonitor localRef = new BBAuthMonitor();
        localRef.register();

        return localRef;
    }

    @Override
    public void logConnectionEvents( ServiceType serviceType, String serverAddress, OperationResult status, int serverPort, String type )
    {
            // Events for any other service type are ignored.
            if( serviceType == ServiceType.SRP )
            {
                // SUCCESS reports 1; every other result, including null, reports 0. "Is Connected"
                // appears only in the log message if report rejects the value.
                reportLong( CONNECTED, status == OperationResult.SUCCESS ? 1 : 0, "Is Connected" );
            }
    }

    @Override
    protected void registerVariables()
    {
        addByteVariable( "KeyNegoQueueSize"                , KEY_NEGO_QUEUE_SIZE                );
        addByteVariable( "KeyNegoAvailableWorkers"         , KEY_NEGO_AVAILABLE_WORKERS         );
        addByteVariable( "KeyNegoAccepted"                 , KEY_NEGO_ACCEPTED                  );
        addByteVariable( "KeyNegoSuccess"                  , KEY_NEGO_SUCCESS                   );
        addByteVariable( "KeyNegoFail"                     , KEY_NEGO_FAIL                      );
        addByteVariable( "SRPConnectionSuccesses"          , SRP_CONNECTION_SUCCESSES           );
        addByteVariable( "SRPConnectionFailures"           , SRP_CONNECTION_FAILURES            );
        addByteVariable( "KeyNegoShortTermKeyValid"        , KEY_NEGO_SHORT_TERM_KEY_VALID      );
        addByteVariable( "KeyNegoQueueDelay"               , KEY_NEGO_QUEUE_DELAY               );
        addByteVariable( "KeyNegoDelayHELLO"               , KEY_NEGO_DELAY_HELLO               );
        addByteVariable( "KeyNegoDelayKEYNG"               , KEY_NEGO_DELAY_KEYNG               );
    }

    private BBAuthMonitor()
    {
        // Registers under monitor id 131.
        super( CompositeMonitor.MONITOR_ID_BBAUTH, MONITOR_NAME );
    }
}
