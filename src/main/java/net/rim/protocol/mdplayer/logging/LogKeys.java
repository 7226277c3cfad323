/*
 * Supplies the field names that the MDP layer's packets and threads use when they build
 * PaneLogAttribute entries. Some names are looked up through ProtocolLog.getResource when the
 * class loads. Others reuse constants inherited from ResourceKeys. The lower-case fields are the
 * names callers read, such as ControlPacketAck.appendLogAttributes using typeKey and
 * referenceIdKey.
 */
package net.rim.protocol.mdplayer.logging;

import net.rim.service.support.ResourceKeys;

public class LogKeys extends ResourceKeys
{
    /**
     * Not final: writeLog reads it for every logged line, so it must be set before logging to name
     * the layer.
     */
    public static String logComponent;

    /**
     * These keys are translated once, when the class is loaded, and keep that text afterwards.
     */
    public static final String COMMAND_KEY = ProtocolLog.getResource("COMMAND");
    public static final String REFERENCE_ID_KEY = ProtocolLog.getResource("REFERENCEID");
    public static final String SEQUENCE_NUMBER_KEY = ProtocolLog.getResource("SEQUENCENUMBER");
    public static final String TYPE_KEY = ProtocolLog.getResource("TYPE");
    
    public static final String SOURCE_ROUTING_POINT_KEY = ProtocolLog.getResource("SOURCEROUTINGPOINT");     
    public static final String DESTINATION_ROUTING_POINT_KEY = ProtocolLog.getResource("DESTINATIONROUTINGPOINT");

    public static final String MOREFLAG_KEY = ProtocolLog.getResource("MOREFLAG");
    public static final String ACK_REQUIRED_KEY = ProtocolLog.getResource("ACKREQUIRED");
    public static final String LAST_SEQUENCE_NUMBER_KEY = ProtocolLog.getResource("LASTSEQUENCENUMBER");
    public static final String DATAGRAM_ACK_REQUIRED_KEY = ProtocolLog.getResource("DATAGRAMACKREQUIRED");
    public static final String DROPPED_KEY = ProtocolLog.getResource("DROPPED");
    

    /**
     * The names the packets, threads and the layer read. The first group holds the same texts as
     * the keys above.
     */
    public static final String typeKey = TYPE_KEY;
    public static final String referenceIdKey = REFERENCE_ID_KEY;
    public static final String sequenceNumberKey = SEQUENCE_NUMBER_KEY;
    /**
     * Control packets also log their response-required flag under this name, so it does not always
     * hold a data packet's more flag.
     */
    public static final String moreFlagKey = MOREFLAG_KEY;
    public static final String ackRequiredKey = ACK_REQUIRED_KEY;
    public static final String lastSequenceNumberKey = LAST_SEQUENCE_NUMBER_KEY;
    public static final String datagramAckRequiredKey = DATAGRAM_ACK_REQUIRED_KEY;
    public static final String sourceRoutingPointKey = SOURCE_ROUTING_POINT_KEY;
    public static final String destinationRoutingPointKey = DESTINATION_ROUTING_POINT_KEY;
    public static final String droppedKey = DROPPED_KEY;
    /**
     * From here down to paused/resumed, the names come from constants inherited from ResourceKeys
     * rather than from a ProtocolLog lookup.
     */
    public static final String eventKey = EVENT_KEY;
    public static final String statusKey = STATUS_KEY;
    public static final String versionKey = VERSION_KEY;
    /**
     * threadStartedKey and started both hold STARTED_KEY, and threadStoppedKey and stopped both
     * hold STOPPED_KEY, so either name in a pair logs the same text.
     */
    public static final String threadStartedKey = STARTED_KEY;
    public static final String threadStoppedKey = STOPPED_KEY;
    public static final String initialized = INITIALIZATION_KEY;
    public static final String paused = PAUSED_KEY;
    public static final String resumed = RESUMED_KEY;
    public static final String started = STARTED_KEY;
    public static final String stopped = STOPPED_KEY;
    /**
     * Looked up directly, with no upper-case constant; ControlStatusRequest logs its stream index
     * under this name.
     */
    public static final String streamIndexKey = ProtocolLog.getResource("STREAMINDEX");
    public static final String packetSentKey = ProtocolLog.getResource("PACKETSENT");
    public static final String packetReceivedKey = ProtocolLog.getResource("PACKETRECEIVED");
}
