/*
 * Chooses proxies from statically configured mappings held per configuration name. refresh loads
 * each name's ProxyMapping array from the Admin service, joins their URL regexes into one pool
 * pattern, stores the pair in serverToProxiesMap_, and rebuilds the fallback proxy from
 * properties. getProxies looks up the method ID, tests the URL against the pool pattern and then
 * against each mapping, and gathers their proxies. A matching mapping that yields an exclude proxy
 * wins outright. With no match the fallback proxy is returned, and results are ordered with active
 * proxies first.
 */
package net.rim.web.httpproxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.ProxyMapping;
import net.rim.shared.service.admin.ProxyString;
import net.rim.shared.service.admin.ProxyStringParseException;
import net.rim.web.httpproxy.logging.HttpProxyLogger;

/**
 * This class represents the statically configured http proxy configuration. It is configured via MDS and allows per-server and per-request
 * regular expression groups as well as default values for proxies.
 */
public class ManualHttpProxyConfiguration implements HttpProxyConfiguration {
    /**
     * With false, every matching mapping contributes proxies, not just the first one.
     */
    private static final boolean BREAK_ON_FIRST_MATCH = false;
    /**
     * PATTERN and MAPPINGS index the two-element Object array stored per configuration name: the
     * compiled pool pattern and the ProxyMapping array.
     */
    private static final int PATTERN = 0;
    private static final int MAPPINGS = 1;

    private static ManualHttpProxyConfiguration singInstance = null;

    /**
     * Keys are the names from getMDSConfigurationNames, looked up by method ID. A swap in refresh
     * and the reset loop lock this table; single get calls rely on Hashtable's own locking.
     */
    private Hashtable serverToProxiesMap_;

    /**
     * Stays EXCLUDE_PROXY until a refresh succeeds, and that instance ignores setPattern.
     */
    private HttpProxy staticProxy_ = HttpProxy.EXCLUDE_PROXY;

    static synchronized ManualHttpProxyConfiguration getInstance() {
        if (singInstance == null) {
            singInstance = new ManualHttpProxyConfiguration();
        }
        return singInstance;
    }

    private ManualHttpProxyConfiguration() {
        serverToProxiesMap_ = new Hashtable();
        // Calling refresh here means the first getInstance already holds the configuration, or an
        // empty map if the Admin service is unavailable.
        refresh();
    }


