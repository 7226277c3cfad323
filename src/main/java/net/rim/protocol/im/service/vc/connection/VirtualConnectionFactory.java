/*
 * Builds each virtual connection with a fixed time to live of 15 * 60 = 900.
 */
package net.rim.protocol.im.service.vc.connection;

public class VirtualConnectionFactory {
    private final int timeToLive = 15 * 60;

    public VirtualConnectionFactory() {
    }

    public VirtualConnection create(String serviceId, int channel, VirtualConnectionListener listener) {
        return new VirtualConnection(serviceId, channel, timeToLive, listener);
    }
}
