/*
 * Declares the report keys for the instant messaging monitor and binds a name to each through
 * registerVariables, which the AbstractMonitor constructor calls. Calling logValue on the monitor
 * then looks up a name and emits to that key; nothing else in this class reports. The private
 * constructor leaves create as the only way to build one, and create calls the inherited register
 * before returning the instance.
 */
package net.rim.shared.service.monitor.bisb;

import net.rim.shared.service.monitor.MonitorSink;

public class IMMonitor extends AbstractMonitor implements MonitorSink
{
    /**
     * Holds the same text as the name registered for IM_SERVICE_ID and as the literal
     * CompositeMonitor passes to logValue; those two places use the literal, so all three must
     * change together.
     */
    public static final String IM_SERVICE_ID_KEY = "imServiceId";

    /**
     * Package-private; here it is only the monitor name handed to the superclass.
     */
    static final String MONITOR_NAME                  = "IMMonitor";

    /**
     * Key 0 carries the service id that CompositeMonitor seeds right after create.
     */
    public final static byte IM_SERVICE_ID = 0;
    /**
     * No constant here uses keys 1 to 5.
     */
    public final static byte FILETRANSFER_COMPLETED_SIZE = 6;
    public final static byte FILETRANSFER_INBOUND_CANCELED_EXCEEDED_LIMITS = 7;
    public final static byte FILETRANSFER_INBOUND_CANCELED_IDLE = 8;
    public final static byte FILETRANSFER_INBOUND_CANCELED_IN_PROGRESS = 9;
    public final static byte FILETRANSFER_INBOUND_CANCELED_INVITATION = 10;
    public final static byte FILETRANSFER_INBOUND_COMPLETED = 11;
    public final static byte FILETRANSFER_INBOUND_FAILED = 12;
    public final static byte FILETRANSFER_INBOUND_INVITED = 13;
    /**
     * This has no outbound counterpart, so inbound keys run 7 to 16 and outbound keys 17 to 25.
     */
    public final static byte FILETRANSFER_INBOUND_OPTIMIZED = 14;
    public final static byte FILETRANSFER_INBOUND_TIMEDOUT_IN_PROGRESS = 15;
    public final static byte FILETRANSFER_INBOUND_TIMEDOUT_NOT_ACCEPTED = 16;
    public final static byte FILETRANSFER_OUTBOUND_CANCELED_EXCEEDED_LIMITS = 17;
    public final static byte FILETRANSFER_OUTBOUND_CANCELED_IDLE = 18;
    public final static byte FILETRANSFER_OUTBOUND_CANCELED_IN_PROGRESS = 19;
    public final static byte FILETRANSFER_OUTBOUND_CANCELED_INVITATION = 20;
    public final static byte FILETRANSFER_OUTBOUND_COMPLETED = 21;
    public final static byte FILETRANSFER_OUTBOUND_FAILED = 22;
    public final static byte FILETRANSFER_OUTBOUND_INVITED = 23;
    public final static byte FILETRANSFER_OUTBOUND_TIMEDOUT_IN_PROGRESS = 24;
    public final static byte FILETRANSFER_OUTBOUND_TIMEDOUT_NOT_ACCEPTED = 25;
    /**
     * From here the keys step by 4 (26, 30, 34, 38, 42), and no constant here uses the values
     * between them.
     */
    public final static byte IM_BUDDY_LIST_ACTIVITY = 26;
    public final static byte IM_LOGINS = 30;
    public final static byte IM_LOGOUTS = 34;
    public final static byte IM_MESSAGES = 38;
    public final static byte IM_PRESENCES = 42;
    /**
     * Keys 46 to 52 run consecutively again.
     */
    public final static byte IM_SESSION_CONTENT_SIZE = 46;
    public final static byte IM_SESSION_DROPPED = 47;
    public final static byte IM_SESSION_PACKET_COUNT = 48;
    public final static byte IM_SESSION_TIMEOUT = 49;
    public final static byte IM_SESSIONS = 50;
    /**
     * Same names as BBAuthMonitor's keys 12 and 13, with different numbers here.
     */
    public final static byte SRP_CONNECTION_SUCCESSES = 51;
    public final static byte SRP_CONNECTION_FAILURES = 52;

    private IMMonitor()
    {
        // Registers under monitor id 129.
        super( CompositeMonitor.MONITOR_ID_IM, MONITOR_NAME );
    }

    /**
     * register is called only after the constructor, and with it registerVariables, has finished.
     */
    public static IMMonitor create()
    {
        IMMonitor localRef = new IMMonitor();
        localRef.register();

        return localRef;
    }

