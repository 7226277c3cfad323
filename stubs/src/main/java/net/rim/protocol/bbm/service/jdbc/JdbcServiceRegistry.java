/*
 * Stand-in for the JDBC service registry of the device messenger server, a separate product whose
 * code is not in the sources: it keeps the JDBC service registered for a context, where the agent
 * provider (net.rim.protocol.bbm.agent.AgentProviderBBMImpl) reads it.
 */
package net.rim.protocol.bbm.service.jdbc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.protocol.bbm.service.BbmServiceContext;
import net.rim.shared.service.jdbc.JdbcService;

public final class JdbcServiceRegistry {

    private static final Map<BbmServiceContext, JdbcService> SERVICES =
            new ConcurrentHashMap<BbmServiceContext, JdbcService>();

    private JdbcServiceRegistry() {
    }

    /**
     * A null service (the JDBC service could not be created) leaves the context without one.
     */
    public static void register(BbmServiceContext context, JdbcService service) {
        if (service == null) {
            SERVICES.remove(context);
        }
        else {
            SERVICES.put(context, service);
        }
    }

    /**
     * @return the service registered for the context, or null
     */
    public static JdbcService getService(BbmServiceContext context) {
        return SERVICES.get(context);
    }
}
