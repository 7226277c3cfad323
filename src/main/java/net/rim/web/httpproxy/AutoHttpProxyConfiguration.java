/*
 * Chooses proxies for each transaction from an automatic proxy configuration and caches the parsed
 * results by proxy string. getProxies first reapplies the auto-config URL from properties, asks
 * the inherited AutoProxy lookup for a proxy string for the URL, and then either returns the
 * cached HttpProxy array for that string or parses and caches a new one. Cached arrays and their
 * proxies are shared between calls, so active flags set on them persist until reset. A native link
 * failure during refresh turns auto-config off in the stored MDS configuration.
 */
package net.rim.web.httpproxy;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.InvalidPropertyValueException;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.MDSProperty;
import net.rim.shared.service.admin.ProxyString;
import net.rim.shared.service.admin.ProxyStringParseException;
import net.rim.utility.LRUMap;
import net.rim.web.autoproxy.AutoProxy;
import net.rim.web.httpproxy.logging.HttpProxyLogger;

public class AutoHttpProxyConfiguration extends AutoProxy implements HttpProxyConfiguration {
    private static final int CACHE_MAX_SIZE = 5;
    /**
     * Created lazily by the synchronized getInstance, so at most one instance exists.
     */
    private static AutoHttpProxyConfiguration singInstance = null;
    private static final ProxyComparator PROXY_COMPARATOR = new ProxyComparator();

    /**
     * Maps a proxy string to its parsed HttpProxy array. Every read and write synchronizes on this
     * map, so lookups and resetProxyActiveState never overlap.
     */
    private Map cache_;

    static synchronized AutoHttpProxyConfiguration getInstance() {
        if (singInstance == null) {
            singInstance = new AutoHttpProxyConfiguration();
        }
        return singInstance;
    }

    private AutoHttpProxyConfiguration() {
        cache_ = new LRUMap(CACHE_MAX_SIZE);
    }

    public HttpProxy[] getProxies(String methodID, String fullURLOfTransaction) {
        HttpProxyLogger.log(5, HttpProxyLogger.getResource("HTTPPROXY_AUTO_GETPROXY"));

        /*
         * Refresh the autoproxy per transaction.
         */
        ProxyString proxyString = null;

        HttpProxy[] proxies = null;

        try {
            // refresh runs on every call, so a changed auto-config URL property takes effect on
            // the next transaction.
            refresh();
        } catch (UnsatisfiedLinkError e) {
            // Unable to initialize. Turn off autoproxy in MDS to avoid potential trouble.
            HttpProxyLogger.log(4, SharedLogger.getResource("AUTORPROXY_INIT_LINK_ERROR"));

            // The exclude array is returned after disabling, so this transaction proceeds without
            // a proxy.
            disableAutoProxy();
            return HttpProxy.EXCLUDE_PROXY_ARRAY;
        }

        try {

            String proxyStr = getProxyForUrl(fullURLOfTransaction);

            // Attempt to retrieve proxies that match the proxy string
            // from cache

            synchronized (cache_) {
            proxies = (HttpProxy[]) cache_.get(proxyStr);

            if (proxies != null) {
                // Sorting reorders the cached array in place, and only when its first proxy is
                // inactive, so the shared array keeps active proxies at the front.
                ProxyComparator.sort(proxies);

                // After sorting, an inactive first element means no proxy is active. All of them
                // are then reactivated so they are retried; for example, an array of two inactive
                // proxies comes back with both set active.
                if (!proxies[0].isActive()) {
                    for (int i = 0; i < proxies.length; i++) {
                        proxies[i].setActive(true);
                    }
                }
            } else {
                proxyString = new ProxyString(proxyStr);

                proxies = proxyString.getProxies();

                // The array instance returned here is the one cached, so active flags that callers
                // change on it are seen by later lookups of the same string.
                cache_.put(proxyStr, proxies);
            }
            }

        } catch (ProxyStringParseException e) {
            // The string is cached only after a successful parse, so a parse failure leaves
            // nothing in the cache and is retried on the next call.
            SharedLogger.log(2, ApplicationLogger.getResource("INVALID_PROXY_STRING"));
            proxies = HttpProxy.EXCLUDE_PROXY_ARRAY;
        } catch (IOException e) {
            SharedLogger.log(2, e.getLocalizedMessage());
            proxies = HttpProxy.EXCLUDE_PROXY_ARRAY;
        }

        return proxies;
    }

    public void resetProxyActiveState() {
        synchronized (cache_) {
            // Reactivates every proxy in every cached array.
            Iterator iterator = cache_.values().iterator();
            HttpProxy[] proxies;
            while (iterator.hasNext()) {
                proxies = (HttpProxy[]) iterator.next();

                for (int i = 0; i < proxies.length; i++) {
                    proxies[i].setActive(true);
                }
            }
        }
    }

    private void refresh() throws UnsatisfiedLinkError {
        RimPublicProperties properties = RimPublicProperties.getInstance();
        // The URL is pushed only when auto-config is on, and an empty string is used when the URL
        // property is absent.
        boolean autoproxy = properties.getBooleanProperty("application.handler.http.proxyAutoConfig", false);

        if (autoproxy) {
            String url = properties.getProperty("application.handler.http.proxyAutoConfigURL", "");
            AutoProxy.setAutoConfigURL(url);
        }
    }

    /**
     * Sets the auto-config property to false in the stored MDS configuration. It returns silently
     * when the Admin service, the BESName property or the MDS property is missing, or when a
     * ServiceException occurs. An invalid value is ignored and the configuration is still saved.
     * The log line is written only after the save returns.
     */
    private void disableAutoProxy() {

        AdminService adminService = null;
        try {
            adminService = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");

            if (adminService == null) {
                return;
            }

            RimPublicProperties properties = RimPublicProperties.getInstance();
            String besName = properties.getProperty("BESName", null);

            if (besName == null) {
                // Unable to access the MDS configuration.
                return;
            }

            MDSConfiguration config = adminService.getMDSConfiguration(besName);
            MDSProperty prop = config.getMDSProperty("application.handler.http.proxyAutoConfig");

            if (prop == null) {
                // No autoproxy property to turn off
                return;
            } else {
                try {
                    prop.setValue(Boolean.toString(false));
                } catch (InvalidPropertyValueException e) {
                    // ignored
                }
            }

            adminService.saveMDSConfiguration(config);
        } catch (ServiceException e) {
            // Unable to access the admin service.
            // Can't do anything.
            return;
        }

        HttpProxyLogger.log(4, HttpProxyLogger.getResource("HTTPPROXY_DISABLING_AUTOPROXY"));
    }

}
