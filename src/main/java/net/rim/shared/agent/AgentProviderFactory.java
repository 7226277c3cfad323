/*
 * Lazily creates and holds one AgentService, chosen by providerType. getProvider checks the field
 * and, if it is empty, calls the synchronized initProvider, which checks again before creating
 * anything.
 */
package net.rim.shared.agent;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class AgentProviderFactory {

    public static final int PROVIDER_TYPE_BBM = 0;
    public static final int PROVIDER_TYPE_1   = 1;
    public static final int PROVIDER_TYPE_2   = 2;

    public static final String PROVIDER_CLASS_NAME = "net.rim.protocol.bbm.agent.AgentProviderBBMImpl";
    private static int providerType = PROVIDER_TYPE_BBM;
    private static AgentService provider = null;

    /**
     * Set Provider type (default = PROVIDER_TYPE_BBM)
     * @param type
     */
    public static void setProviderType(int type) {
        // Has effect only before a provider exists; once one is created, it is returned unchanged.
        providerType = type;
    }

    private static synchronized AgentService initProvider() {

        if (provider == null) {
            switch (providerType) {
            case PROVIDER_TYPE_BBM:
                try {
                    // Loads the class by name and needs a public no-argument constructor. Any
                    // failure is only logged and leaves the field null, so the next getProvider
                    // call tries again.
                    provider = (AgentService) Class.forName(PROVIDER_CLASS_NAME).newInstance();
                }
                catch (Throwable t) {
                    SharedLogger.log(LogService.LEVEL_ERROR, "AgentProvider Exception: " + t.toString());
                }
                break;

            // PROVIDER_TYPE_1 and PROVIDER_TYPE_2 end here, so getProvider returns null for them.
            default:
                SharedLogger.log(LogService.LEVEL_ERROR, "AgentProvider not implemented");
            }
        }
        return provider;
    }

    /**
     * Retrieves an Agent service provider
     * @return AgentProvider implementation of the requested type
     */
    public static AgentService getProvider() {
        if (provider == null) {
            initProvider();
        }
        return provider;
    }

  }
