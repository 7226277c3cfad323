/*
 * Turns values logged under string names into reports on byte keys. Two lookups feed it, and both
 * are filled by registerVariables while AbstractMonitor's constructor runs. packetTypes maps a
 * wire packet type number to one of keys 1 to 17. The inherited variables map takes every other
 * name to a SingleMetric for its key. logValue checks first for the packet-type name and hands
 * everything else to AbstractMonitor.logValue. Because the private constructor is reached only
 * through create, register is called only on an instance whose two maps are already filled.
 */
package net.rim.shared.service.monitor.bisb;

import java.util.HashMap;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.monitor.MonitorSink;

/**
 * BBM monitor with two lookups: packet-type numbers go through packetTypes, and every other name
 * goes through the inherited variables.
 */
public class BBMMonitor extends AbstractMonitor implements MonitorSink
{
    /**
     * The string equals the name registered for BBM_SERVICE_ID in registerVariables, so logValue
     * with this name goes through the inherited lookup to key 0.
     */
    public static final String BBM_SERVICE_ID_KEY = "bbmServiceId";

    public static final int DEFAULT_INDEX = 0;

    /**
     * Passed to the super constructor as the monitor name, and AbstractMonitor puts it at the
     * start of its unknown-variable log messages.
     */
    static final String    MONITOR_NAME                = "BBMMonitor";

    /**
     * Maps Integer packet types to Byte report keys. It is not final and has no initializer
     * because it is assigned in registerVariables, which runs during the super constructor.
     */
    private HashMap packetTypes;

    /**
     * Keys 1 to 17 count packets per wire packet type, named by the type they count, not in
     * numeric order. Keys 18 and 19 are unused. The reserved keys have no variable name.
     */
    public final static byte BBM_SERVICE_ID                                       = 0;
    public final static byte P2P_PACKET_TYPE_0                                    = 1;
    public final static byte P2P_PACKET_TYPE_1                                    = 2;
    public final static byte P2P_PACKET_TYPE_8                                    = 3;
    public final static byte P2P_PACKET_TYPE_9                                    = 4;
    public final static byte P2P_PACKET_TYPE_16                                   = 5;
    public final static byte P2P_PACKET_TYPE_17                                   = 6;
    public final static byte P2P_PACKET_TYPE_18                                   = 7;
    public final static byte P2P_PACKET_TYPE_2                                    = 8;
    public final static byte P2P_PACKET_TYPE_22                                   = 9;
    public final static byte P2P_PACKET_TYPE_20                                   = 10;
    public final static byte P2P_PACKET_TYPE_5                                    = 11;
    public final static byte P2P_PACKET_TYPE_23                                   = 12;
    public final static byte P2P_PACKET_TYPE_6                                    = 13;
    public final static byte P2P_PACKET_TYPE_19                                   = 14;
    public final static byte P2P_PACKET_TYPE_7                                    = 15;
    public final static byte P2P_PACKET_TYPE_95                                   = 16;
    public final static byte P2P_PACKET_TYPE_21                                   = 17;
    /**
     * Keys 20 and up are reached only by variable name through the inherited lookup, never by
     * packet type.
     */
    public final static byte BUDDY_LIST_ACTIVITY                                  = 20;
    public final static byte P2P_PACKET_SIZE                                      = 21;
    public final static byte P2P_PACKET_COUNT                                     = 22;
    public final static byte SESSIONS                                             = 23;
    public final static byte SESSION_CONTENT_SIZE                                 = 24;
    public final static byte SESSION_PACKET_COUNT                                 = 25;
    public final static byte GROUP_CREATED                                        = 26;
    public final static byte GROUP_CLOSED                                         = 27;
    public final static byte GROUP_INVITATION                                     = 28;
    public final static byte GROUP_DATA                                           = 29;
    public final static byte SRP_CONNECTION_SUCCESSES                             = 30;
    public final static byte SRP_CONNECTION_FAILURES                              = 31;
    public final static byte P2P_DELIVERY_ELAPSED_SIMPLE_MSG                      = 32;
    /**
     * Each delivery and DB-access timing group uses three consecutive keys: elapsed, reserved,
     * then over-threshold. For example, simple messages use 32, 33 and 34, and only 32 and 34 get
     * names.
     */
    public final static byte P2P_DELIVERY_RESERVED_33                             = 33;
    public final static byte P2P_DELIVERY_SIMPLE_MSG_OVER_THRESHOLD               = 34;
    public final static byte P2P_DELIVERY_FILE_TRANSFER                           = 35;
    public final static byte P2P_DELIVERY_RESERVED_36                             = 36;
    public final static byte P2P_DELIVERY_FILE_TRANSFER_OVER_THRESHOLD            = 37;
    public final static byte DB_ACCESS_SET_AVATAR                                 = 38;
    public final static byte DB_ACCESS_REQUEST_AVATAR                             = 39;
    public final static byte DB_ACCESS_DELTA_CONTACT_LIST_UPDATE                  = 40;
    public final static byte DB_ACCESS_ENTIRE_CONTACT_LIST_UPDATE                 = 41;
    public final static byte DB_ACCESS_CONTACT_LIST_UPDATE_REQUEST                = 42;
    public final static byte P2P_DELIVERY_ACKS                                    = 43;
    public final static byte P2P_DELIVERY_RESERVED_44                             = 44;
    public final static byte P2P_DELIVERY_ACKS_OVER_THRESHOLD                     = 45;
    public final static byte DB_ACCESS_AVATAR_UPDATES_ELAPSED                     = 46;
    public final static byte DB_ACCESS_RESERVED_47                                = 47;
    public final static byte DB_ACCESS_AVATAR_UPDATES_OVER_THRESHOLD              = 48;
    public final static byte DB_ACCESS_CONTACT_LIST_UPDATES_ELAPSED               = 49;
    public final static byte DB_ACCESS_RESERVED_50                                = 50;
    public final static byte DB_ACCESS_CONTACT_LIST_UPDATES_OVER_THRESHOLD        = 51;
    public final static byte DB_DATABASE_SQL_EXCEPTION                            = 52;
    public final static byte SESSION_PACKETS_DROPPED_QUEUE_OVERFLOW               = 53;
    public final static byte EP2P_PACKETS_DROPPED_QUEUE_OVERFLOW                  = 54;

