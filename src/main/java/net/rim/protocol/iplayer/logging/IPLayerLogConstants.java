/*
 * Defines the localized attribute names and value strings the IP layer uses in log lines. Each one
 * is looked up once through LogHelper.getResource when the class loads. Most are final constants,
 * but Layer and Attribute_CONNECTIONKEY are mutable statics, and the connection key label is
 * chosen at load time from the SRP.capability property. Static initialization runs in text order:
 * the static block runs after the attribute constants above it and before QUEUESIZE and the value
 * strings below it.
 */
package net.rim.protocol.iplayer.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.service.logging.ServiceLogConstants;

public class IPLayerLogConstants extends ServiceLogConstants
{
    /**
     * Not set here, so it stays null until assigned elsewhere; IPLayerLogger writes it as the
     * layer attribute on every log line.
     */
    public static String Layer;
    
    public static final String Attribute_CONNECTIONHANDLER = LogHelper.getResource("CONNECTIONHANDLER");
    
    public static final String Attribute_TAG = LogHelper.getResource("TAG");
    public static final String Attribute_FLOWCONTROLTIMEOUT = LogHelper.getResource("FLOWCONTROLTIMEOUT");
    
    public static final String Attribute_CONNECTIONID = LogHelper.getResource("CONNECTIONID");
    public static final String Attribute_SENDINGQUEUE = LogHelper.getResource("SENDINGQUEUE");
    public static final String Attribute_DOMAINNAME = LogHelper.getResource("DOMAINNAME");
    public static final String Attribute_PROTOCOL = LogHelper.getResource("PROTOCOL");
    public static final String Attribute_TYPE = LogHelper.getResource("TYPE");
    public static final String Attribute_PORT = LogHelper.getResource("PORT");
    public static final String Attribute_ERRORCODE = LogHelper.getResource("ERRORCODE");
    public static final String Attribute_ERRORMSG = LogHelper.getResource("ERRORMSG");
    public static final String Attribute_INFOMSG = LogHelper.getResource("INFO");
    public static final String Attribute_SEQUENCE = LogHelper.getResource("SEQUENCE");
    public static final String Attribute_DEVICEPIN = LogHelper.getResource("DEVICEPIN");
    public static final String Attribute_USERID = LogHelper.getResource("USERID");
    
    /**
     * The attribute printed out as the key depends on the SRP capabilities:
     * UID when the UID capability bit is set, PIN otherwise.
     */
    static
    {
        int capabilities = 0;
        // A missing property falls back to 0, which selects the PIN label.
        capabilities = RimPublicProperties.getInstance().getIntProperty("SRP.capability", 0);
            
        // Only bit 0 decides: capabilities 3 gives 3 & 1 = 1 and the UID label, while 2 gives 0
        // and the PIN label.
        if ((capabilities & 1) == 1)
            Attribute_CONNECTIONKEY = LogHelper.getResource("UIDCONNECTIONKEY");
        else    
            Attribute_CONNECTIONKEY = LogHelper.getResource("PINCONNECTIONKEY");
    }
    
    /**
     * Declared after the static block that assigns it; since it has no initializer here, the value
     * chosen in the block is kept.
     */
    public static String Attribute_CONNECTIONKEY;
    public static final String Attribute_QUEUESIZE = LogHelper.getResource("QUEUESIZE");

    // Values
    public static final String Value_Connection = LogHelper.getResource("CONNECTION");
    public static final String Value_Connected = LogHelper.getResource("CONNECTED");
    public static final String Value_Disconnected = LogHelper.getResource("DISCONNECTED");
    public static final String Value_StartExecuting = LogHelper.getResource("STARTEXECUTING");
    public static final String Value_EndExecuting = LogHelper.getResource("ENDEXECUTING");
    public static final String Value_CreatedQueue = LogHelper.getResource("CREATEDQUEUE");
    /**
     * Uses the same resource key as Attribute_QUEUESIZE, so both hold the same text.
     */
    public static final String Value_QueueSize = LogHelper.getResource("QUEUESIZE");
    public static final String Value_RemovedQueue = LogHelper.getResource("REMOVEDQUEUE");
    public static final String Value_RemovedSendQueue = LogHelper.getResource("REMOVEDSENDQUEUE");
    public static final String Value_RemovedRecvQueue = LogHelper.getResource("REMOVEDRECVQUEUE");
    
    public static final String Value_Refused = LogHelper.getResource("REFUSED");
    public static final String Value_Dropped = LogHelper.getResource("DROPPED");
    public static final String Value_CancelledPacket = LogHelper.getResource("CANCELLEDPACKET");
}
