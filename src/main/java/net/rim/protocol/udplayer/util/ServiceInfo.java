package net.rim.protocol.udplayer.util;

import net.rim.service.support.ResourceKeys;

/**
 * <code>ServiceInfo</code> holds the service name. It is used in logging
 * for UdpLayer entities.   
 */
public class ServiceInfo extends ResourceKeys
{
    /**
     * Assigned by UdpLayer.initialize from the service id. Every UdpLog line carries it under
     * LAYER_KEY.
     */
    public static String serviceName;
}
