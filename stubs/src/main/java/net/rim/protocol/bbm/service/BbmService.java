/*
 * Stand-in for the device messenger service, a separate product whose code is not in the
 * sources (the relay graph starts it with the "bbm" feature): only what the server calls.
 */
package net.rim.protocol.bbm.service;

public final class BbmService {

    private static volatile boolean initialized;

    private BbmService() {
    }

    public static void initialize() {
        initialized = true;
    }
}
