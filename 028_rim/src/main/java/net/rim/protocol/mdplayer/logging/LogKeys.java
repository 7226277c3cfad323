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
    
}
