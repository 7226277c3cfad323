/*
 * Lazily creates and caches one DeviceTransport for the process. Only the internal type is built,
 * by reflection from IMPLEMENTATION_CLASS_NAME. The external type, and any other type, only log
 * and leave the transport null.
 */
package net.rim.shared.agent.transport;

import net.rim.shared.SharedLogger;

/**
 * AgentTransport factory
 * 
 */
public class DeviceTransportFactory {
    public static final int TYPE_INTERNAL = 0;
    public static final int TYPE_EXTERNAL = 1;
    public static final String IMPLEMENTATION_CLASS_NAME="net.rim.protocol.bbm.agent.DeviceTransportBBMImpl";
    public static final String EMPTY="";

    /**
     * Takes effect only before a transport has been created, since the cached instance is never
     * replaced.
     */
    private static int transportType = TYPE_INTERNAL;
    private static DeviceTransport transport = null;

    public static void setTransportType(int transportType) {
        DeviceTransportFactory.transportType = transportType;
    }

    private static synchronized DeviceTransport createTransport() {
        // Rechecked under the class lock, so concurrent callers of getTransport create at most one
        // instance.
        if (transport == null) {
            switch (transportType) {
                case TYPE_INTERNAL:
                    try {
                        transport = (DeviceTransport)
                                (Class.forName(IMPLEMENTATION_CLASS_NAME).newInstance());
                    } catch (Throwable t) {
                        // On failure the transport stays null, so every later getTransport call
                        // tries again.
                        SharedLogger.log(1, "DeviceTransportFactory Exception: "+t.toString());
                    }
                    break;
                case TYPE_EXTERNAL:
                default:
                    SharedLogger.log(1, "DeviceTransportFactory, InternalTransport not implemented");
                    break;
            }
        }
        return transport;
    }

    public static DeviceTransport getTransport() {
        if (transport == null)
            createTransport();
        return transport;
    }
}
