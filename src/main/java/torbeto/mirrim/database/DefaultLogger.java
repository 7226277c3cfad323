package torbeto.mirrim.database;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class DefaultLogger extends HandlerLogger {
    
    private static boolean enabled = false;
    private static final String defaultTag = "DEFAULT";

    public DefaultLogger() {
    
    }
    
    // Use this to know if logging is turned on or off so you 
    // can elect to provide whatever extra logging you deem useful.
    public static boolean isEnabled() {
        return enabled;
    }
    
    // Logging is off by default, you can enable it at run time if you want it. 
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }
    
    // A custom logging method for just a general purpose message log thing. 
    public static void logDefault(String logStr) {
        if( enabled )
        {
            log(LogService.LEVEL_DEBUG, defaultTag, logStr); 
        }
    }

    /**
     * This method creates a PaneLogAttribute object and populates it with the given event and device data and
     * the attributes of the ProtocolConnection.
     * If logging is turned off, nothing is logged. If logging is turned on, the attribute is logged at level 4.
     * @param event the string identifying the event
     * @param devicePin contains the device's PIN
     * @param connectionId contains the connection ID
     * @param connection the connection whose attributes are logged
     * @param size contains the size to log
     */
    public static void logConnection(String event, String devicePin, int connectionId, ProtocolConnection connection, int size) {
        
        if ( enabled )
        {
            PaneLogAttribute attribute = new PaneLogAttribute();
            
            // append the event identifying data to the PaneLogAttribute object
            attribute.append(PushHandlerLogConstants.Attribute_EVENT, event);
            
            if ( devicePin != null && devicePin.length() > 0 ) {
                DeviceMappings mappings = DeviceMappings.getInstance();                    
                String deviceID = mappings.getPin(devicePin, false);
                if ( deviceID != null && deviceID.length() > 0 ) 
                    attribute.append(PushHandlerLogConstants.Attribute_DEVICEPIN, deviceID);
                String userID = mappings.getUserId(devicePin, false);
                if ( userID != null && userID.length() > 0 ) 
                    attribute.append(PushHandlerLogConstants.Attribute_USERID, userID);

                //If both are null, log the thing sent.
                if( null == deviceID && null == userID && null != devicePin )
                {
                    attribute.append(PushHandlerLogConstants.Attribute_DEVICEPIN, devicePin);
                }
            }
        
            // append the ConnectionID attribute to the PaneLogAttribute object
            attribute.append(PushHandlerLogConstants.Attribute_CONNECTIONID, connectionId);

            connection.appendLogAttributes(attribute);
            // append the Size attribute to the PaneLogAttribute object
            attribute.append(PushHandlerLogConstants.Attribute_SIZE, size);

            // log at level 4
            log(LogService.LEVEL_DEBUG, defaultTag, attribute.toString());
        }
    }
    
    // When a new connection is started, this method is called to log the connection in a general manner
    public static void logStarted(String devicePin, int connectionId, ProtocolConnection connection) {
        if( enabled )
        {
            PaneLogAttribute attribute = new PaneLogAttribute();
            
            //  plug in start event tag
            attribute.append(PushHandlerLogConstants.Attribute_EVENT, PushHandlerLogConstants.Value_Started);
            //  plug device pin
            attribute.append(PushHandlerLogConstants.Attribute_DEVICEPIN, devicePin);
            // append the ConnectionID attribute to the PaneLogAttribute object
            attribute.append(PushHandlerLogConstants.Attribute_CONNECTIONID, connectionId);
            // append the connection's own log attributes
            connection.appendLogAttributes(attribute);
            // log at level 4
            log(LogService.LEVEL_DEBUG, defaultTag, attribute.toString());
        }
        
    }
    
    // When a new connection is stopped, this method is called 
    public static void logStopped(String devicePin, int connectionId, ProtocolConnection connection) {
        if( enabled )
        {
            PaneLogAttribute attribute = new PaneLogAttribute();
            
            // plug in the stop tag
            attribute.append(PushHandlerLogConstants.Attribute_EVENT, PushHandlerLogConstants.Value_Stopped);
            // plug in device pin
            attribute.append(PushHandlerLogConstants.Attribute_DEVICEPIN, devicePin);
            // append the ConnectionID attribute to the PaneLogAttribute object
            attribute.append(PushHandlerLogConstants.Attribute_CONNECTIONID, connectionId);
            // append the connection's own log attributes
            connection.appendLogAttributes(attribute);
            // log at level 4
            log( LogService.LEVEL_DEBUG, defaultTag, attribute.toString());
        }
    }
    
    // Log a PaneLogAttribute passed in
    public static void logAttribute( PaneLogAttribute attribute ) {
        if( enabled ) {
            log(LogService.LEVEL_DEBUG, defaultTag, attribute);
        }
    }
    
    public static void logThrowable(Throwable tee) {
        logStackTraceOfThrowable(defaultTag, tee);
    }
    
}