    /**
     * Each call adds one entry to the map owned by AbstractMonitor; a repeated name would be
     * ignored, so every name here must be unique.
     */
    @Override
    protected void registerVariables()
    {
        // Name lookups are exact and case-sensitive, so "imServiceId" and the upper-case file
        // transfer names must be passed to logValue exactly as written here.
        addByteVariable( "imServiceId"                                  , IM_SERVICE_ID                    );
        addByteVariable( "FILETRANSFER_COMPLETED_SIZE"                  , FILETRANSFER_COMPLETED_SIZE                                          );
        addByteVariable( "FILETRANSFER_INBOUND_CANCELED_EXCEEDED_LIMITS", FILETRANSFER_INBOUND_CANCELED_EXCEEDED_LIMITS                        );
        addByteVariable( "FILETRANSFER_INBOUND_CANCELED_IDLE"           , FILETRANSFER_INBOUND_CANCELED_IDLE                                   );
        addByteVariable( "FILETRANSFER_INBOUND_CANCELED_IN_PROGRESS"    , FILETRANSFER_INBOUND_CANCELED_IN_PROGRESS                            );
        addByteVariable( "FILETRANSFER_INBOUND_CANCELED_INVITATION"     , FILETRANSFER_INBOUND_CANCELED_INVITATION                             );
        addByteVariable( "FILETRANSFER_INBOUND_COMPLETED"               , FILETRANSFER_INBOUND_COMPLETED                                       );
        addByteVariable( "FILETRANSFER_INBOUND_FAILED"                  , FILETRANSFER_INBOUND_FAILED                                          );
        addByteVariable( "FILETRANSFER_INBOUND_INVITED"                 , FILETRANSFER_INBOUND_INVITED                                         );
        addByteVariable( "FILETRANSFER_INBOUND_OPTIMIZED"               , FILETRANSFER_INBOUND_OPTIMIZED                                       );
        addByteVariable( "FILETRANSFER_INBOUND_TIMEDOUT_IN_PROGRESS"    , FILETRANSFER_INBOUND_TIMEDOUT_IN_PROGRESS                            );
        addByteVariable( "FILETRANSFER_INBOUND_TIMEDOUT_NOT_ACCEPTED"   , FILETRANSFER_INBOUND_TIMEDOUT_NOT_ACCEPTED                           );
        addByteVariable( "FILETRANSFER_OUTBOUND_CANCELED_EXCEEDED_LIMITS", FILETRANSFER_OUTBOUND_CANCELED_EXCEEDED_LIMITS                       );
        addByteVariable( "FILETRANSFER_OUTBOUND_CANCELED_IDLE"          , FILETRANSFER_OUTBOUND_CANCELED_IDLE                                  );
        addByteVariable( "FILETRANSFER_OUTBOUND_CANCELED_IN_PROGRESS"   , FILETRANSFER_OUTBOUND_CANCELED_IN_PROGRESS                           );
        addByteVariable( "FILETRANSFER_OUTBOUND_CANCELED_INVITATION"    , FILETRANSFER_OUTBOUND_CANCELED_INVITATION                            );
        addByteVariable( "FILETRANSFER_OUTBOUND_COMPLETED"              , FILETRANSFER_OUTBOUND_COMPLETED                                      );
        addByteVariable( "FILETRANSFER_OUTBOUND_FAILED"                 , FILETRANSFER_OUTBOUND_FAILED                                         );
        addByteVariable( "FILETRANSFER_OUTBOUND_INVITED"                , FILETRANSFER_OUTBOUND_INVITED                                        );
        addByteVariable( "FILETRANSFER_OUTBOUND_TIMEDOUT_IN_PROGRESS"   , FILETRANSFER_OUTBOUND_TIMEDOUT_IN_PROGRESS                           );
        addByteVariable( "FILETRANSFER_OUTBOUND_TIMEDOUT_NOT_ACCEPTED"  , FILETRANSFER_OUTBOUND_TIMEDOUT_NOT_ACCEPTED                          );
        // The remaining names switch to mixed case; these strings, not the constant names, are
        // what callers pass to logValue.
        addByteVariable( "ImBuddyListActivity"                          , IM_BUDDY_LIST_ACTIVITY                                               );
        addByteVariable( "ImLogins"                                     , IM_LOGINS                                                            );
        addByteVariable( "ImLogouts"                                    , IM_LOGOUTS                                                           );
        addByteVariable( "ImMessages"                                   , IM_MESSAGES                                                          );
        addByteVariable( "ImPresences"                                  , IM_PRESENCES                                                         );
        addByteVariable( "ImSessionContentSize"                         , IM_SESSION_CONTENT_SIZE                                              );
        addByteVariable( "ImSessionDropped"                             , IM_SESSION_DROPPED                                                   );
        addByteVariable( "ImSessionPacketCount"                         , IM_SESSION_PACKET_COUNT                                              );
        addByteVariable( "ImSessionTimeout"                             , IM_SESSION_TIMEOUT                                                   );
        addByteVariable( "ImSessions"                                   , IM_SESSIONS                                                          );
        // The same two names exist in BBAuthMonitor; each monitor keeps its own map, so a call
        // reaches whichever monitor CompositeMonitor built.
        addByteVariable( "SRPConnectionSuccesses"                       , SRP_CONNECTION_SUCCESSES                                             );
        addByteVariable( "SRPConnectionFailures"                        , SRP_CONNECTION_FAILURES                                              );
    }
}
