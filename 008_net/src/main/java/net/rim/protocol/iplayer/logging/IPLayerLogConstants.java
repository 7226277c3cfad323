package net.rim.protocol.iplayer.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.service.logging.ServiceLogConstants;

public class IPLayerLogConstants extends ServiceLogConstants
{
    public static String Layer;
    
    public static final String Attribute_CONNECTIONHANDLER = IPLayerLogger.getResource("CONNECTIONHANDLER");
    
    public static final String Attribute_TAG = IPLayerLogger.getResource("TAG");
    public static final String Attribute_FLOWCONTROLTIMEOUT = IPLayerLogger.getResource("FLOWCONTROLTIMEOUT");
    
    public static final String Attribute_CONNECTIONID = IPLayerLogger.getResource("CONNECTIONID");
    public static final String Attribute_SENDINGQUEUE = IPLayerLogger.getResource("SENDINGQUEUE");
    public static final String Attribute_DOMAINNAME = IPLayerLogger.getResource("DOMAINNAME");
    public static final String Attribute_PROTOCOL = IPLayerLogger.getResource("PROTOCOL");
    public static final String Attribute_TYPE = IPLayerLogger.getResource("TYPE");
    public static final String Attribute_PORT = IPLayerLogger.getResource("PORT");
    public static final String Attribute_ERRORCODE = IPLayerLogger.getResource("ERRORCODE");
    public static final String Attribute_ERRORMSG = IPLayerLogger.getResource("ERRORMSG");
    public static final String Attribute_INFOMSG = IPLayerLogger.getResource("INFO");
    public static final String Attribute_SEQUENCE = IPLayerLogger.getResource("SEQUENCE");
    public static final String Attribute_DEVICEPIN = IPLayerLogger.getResource("DEVICEPIN");
    public static final String Attribute_USERID = IPLayerLogger.getResource("USERID");
    
    /**
     * The attribute printed out as the key depends on the SRP capabilities:
     * UID when the UID capability bit is set, PIN otherwise.
     */
    static
    {
        int capabilities = 0;
        RimPublicProperties publicProps = RimPublicProperties.getInstance();
        capabilities = publicProps.getIntProperty("SRP.capability", 0);
            
        if ((capabilities & 1) == 1)
            Attribute_CONNECTIONKEY = IPLayerLogger.getResource("UIDCONNECTIONKEY");
        else    
            Attribute_CONNECTIONKEY = IPLayerLogger.getResource("PINCONNECTIONKEY");
    }
    
    public static String Attribute_CONNECTIONKEY;
    public static final String Attribute_QUEUESIZE = IPLayerLogger.getResource("QUEUESIZE");

    // Values
    public static final String Value_Connection = IPLayerLogger.getResource("CONNECTION");
    public static final String Value_Connected = IPLayerLogger.getResource("CONNECTED");
    public static final String Value_Disconnected = IPLayerLogger.getResource("DISCONNECTED");
    public static final String Value_StartExecuting = IPLayerLogger.getResource("STARTEXECUTING");
    public static final String Value_EndExecuting = IPLayerLogger.getResource("ENDEXECUTING");
    public static final String Value_CreatedQueue = IPLayerLogger.getResource("CREATEDQUEUE");
    public static final String Value_QueueSize = IPLayerLogger.getResource("QUEUESIZE");
    public static final String Value_RemovedQueue = IPLayerLogger.getResource("REMOVEDQUEUE");
    public static final String Value_RemovedSendQueue = IPLayerLogger.getResource("REMOVEDSENDQUEUE");
    public static final String Value_RemovedRecvQueue = IPLayerLogger.getResource("REMOVEDRECVQUEUE");
    
    public static final String Value_Refused = IPLayerLogger.getResource("REFUSED");
    public static final String Value_Dropped = IPLayerLogger.getResource("DROPPED");
    public static final String Value_CancelledPacket = IPLayerLogger.getResource("CANCELLEDPACKET");
}
