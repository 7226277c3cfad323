/*
 * Keeps process-wide state of the service book pusher in static fields: the protocol object, its
 * properties, the service and a stopping flag. Each getter returns whatever its setter last
 * stored, so it gives null or false until startup code sets it. Instances carry no state of their
 * own.
 */
package net.rim.protocol.servicebookpusher;

import java.util.Properties;

import net.rim.service.Service;

public class SBPusherSharedData
    {
    private static SBPusherProtocol protocol;
    private static Properties properties = null;
    private static Service service = null;
    /**
     * Starts false and changes only through setLayerStopping.
     */
    private static boolean layerStopping = false;
    
    public SBPusherSharedData()
        {
        super();
        }
    
    public static Properties getProperties()
        {
        return properties;
        }
    
    public static Service getService()
        {
        return service;
        }
    
    public static void setProperties(Properties newProperties)
        {
        properties = newProperties;
        }
    
    public static void setService(Service newService)
        {
        service = newService;
        }
    
    public static boolean isLayerStopping()
        {
        return layerStopping;
        }
    
    public static void setLayerStopping(boolean layerStoppingNew)
        {
        layerStopping = layerStoppingNew;
        }
    
    public static SBPusherProtocol getProtocol()
        {
        return protocol;
        }
    
    public static void setProtocol(SBPusherProtocol protocolNew)
        {
        protocol = protocolNew;
        }
    
    }