    /**
     * @return - returns the array of HttpProxies that apply to the given method ID and url/string.
     */
    public HttpProxy[] getProxies(String methodID, String fullURLOfTransaction) {
        HttpProxyLogger.log(5, HttpProxyLogger.getResource("HTTPPROXY_MANUAL_GETPROXY"));

        // A null key would make Hashtable.get throw, so a null method ID returns the exclude array
        // first.
        if (methodID == null) {
            return HttpProxy.EXCLUDE_PROXY_ARRAY;
        }

        ProxyString proxyString = null;
        Pattern pattern = null;
        Matcher matcher = null;
        HttpProxy proxy = null;

        List matchingProxies = new ArrayList();

        Object[] configs = (Object[]) serverToProxiesMap_.get(methodID);

        // The pool pattern must match the whole URL. Without an entry for the method ID, or
        // without a pool match, the code goes straight to the fallback proxy.
        if (configs != null && ((Pattern) configs[PATTERN]).matcher(fullURLOfTransaction).matches()) {

            ProxyMapping[] mappings = (ProxyMapping[]) configs[MAPPINGS];

            if (mappings != null) {
                for (int i = 0; i < mappings.length; i++) {
                    pattern = ((ProxyMapping) mappings[i]).getJPattern();
                    matcher = pattern.matcher(fullURLOfTransaction);

                    if (matcher.matches()) {
                        HttpProxy[] proxies;
                        try {
                            // A mapping whose proxy string fails to parse is skipped, and the loop
                            // continues with the next mapping.
                            proxyString = ((ProxyMapping) mappings[i]).getProxyString();
                            proxies = proxyString.getProxies();
                        } catch (ProxyStringParseException e) {
                            // parse error of the proxy string
                            continue;
                        }

                        //if a noproxy is specified, break the loop and return noproxy, otherwise, add proxies to the list
                        if (proxies[0].getType() == HttpProxy.EXCLUDE_PROXY_TYPE) {
                            // Example: mapping A yields custom proxies p1 and p2, and a later
                            // mapping B yields an exclude proxy; both match, so the list is
                            // cleared and only B's exclude proxy is returned.
                            matchingProxies.clear();
                            matchingProxies.add(proxies[0]);
                            break;
                        } else {
                            for (int j = 0; j < proxies.length; j++) {
                                // Each proxy is tagged with its mapping's pattern, so its
                                // appliesTo reflects that mapping.
                                proxies[j].setPattern(pattern, false);
                                matchingProxies.add(proxies[j]);
                            }
                            if (BREAK_ON_FIRST_MATCH) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        // This fallback runs when no mapping matched, all matching mappings failed to parse, or
        // the entry was missing. The pool pattern is set negated, so appliesTo is true only for
        // URLs outside every mapping of this identifier.
        if (matchingProxies.isEmpty()) {
            proxy = getStaticProxy((String) methodID);
            if (configs != null) {
                proxy.setPattern((Pattern) configs[PATTERN], true);
            }
            matchingProxies.add(proxy);
        }

        HttpProxy[] result = null;

        // The list is never empty here, so sort can read its first element. It reorders only when
        // that element is inactive.
        ProxyComparator.sort(matchingProxies);
        result = (HttpProxy[]) matchingProxies.toArray(new HttpProxy[matchingProxies.size()]);
        // After sorting, an inactive first proxy means none are active, so all are reactivated and
        // retried rather than returning only failed proxies.
        boolean sorted = result[0].isActive();

        if (!sorted) {
            for (int i = 0; i < result.length; i++) {
                result[i].setActive(true);
            }
        }

        return result;
    }

    /** This returns the default proxy for the servertuple. */
    public HttpProxy getStaticProxy(String methodID) {
        // The method ID is ignored; every identifier gets the same instance.
        return staticProxy_;
    }

    /**
     * Reloads this manager with config data retrieved from the admin service.
     *
     * @return true if the configuration was reloaded
     */
    public boolean refresh() {
        AdminService adminService = null;
        boolean updated = false;
        try {
            adminService = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");

            // Without an Admin service nothing changes and false is returned.
            if (adminService == null) {
                updated = false;
            } else {
                Map serverToProxiesMap = new HashMap();
                String[] identifiers = null;
                Object data = null;
                ProxyMapping[] proxiesMappings = null;
                Object[] newConfigData = null;

                //populate the map for the manual configuration

                identifiers = adminService.getMDSConfigurationNames();
                data = null;

                for (int i = 0; i < identifiers.length; i++) {
                    data = adminService.getProxyMappings(identifiers[i]);

                    proxiesMappings = (ProxyMapping[]) data;

                    // The previous entry's mappings are passed on so that initializeMappings can
                    // reuse equal instances in the new array.
                    newConfigData = (Object[]) serverToProxiesMap_.get(identifiers[i]);
                    String pattern = initializeMappings(proxiesMappings, (newConfigData != null ? (ProxyMapping[]) newConfigData[MAPPINGS] : null));

                    newConfigData = new Object[2];
                    // The new array, with reused instances substituted in place, is what gets
                    // stored.
                    newConfigData[PATTERN] = Pattern.compile(pattern);
                    newConfigData[MAPPINGS] = proxiesMappings;

                    serverToProxiesMap.put(identifiers[i], newConfigData);
                }

                //Atomically replace the old manual configuration with the new one.
                synchronized (serverToProxiesMap_) {
                    // clear and putAll run while holding the table's monitor, which Hashtable.get
                    // also takes, so readers never see the table empty or half-filled.
                    serverToProxiesMap_.clear();
                    serverToProxiesMap_.putAll(serverToProxiesMap);
                }
                // updated is already true before the fallback proxy is rebuilt from properties.
                updated = true;

                serverToProxiesMap.clear();
                serverToProxiesMap = null;
                data = null;

                //populate the static proxy object
                RimPublicProperties properties = RimPublicProperties.getInstance();

                String staticProxyHostname = properties.getProperty("application.handler.http.proxyHost");
                int staticPort = properties.getIntProperty("application.handler.http.proxyPort", HttpProxy.PORT_VALUE_NOT_SPECIFIED);
                String staticProxyUsername = properties.getProperty("application.handler.http.proxyUser");
                String staticProxyPassword = properties.getProperty("application.handler.http.proxyPass");
                int securePort = properties.getIntProperty("application.handler.https.proxyPort", HttpProxy.PORT_VALUE_NOT_SPECIFIED);

                // A missing host, or neither port in 1..65535, makes this an EXCLUDE type proxy.
                staticProxy_ = new HttpProxy(staticProxyHostname, staticPort, securePort, staticProxyUsername, staticProxyPassword);
            }
        } catch (ServiceException e) {
            // On a ServiceException the method returns false; if it is thrown before the fallback
            // is rebuilt, staticProxy_ keeps its old value.
            updated = false;
        } finally {
            if (adminService != null) {
                // The Admin service is released whenever it was acquired, including after an
                // exception.
                IPProxyServiceApplication.getServiceBroker().releaseService("Admin", adminService);
            }
        }

        return updated;
    }

    public void resetProxyActiveState() {
        // Holds the same lock as the swap in refresh, and reactivates every proxy of every
        // mapping. Proxy strings that fail to parse are skipped.
        synchronized (serverToProxiesMap_) {
            Iterator iterator = serverToProxiesMap_.values().iterator();
            while (iterator.hasNext()) {
                Object[] entry = (Object[]) iterator.next();
                ProxyMapping[] mappings = (ProxyMapping[]) entry[MAPPINGS];
                for (int i = 0; mappings != null && i < mappings.length; i++) {
                    try {
                        HttpProxy[] proxies = mappings[i].getProxyString().getProxies();
                        for (int k = 0; k < proxies.length; k++) {
                            proxies[k].setActive(true);
                        }
                    } catch (ProxyStringParseException e) {
                        // ignore unparsable proxy strings
                    }
                }
            }
        }
    }

    /**
     * @return - returns the string pattern that may be used with Pattern.compile() to apply the mappings to the pool
     */
    private static final String initializeMappings(ProxyMapping[] proxyMappings, ProxyMapping[] oldProxyMappings) {
        // With no mappings the pool pattern is ".*", so the pool test passes for every URL, but no
        // mapping matches and the fallback proxy is used with ".*" negated.
        if (proxyMappings == null || proxyMappings.length == 0) {
            return ".*";
        }

        if (oldProxyMappings == null) {
            oldProxyMappings = new ProxyMapping[0];
        }

        StringBuffer buff = new StringBuffer();

        //reuse the old instance of each unchanged mapping and collect the url patterns

        for (int i = 0; i < proxyMappings.length; i++) {
            for (int j = 0; j < oldProxyMappings.length; j++) {
                // Replaces the new entry with an equal old instance, in place in the caller's
                // array. The loop does not break, so if several old entries are equal, the last
                // one wins.
                if (proxyMappings[i].equals(oldProxyMappings[j])) {
                    proxyMappings[i] = oldProxyMappings[j];
                }
            }
            // Example: regexes "a.*" and "b.*" build "(a.*)|(b.*)|", and the trailing bar is then
            // cut off.
            buff.append("(" + proxyMappings[i].getURLRegExpr() + ")|");
        }

        //create the pattern for the pool
        String pattern = buff.substring(0, buff.length() - 1);
        return pattern;
    }
}