    /**
     * Being private, the constructor can only be reached through create, so an instance is never
     * handed out without register having been called on it.
     */
    private BBMMonitor()
    {
        // The super constructor calls registerVariables before this constructor returns, so both
        // maps are filled by the time create continues.
        super( CompositeMonitor.MONITOR_ID_BBM, MONITOR_NAME );
    }

    public static BBMMonitor create()
    {
        BBMMonitor localRef = new BBMMonitor();
        // Registration comes after construction, so both lookups are complete when the monitor is
        // registered.
        localRef.register();

        return localRef;
    }

    /**
     * For "BBMp2pPacketType" the value is a packet type, not a measurement, and each call counts
     * one packet by reporting 1. For example, 16 reports 1 under key 5. A fractional value is
     * truncated, so 16.7 counts as type 16.
     */
    @Override
    public void logValue( String name, double value )
    {
        // A null name throws NullPointerException here before the inherited lookup is reached.
        if( name.equals( "BBMp2pPacketType" ) )
        {
            // The cast truncates toward zero, so -0.5 counts as type 0. NaN also becomes 0 and
            // counts as type 0. A huge value saturates to Integer.MAX_VALUE, which has no mapping,
            // so it is dropped.
            Integer intValue = new Integer( ( int )value );

            if( packetTypes.containsKey( intValue ) )
            {
                // The map holds Byte values, so the stored key is unboxed here. For example, type
                // 2 gives key 8.
                byte idOfBBMMonitorHandler = ( (Byte) packetTypes.get( intValue ) ).byteValue();

                try
                {
                    // The reported amount is always 1, whatever the packet type. This calls report
                    // directly instead of reportLong, which is why the rejection is handled in the
                    // catch below.
                    report( idOfBBMMonitorHandler, 1L );
                }
                catch( IllegalArgumentException e )
                {
                    // A rejected report is logged at level 2 without checking whether that level
                    // is enabled.
                    SharedLogger.log( LogService.LEVEL_WARN, "Illegal argument for report() - packet type: " + (int) value + " value: " + value );
                }
            }
            else
            {
                // Unknown packet types are dropped. The message is built even when level 100 is
                // disabled.
                SharedLogger.log( LogService.LEVEL_ALL, "BBMMonitor - Packet type: " + ( int )value + " does not exist." );
            }
        }
        else
        {
            // Every name other than the packet-type one, including "bbmServiceId", goes through
            // the inherited variables map. There an unknown name is dropped, and a known one emits
            // its value through its SingleMetric.
            super.logValue( name, value );
        }
    }

