/*
 * Stand-in for the service context of the device messenger server, a separate product whose
 * code is not in the sources: only what the agent database tool calls. There is one context;
 * services registered for it are found through it (see jdbc/JdbcServiceRegistry).
 */
package net.rim.protocol.bbm.service;

public final class BbmServiceContext {

    private static final BbmServiceContext CONTEXT = new BbmServiceContext();

    private BbmServiceContext() {
    }

    public static BbmServiceContext getContext() {
        return CONTEXT;
    }
}
