/*
 * Selects the proxy configuration in effect by reading properties on every call and returning one
 * of three lazily created singletons: manual, automatic or disabled. Callers then ask the returned
 * configuration for proxies. resetProxyActiveState reaches only the automatic and manual
 * configurations.
 */
package net.rim.web.httpproxy;

import net.rim.application.ipproxyservice.RimPublicProperties;

public class HttpProxyManager {
    public static final int MANUAL_HTTPPROXYCONFIGURATION = 1;
    public static final int AUTO_HTTPPROXYCONFIGURATION = 2;
    /**
     * This constant is private, so outside callers reach the disabled configuration by passing any
     * value other than 1 or 2.
     */
    private static final int DISABLED_HTTPPROXYCONFIGURATION = 3;

    private static HttpProxyManager singInstance = null;

    public static synchronized HttpProxyManager getInstance() {
        if (singInstance == null) {
            singInstance = new HttpProxyManager();
        }
        return singInstance;
    }

    public HttpProxyConfiguration getActiveHttpProxyConfiguration() {
        switch (identifyCurrentConfiguration()) {
            case MANUAL_HTTPPROXYCONFIGURATION:
                return ManualHttpProxyConfiguration.getInstance();
            case AUTO_HTTPPROXYCONFIGURATION:
                return AutoHttpProxyConfiguration.getInstance();
            default:
                return DisabledHttpProxyConfiguration.getInstance();
        }
    }

    /**
     * Any other number, such as 0 or 3, yields the disabled configuration.
     */
    public HttpProxyConfiguration getHttpProxyConfiguration(int configuration) {
        switch (configuration) {
            case MANUAL_HTTPPROXYCONFIGURATION:
                return ManualHttpProxyConfiguration.getInstance();
            case AUTO_HTTPPROXYCONFIGURATION:
                return AutoHttpProxyConfiguration.getInstance();
            default:
                return DisabledHttpProxyConfiguration.getInstance();
        }
    }

    public void resetProxyActiveState() {
        // getInstance creates each singleton if it is absent, and constructing the manual one runs
        // its refresh against the Admin service. The disabled configuration is skipped because it
        // holds no active state to reset.
        AutoHttpProxyConfiguration.getInstance().resetProxyActiveState();
        ManualHttpProxyConfiguration.getInstance().resetProxyActiveState();
    }

    /**
     * proxyEnabled false gives disabled whatever proxyAutoConfig says. proxyEnabled true with
     * proxyAutoConfig true gives auto when AutoHttpProxyConfiguration.enabled() returns true and
     * disabled otherwise. proxyEnabled true with proxyAutoConfig false gives manual. Both
     * properties default to false, so missing properties give disabled.
     */
    private int identifyCurrentConfiguration() {
        boolean manual = false;
        boolean autoproxy_enabled = false;

        RimPublicProperties properties = RimPublicProperties.getInstance();

        manual = properties.getBooleanProperty("application.handler.http.proxyEnabled", false);

        if (manual) {
            autoproxy_enabled = properties.getBooleanProperty("application.handler.http.proxyAutoConfig", false);

            if (autoproxy_enabled) {
                if (AutoHttpProxyConfiguration.enabled()) {
                    return AUTO_HTTPPROXYCONFIGURATION;
                } else {
                    return DISABLED_HTTPPROXYCONFIGURATION;
                }
            } else {
                return MANUAL_HTTPPROXYCONFIGURATION;
            }
        } else {
            return DISABLED_HTTPPROXYCONFIGURATION;
        }
    }
}