    @Override
    protected void registerVariables()
    {
        // packetTypes is assigned here because this runs from the super constructor. Adding an
        // initializer to the field would reset it to null after this.
        packetTypes  =  new HashMap();

        // The order of these calls doesn't matter. A repeated packet type keeps its first key.
        putPacketType( 0  , P2P_PACKET_TYPE_0  );
        // Each call maps one packet type to its key. For example, logValue("BBMp2pPacketType",
        // 1.0) reports 1 under key 2.
        putPacketType( 1  , P2P_PACKET_TYPE_1  );
        putPacketType( 8  , P2P_PACKET_TYPE_8  );
        putPacketType( 9  , P2P_PACKET_TYPE_9  );
        putPacketType( 16 , P2P_PACKET_TYPE_16 );
        putPacketType( 17 , P2P_PACKET_TYPE_17 );
        putPacketType( 18 , P2P_PACKET_TYPE_18 );
        // Type 2 maps to key 8 even though its constant is declared after types 0 to 18, because
        // the keys follow declaration order, not type number.
        putPacketType( 2  , P2P_PACKET_TYPE_2  );
        putPacketType( 22 , P2P_PACKET_TYPE_22 );
        putPacketType( 20 , P2P_PACKET_TYPE_20 );
        putPacketType( 5  , P2P_PACKET_TYPE_5  );
        putPacketType( 23 , P2P_PACKET_TYPE_23 );
        putPacketType( 6  , P2P_PACKET_TYPE_6  );
        putPacketType( 19 , P2P_PACKET_TYPE_19 );
        putPacketType( 7  , P2P_PACKET_TYPE_7  );
        // 95 is the only mapped type above 23. Types 3, 4 and 10 to 15 have no mapping, so they
        // fall into the unknown-type branch of logValue.
        putPacketType( 95 , P2P_PACKET_TYPE_95 );
        putPacketType( 21 , P2P_PACKET_TYPE_21 );

        // "bbmServiceId" must match BBM_SERVICE_ID_KEY and the name CompositeMonitor logs. The SRP
        // names repeat those of other monitors, but each monitor keeps its own map.
        addByteVariable( "bbmServiceId"             , BBM_SERVICE_ID                            );
        // Names are matched case-sensitively by the HashMap, so "BBMp2pPacketSize" and
        // "BBMP2PPacketSize" are different names, and only the first is registered.
        addByteVariable( "BBMp2pBuddyListActivity"  , BUDDY_LIST_ACTIVITY                       );
        addByteVariable( "BBMp2pPacketSize"         , P2P_PACKET_SIZE                           );
        // Key 22 is separate from the per-type keys, so logging a packet type never changes it.
        // Callers report it by this name on their own.
        addByteVariable( "BBMp2pPacketCount"        , P2P_PACKET_COUNT                          );
        addByteVariable( "BBMSessions"              , SESSIONS                                  );
        addByteVariable( "BBMSessionContentSize"    , SESSION_CONTENT_SIZE                      );
        addByteVariable( "BBMSessionPacketCount"    , SESSION_PACKET_COUNT                      );
        addByteVariable( "BBMGroupCreated"                              , GROUP_CREATED                                      );
        addByteVariable( "BBMGroupClosed"                               , GROUP_CLOSED                                       );
        addByteVariable( "BBMGroupInv"                                  , GROUP_INVITATION                                   );
        addByteVariable( "BBMGroupData"                                 , GROUP_DATA                                         );
        addByteVariable( "SRPConnectionSuccesses"                       , SRP_CONNECTION_SUCCESSES                           );
        addByteVariable( "SRPConnectionFailures"                        , SRP_CONNECTION_FAILURES                            );
        addByteVariable( "BBMP2PMthDeliveryElapsedTimeForSimpleMsg"     , P2P_DELIVERY_ELAPSED_SIMPLE_MSG                    );
        // Each over-threshold name is its elapsed name with "OverThreshold" added, and maps to the
        // key two above the elapsed key, skipping the reserved one in between.
        addByteVariable( "BBMP2PMthDeliveryElapsedTimeForSimpleMsgOverThreshold", P2P_DELIVERY_SIMPLE_MSG_OVER_THRESHOLD   );
        addByteVariable( "BBMP2PMthDeliveryElapsedTimeForFileTransfer"  , P2P_DELIVERY_FILE_TRANSFER                        );
        addByteVariable( "BBMP2PMthDeliveryElapsedTimeForFileTransferOverThreshold", P2P_DELIVERY_FILE_TRANSFER_OVER_THRESHOLD );
        addByteVariable( "BBMP2PMthDeliveryElapsedTimeForAcks"          , P2P_DELIVERY_ACKS                                  );
        addByteVariable( "BBMP2PMthDeliveryElapsedTimeForAcksOverThreshold", P2P_DELIVERY_ACKS_OVER_THRESHOLD                 );
        addByteVariable( "BBMDBAccessForSetAvatar"                      , DB_ACCESS_SET_AVATAR                               );
        addByteVariable( "BBMDBAccessForRequestAvatar"                  , DB_ACCESS_REQUEST_AVATAR                           );
        addByteVariable( "BBMDBAccessForDeltaContactListUpdate"         , DB_ACCESS_DELTA_CONTACT_LIST_UPDATE                );
        addByteVariable( "BBMDBAccessForEntireContactListUpdate"        , DB_ACCESS_ENTIRE_CONTACT_LIST_UPDATE               );
        addByteVariable( "BBMDBAccessForContactListUpdateRequest"       , DB_ACCESS_CONTACT_LIST_UPDATE_REQUEST              );
        addByteVariable( "BBMDBAccessElapsedTimeForAvatarUpdates"       , DB_ACCESS_AVATAR_UPDATES_ELAPSED                  );
        addByteVariable( "BBMDBAccessElapsedTimeForAvatarUpdatesOverThreshold" , DB_ACCESS_AVATAR_UPDATES_OVER_THRESHOLD     );
        addByteVariable( "BBMDBAccessElapsedTimeForContactListUpdates"  , DB_ACCESS_CONTACT_LIST_UPDATES_ELAPSED             );
        addByteVariable( "BBMDBAccessElapsedTimeForContactListUpdatesOverThreshold", DB_ACCESS_CONTACT_LIST_UPDATES_OVER_THRESHOLD );
        addByteVariable( "BBMDatabaseSQLException"                      , DB_DATABASE_SQL_EXCEPTION                          );
        addByteVariable( "BBMSessionPacketsDroppedQueueOverflow"        , SESSION_PACKETS_DROPPED_QUEUE_OVERFLOW             );
        // If a name here repeated an earlier one, addVariable would keep the first key and ignore
        // this one without any message.
        addByteVariable( "BBMEp2pPacketsDroppedQueueOverflow"           , EP2P_PACKETS_DROPPED_QUEUE_OVERFLOW                );
    }

    /**
     * The first handler mapped to a packet type wins.
     */
    private void putPacketType( int packetType, byte handlerId )
    {
        // A fresh Integer finds the stored entry because Integer compares by value, not by
        // identity.
        if( !packetTypes.containsKey( new Integer( packetType ) ) )
        {
            // The key is boxed as a Byte so that logValue can cast the value it gets back to Byte
            // and unbox it.
            packetTypes.put( new Integer( packetType ), new Byte( handlerId ) );
        }
    }
}
