/*
 * Stand-in for the PIN filtering of the device messenger server, a separate product whose code
 * is not in the sources: only what the server's admin commands call. It is enabled between start()
 * and stop(), and blocks no PIN.
 */
package net.rim.protocol.bbm.pinfiltering;

public final class BBMPinFilteringService {

    private static final BBMPinFilteringService INSTANCE = new BBMPinFilteringService();

    private volatile boolean enabled;

    private BBMPinFilteringService() {
    }

    public static BBMPinFilteringService getInstance() {
        return INSTANCE;
    }

    public void start() {
        enabled = true;
    }

    public void stop() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
