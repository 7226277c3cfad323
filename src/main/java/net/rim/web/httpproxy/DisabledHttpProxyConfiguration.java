/*
 * Used when proxying is off: every call returns the same one-element array holding a direct proxy,
 * whatever the method ID and URL.
 */
package net.rim.web.httpproxy;

import java.util.regex.Pattern;

import net.rim.web.httpproxy.logging.HttpProxyLogger;

public class DisabledHttpProxyConfiguration implements HttpProxyConfiguration {
    private static DisabledHttpProxyConfiguration singInstance = null;
    /**
     * This is a direct proxy that applies to every URL.
     */
    private static final HttpProxy[] DIRECT_PROXY_ARRAY = { new HttpProxy() };
    static {
        // The default constructor leaves the pattern null, and appliesTo returns false for a null
        // pattern. Setting ".*" without negation makes the proxy match every URL. Static
        // initializers run in textual order, so the array already exists here.
        DIRECT_PROXY_ARRAY[0].setPattern(Pattern.compile(".*"), false);
    }

    static synchronized DisabledHttpProxyConfiguration getInstance() {
        if (singInstance == null) {
            singInstance = new DisabledHttpProxyConfiguration();
        }
        return singInstance;
    }

    private DisabledHttpProxyConfiguration() {
    }

    public HttpProxy[] getProxies(String methodID, String fullURLOfTransaction) {
        HttpProxyLogger.log(5, HttpProxyLogger.getResource("HTTPPROXY_DISABLED_GETPROXY"));
        return DIRECT_PROXY_ARRAY;
    }

    /**
     * There is nothing to reset, because the direct proxy has EXCLUDE type and setActive never
     * makes it inactive.
     */
    public void resetProxyActiveState() {
        // do nothing

    }
}
