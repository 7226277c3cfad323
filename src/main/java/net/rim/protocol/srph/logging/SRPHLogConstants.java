/*
 * Holds the log strings this layer uses. Each one is looked up once, when the class is
 * initialized, by passing a resource code to SRPHLogger.getResource, which returns LogEvent's
 * translation. Event and attribute names not declared here come from ServiceLogConstants.
 */
package net.rim.protocol.srph.logging;

import net.rim.service.logging.ServiceLogConstants;

/**
 * Class containing various constants used in logging errors and output from
 * this protocol layer.
 */
public class SRPHLogConstants extends ServiceLogConstants
{

    ///////////////////////////////////////////////////////////////////////////
    //  Layer

    public static String Layer;

    ///////////////////////////////////////////////////////////////////////////
    //  Value

    public static final String Value_CreatedQueue   = SRPHLogger.getResource("CREATEDQUEUE");

    public static final String Value_RemovedQueue   = SRPHLogger.getResource("REMOVEDQUEUE");

    public static final String Value_Dropped   		= SRPHLogger.getResource("DROPPED");

    public static final String Value_CancelledPacket= SRPHLogger.getResource("CANCELLEDPACKET");

    ///////////////////////////////////////////////////////////////////////////
    //  Attribute

    public static final String Attribute_TAG       = SRPHLogger.getResource("TAG");

    /**
     * Used by the sending queue manager to tag queue-creation log lines with the destination key.
     */
    public static final String Attribute_DEVICEPIN = SRPHLogger.getResource("DEVICEPIN");
    
}
