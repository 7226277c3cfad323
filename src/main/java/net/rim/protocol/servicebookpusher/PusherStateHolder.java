/*
 * Holds the service book pusher's properties, service, protocol and enabled flag in static fields,
 * so any caller reads and sets one shared copy through these static accessors; nothing here
 * synchronizes access to them.
 */
package net.rim.protocol.servicebookpusher;

import java.util.Properties;

import net.rim.service.Service;

/**
 * Static holder for the pusher's shared properties, service, protocol and enabled flag.
 */
public class PusherStateHolder {

    private static Properties properties = null;
    private static Service service = null;
    /**
     * Starts false, while the other fields stay null until their setters are called.
     */
    private static boolean enabled = false;
    private static SBPusherProtocol protocol = null;

    public static Properties getProperties() {
        return properties;
    }

    public static Service getService() {
        return service;
    }

    public static void setProperties(Properties p) {
        properties = p;
    }

    public static void setService(Service s) {
        service = s;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean b) {
        enabled = b;
    }

    public static SBPusherProtocol getProtocol() {
        return protocol;
    }

    public static void setProtocol(SBPusherProtocol aProtocol) {
        protocol = aProtocol;
    }
}
