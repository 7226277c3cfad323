/*
 * Stand-in for the system settings of the device messenger server, a separate product whose
 * code is not in the sources: only what the server's admin commands call. It has no settings of
 * its own, so reloading finds nothing to read.
 */
package net.rim.protocol.bbm.config;

public final class BBMSystemProperties {

    private static final BBMSystemProperties INSTANCE = new BBMSystemProperties();

    private long lastReload;

    private BBMSystemProperties() {
    }

    public static BBMSystemProperties getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the settings again.
     */
    public synchronized void reload() {
        lastReload = System.currentTimeMillis();
    }
}
