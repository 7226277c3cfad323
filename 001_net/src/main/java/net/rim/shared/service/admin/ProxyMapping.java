/*
 * Pairs a URL pattern with a proxy specification and answers which proxies to use for a URI. The
 * constructor rewrites the pattern so its scheme and host part match case-insensitively and a
 * default port (80 for http, 443 for https) becomes optional. It then compiles the pattern and
 * reads the spec as AUTO, as PAC followed by a script URL, or as a manual proxy list. findProxies
 * returns the manual list, or asks a cached PacProxySelector or AutoProxy for each URI, and
 * otherwise falls back to a single NO_PROXY. PAC selectors live in a static map shared by every
 * instance and are dropped by purgeIdleSelectors once idle.
 */
package net.rim.shared.service.admin;

import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.platform.core.transport.proxy.errors.ProxyException;
import net.rim.ippp.impl.core.http.proxy.HostProxy;
import net.rim.ippp.admin.AdminException;
import net.rim.shared.SharedLogger;
import net.rim.utility.transport.http.PacProxySelector;
import net.rim.web.autoproxy.AutoProxy;

public class ProxyMapping
{

    /**
     * The pattern .* on its own marks a mapping that matches every URL; as a host part it is also
     * left unchanged.
     */
    private static final String ANY_HOST_REGEX = ".*";

    private static final String HTTP_DEFAULT_PORT_REGEX = "(?i:http://.*)(:80)?/";

    private static final String HTTPS_DEFAULT_PORT_REGEX = "(?i:https://.*)(:443)?/";

    /**
     * A second whole-URL form that also counts as match-all.
     */
    private static final String ANY_URL_REGEX = ".*://.*(:\\d*)?(/.*)*(\\?.*)?";

    private String patternString;

    private String proxySpec;

    private String userName;

    private String password;

    /**
     * Built lazily by compilePattern and reused; the constructor compiles it before handling the
     * spec, so an invalid pattern throws before any proxy setup.
     */
    private Pattern compiledPattern;

    /**
     * True for AUTO and for a well-formed PAC spec; a malformed spec resets it to false and turns
     * the spec into DIRECT.
     */
    private boolean usesAutoConfig;

    private String pacUrl;

    /**
     * Set only for a manual spec and stays null for AUTO and PAC, which is how findProxies tells
     * the cases apart.
     */
    private List<Proxy> proxies;

    private boolean matchesAll;

    private boolean httpDefaultPort;

    private boolean httpsDefaultPort;

    /**
     * Chooses between a cached PacProxySelector and the AutoProxy engine for a PAC spec; read from
     * a property at construction.
     */
    private boolean useSunJre;

    /**
     * Static and keyed by PAC URL, so mappings with the same URL share one selector; entries leave
     * only through purgeIdleSelectors.
     */
    private static Map<String, PacProxySelector> pacSelectors = new ConcurrentHashMap<String, PacProxySelector>();

    public ProxyMapping(String pStr, String spec, String user, String pwd) throws PatternSyntaxException, AdminException, ProxyException
    {
        // A pattern that already starts with (?i: is taken unchanged.
        if(pStr.startsWith("(?i:"))
        {
            patternString = pStr;
        }
        else
        {
            // Make the host part of the pattern case insensitive
            int protocolEnd = pStr.indexOf("://");
            // Without :// there is no scheme to split on, so the pattern is kept as written.
            if(protocolEnd == -1)
            {
                patternString = pStr;
            }
            else
            {
                String protocol = pStr.substring(0, protocolEnd);
                // Look for an optional port group after the host
                int hostEnd = pStr.indexOf("(:\\d*)?", protocolEnd);
                if(hostEnd == -1)
                {
                    StringBuilder buf = new StringBuilder();
                    buf.append("(?i:");
                    // Searching from protocolEnd + 3 skips the colon of :// itself.
                    int portBegin = pStr.indexOf(':', protocolEnd + 3);
                    if(portBegin == -1)
                    {
                        // no port specified
                        int urlBegin = pStr.indexOf('/', protocolEnd + 3);
                        if(urlBegin == -1)
                        {
                            buf.append(pStr);
                        }
                        else
                        {
                            buf.append(pStr, 0, urlBegin);
                        }
                        // The whole text up to the path, scheme included, sits inside the
                        // case-insensitive group.
                        buf.append(')');

                        if("http".equalsIgnoreCase(protocol))
                        {
                            buf.append("(:80)?");
                        }
                        else if("https".equalsIgnoreCase(protocol))
                        {
                            buf.append("(:443)?");
                        }

                        if(urlBegin != -1)
                        {
                            buf.append(pStr, urlBegin, pStr.length());
                        }
                        else
                        {
                            // A slash is added so a bare host matches only a root URL, but a
                            // pattern ending in .* keeps its open end.
                            if(!pStr.endsWith(ANY_HOST_REGEX))
                            {
                                buf.append('/');
                            }
                        }
                    }
                    else
                    {
                        // port is specified
                        int urlBegin = pStr.indexOf('/', portBegin + 3);
                        if(urlBegin == -1)
                        {
                            String port = pStr.substring(portBegin + 1);
                            if("http".equalsIgnoreCase(protocol))
                            {
                                if("80".equals(port))
                                {
                                    buf.append(pStr, 0, portBegin);
                                    buf.append(")(");
                                    buf.append(pStr, portBegin, pStr.length());
                                    buf.append(")?/");
                                }
                                else
                                {
                                    buf.append(pStr, 0, portBegin);
                                    buf.append(")");
                                    buf.append(pStr, portBegin, pStr.length());
                                    buf.append("/");
                                }
                            }
                            else if("https".equalsIgnoreCase(protocol))
                            {
                                if("443".equals(port))
                                {
                                    buf.append(pStr, 0, portBegin);
                                    buf.append(")(");
                                    buf.append(pStr, portBegin, pStr.length());
                                    buf.append(")?/");
                                }
                                else
                                {
                                    buf.append(pStr, 0, portBegin);
                                    buf.append(")");
                                    buf.append(pStr, portBegin, pStr.length());
                                    buf.append("/");
                                }
                            }
                            else
                            {
                                buf.append(pStr, 0, portBegin);
                                buf.append(")");
                                buf.append(pStr, portBegin, pStr.length());
                                buf.append("/");
                            }
                        }
                        else
                        {
                            String port = pStr.substring(portBegin + 1, urlBegin);
                            if("http".equalsIgnoreCase(protocol))
                            {
                                if("80".equals(port))
                                {
                                    buf.append(pStr, 0, portBegin);
                                    buf.append(")(");
                                    buf.append(pStr, portBegin, urlBegin);
                                    buf.append(")?");
                                    buf.append(pStr, urlBegin, pStr.length());
                                }
                                else
                                {
                                    buf.append(pStr, 0, portBegin);
                                    buf.append(")");
                                    buf.append(pStr, portBegin, pStr.length());
                                }
                            }
                            else if("https".equalsIgnoreCase(protocol))
                            {
                                if("443".equals(port))
                                {
                                    buf.append(pStr, 0, portBegin);
                                    buf.append(")(");
                                    buf.append(pStr, portBegin, urlBegin);
                                    buf.append(")?");
                                    buf.append(pStr, urlBegin, pStr.length());
                                }
                                else
                                {
                                    buf.append(pStr, 0, portBegin);
                                    buf.append(")");
                                    buf.append(pStr, portBegin, pStr.length());
                                }
                            }
                            else
                            {
                                // Other schemes have no default port, so the port stays literal.
                                buf.append(pStr, 0, portBegin);
                                buf.append(")");
                                buf.append(pStr, portBegin, pStr.length());
                            }
                        }
                    }
                    patternString = buf.toString();
                }
                else
                {
                    String hostPattern = pStr.substring(protocolEnd + 3, hostEnd);
                    if(hostPattern.equals(ANY_HOST_REGEX))
                    {   // .* case
                        patternString = pStr;
                    }
                    else
                    {
                        StringBuilder buf = new StringBuilder();
                        buf.append(pStr.substring(0, protocolEnd + 3));
                        buf.append("(?i:");
                        buf.append(hostPattern);
                        buf.append(")");
                        buf.append(pStr.substring(hostEnd));
                        patternString = buf.toString();
                    }
                }
            }
        }
        // Match-all is tested on the normalized string, so .* counts but (?i:.*) does not.
        matchesAll = ANY_HOST_REGEX.equals(patternString) || ANY_URL_REGEX.equals(patternString);
        httpDefaultPort = HTTP_DEFAULT_PORT_REGEX.equalsIgnoreCase(patternString);
        httpsDefaultPort = HTTPS_DEFAULT_PORT_REGEX.equalsIgnoreCase(patternString);

        userName = user;
        password = pwd;
        // A null spec means DIRECT; trimming lets the prefix checks below see the spec's first
        // word.
        proxySpec = spec == null ? "DIRECT" : spec.trim();
        compilePattern();
        if(proxySpec.startsWith("AUTO"))
        {
            // AUTO cannot be combined with other entries; a ; falls back to DIRECT with proxies
            // left null, so findProxies returns NO_PROXY.
            if(proxySpec.indexOf(';') != -1)
            { // illegal
                SharedLogger.log(2, SharedLogger.getResource("ERROR_AUTODETECTION_FAILED") + " : " + spec);
                proxySpec = "DIRECT";
                usesAutoConfig = false;
                return;
            }
            usesAutoConfig = true;
            AutoProxy.configure(null);
        }
        else if(proxySpec.startsWith("PAC "))
        {
            usesAutoConfig = true;
            // The URL is whatever follows the four characters PAC and space.
            pacUrl = proxySpec.substring(4);
            int idx = pacUrl.indexOf(';');
            if(pacUrl.length() == 0 || idx != -1)
            { // illegal spec
                SharedLogger.log(2, SharedLogger.getResource("ERROR_INVALID_URL") + " : " + spec);
                proxySpec = "DIRECT";
                usesAutoConfig = false;
                return;
            }
            // Both settings are read again on each construction; the cache time defaults to -1 and
            // is passed to any new selector.
            final int timeout = RimPublicProperties.getInstance().getIntProperty("application.handler.http.proxyAutoConfig.ScriptCacheTime", -1);
            useSunJre = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.proxyAutoConfig.useSunJRE", false);

            if(useSunJre)
            {
                // An existing selector for the same URL is reused and its timestamp refreshed,
                // which keeps purgeIdleSelectors from dropping it.
                PacProxySelector selector = pacSelectors.get(pacUrl);
                if(selector == null)
                {
                    try
                    {
                        PacProxySelector pacProxySelector = new PacProxySelector(pacUrl, timeout);
                        pacSelectors.put(pacUrl, pacProxySelector);
                    }
                    catch(Exception ex)
                    {
                        // If the selector cannot be built, the error is logged and AutoProxy is
                        // configured with the URL instead; findProxies then finds no selector and
                        // asks AutoProxy.
                        SharedLogger.log(2, SharedLogger.getResource("ERROR_AUTOPROXY") + " : " + ex.getMessage());
                        AutoProxy.configure(pacUrl);
                    }
                }
                else
                {
                    if(selector.getPacUrl().equals(pacUrl))
                    {
                        selector.updateTimestamp();
                    }
                    else
                    {
                        PacProxySelector pacProxySelector = new PacProxySelector(pacUrl, timeout);
                        pacSelectors.put(pacUrl, pacProxySelector);
                    }
                }

            }
            else
            {
                // Without the selector flag the script goes to AutoProxy, which then answers every
                // findProxies call for this mapping.
                AutoProxy.configure(pacUrl);
            }
        }
        else
        { // manually configured
            // Manual list: DIRECT entries become NO_PROXY and every other entry is rewrapped as a
            // HostProxy carrying the given user and password; parseProxies never returns an empty
            // list, so proxies is non-empty after this loop.
            usesAutoConfig = false;
            proxies = new ArrayList<Proxy>();
            List<Proxy> originalProxies = ProxyString.parseProxies(proxySpec);
            for(Proxy h : originalProxies)
            {
                if(h.type() == Proxy.Type.DIRECT)
                {
                    proxies.add(Proxy.NO_PROXY);
                }
                else
                {
                    proxies.add(new HostProxy(h.type(), h.address(), user, pwd));
                }
            }
        }
    }

    public boolean isMatchesAll()
    {
        return matchesAll;
    }

    public boolean hasDefaultPort(String protocol)
    {
        // True only when the pattern was exactly the default-port form for that scheme.
        return ("http".equalsIgnoreCase(protocol) && httpDefaultPort) || ("https".equalsIgnoreCase(protocol) && httpsDefaultPort);
    }

    public String getPatternString()
    {
        return patternString;
    }

    public Pattern compilePattern() throws PatternSyntaxException
    {
        // Compiled at most once per instance; later calls return the cached Pattern.
        if(compiledPattern == null)
        {
            compiledPattern = Pattern.compile(patternString);
        }
        return compiledPattern;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // Renders as pattern,spec, with either side left empty when null.
        if(patternString != null)
        {
            buffer.append(patternString);
        }
        buffer.append(",");
        if(proxySpec != null)
        {
            buffer.append(proxySpec.toString());
        }
        return buffer.toString();
    }

    public static void purgeIdleSelectors(final long timeout)
    {
        Vector purgeList = new Vector();

        // Idle time is now minus the selector's last timestamp and must exceed timeout strictly:
        // with timeout 60000, a selector last touched 90000 ms ago is removed and one touched
        // exactly 60000 ms ago is kept. Keys are gathered first and removed together afterwards.
        long now = System.currentTimeMillis();
        // Collect PAC selectors idle for longer than the timeout
        for(Map.Entry<String, PacProxySelector> ent : pacSelectors.entrySet())
        {
            long idle = now - ent.getValue().getTimestamp();
            if(idle > timeout)
            {
                purgeList.add(ent.getKey());
            }
        }
        if(!purgeList.isEmpty())
        {
            pacSelectors.keySet().removeAll(purgeList);
        }
    }

    public List<Proxy> findProxies(URI uri)
    {
        // A manual list is returned as a read-only view of the field, the same for every URI.
        if(proxies != null && !proxies.isEmpty())
        {
            return Collections.unmodifiableList(proxies);
        }
        // For AUTO and PAC a fresh list is built on each call from the selector or AutoProxy
        // result, adding this mapping's credentials to each non-direct entry.
        if(usesAutoConfig)
        {
            List<Proxy> localProxies = new ArrayList<Proxy>();
            List<Proxy> selectedProxies = null;
            if(useSunJre)
            {
                // The selector is missing if its construction failed or purgeIdleSelectors removed
                // it; AutoProxy is asked instead.
                PacProxySelector selector = pacSelectors.get(pacUrl);
                if(selector != null)
                {
                    selectedProxies = selector.select(uri);
                    StringBuilder builder = new StringBuilder();
                    for(Proxy proxy : selectedProxies)
                    {
                        builder.append(proxy.toString()).append(',');
                    }
                    // The selector's choices are logged at level 4 as a comma-joined list before
                    // conversion.
                    SharedLogger.log(4, SharedLogger.getResource("PAC_RETURNS") + " " + builder.toString());
                }
                else
                {
                    try
                    {
                        selectedProxies = ProxyString.parseProxyResult(AutoProxy.findProxyForURL(uri.toString()));
                    }
                    catch(Exception ex)
                    {
                        // A lookup failure leaves selectedProxies null, which falls through to the
                        // NO_PROXY list below.
                        selectedProxies = null;
                    }
                }
            }
            else
            {
                try
                {
                    selectedProxies = ProxyString.parseProxyResult(AutoProxy.findProxyForURL(uri.toString()));
                }
                catch(Exception ex)
                {
                    selectedProxies = null;
                }
            }
            if(selectedProxies != null)
            {
                for(Proxy h : selectedProxies)
                {
                    if(h.type() == Proxy.Type.DIRECT)
                    {
                        localProxies.add(Proxy.NO_PROXY);
                    }
                    else
                    {
                        localProxies.add(new HostProxy(h.type(), h.address(), userName, password));
                    }
                }
                return localProxies;
            }
        }
        // Reached when nothing was configured or selected: a new list holding only NO_PROXY, under
        // a local name that shadows the field.
        List<Proxy> proxies = new ArrayList<Proxy>();
        proxies.add(Proxy.NO_PROXY);
        return proxies;
    }

    public static void main(String[] argv)
    {
        try
        {
            // Each pattern is paired with the URL at the same index; the loop prints the
            // normalized mapping, with spec DIRECT because spec is null, and whether that URL
            // matches.
            String[] patterns = {
                                 ".*",
                                 "http://.*",
                                 "http://www\\.google\\..*",
                                 "http://www\\.google\\.com",
                                 "http://www\\.google\\.com/",
                                 "http://www\\.google\\.com/.*",
                                 "http://www\\.google\\.com/abc",
                                 "http://www\\.google\\.com/abc.*",
                                 "http://www\\.google\\.com:80",
                                 "http://www\\.google\\.com:80/",
                                 "http://www\\.google\\.com:80/.*",
                                 "http://www\\.google\\.com:80/abc",
                                 "http://www\\.google\\.com:80/abc.*",
                                 "http://www\\.google\\.com:8080",
                                 "http://www\\.google\\.com:8080/",
                                 "http://www\\.google\\.com:8080/.*",
                                 "http://www\\.google\\.com:8080/abc",
                                 "http://www\\.google\\.com:8080/abc.*",
                                 "(?i:.*)",
                                 "(?i:http://.*)",
                                 "(?i:http://www\\.google\\..*)",
                                 "(?i:http://www\\.google\\.com)/",
                                 "(?i:http://www\\.google\\.com)/.*",
                                 "(?i:http://www\\.google\\.com)/abc",
                                 "(?i:http://www\\.google\\.com)/abc.*",
                                 "(?i:http://www\\.google\\.com):80/",
                                 "(?i:http://www\\.google\\.com):80/.*",
                                 "(?i:http://www\\.google\\.com):80/abc",
                                 "(?i:http://www\\.google\\.com):80/abc.*",
                                 "(?i:http://www\\.google\\.com):8080/",
                                 "(?i:http://www\\.google\\.com):8080/.*",
                                 "(?i:http://www\\.google\\.com):8080/abc",
                                 "(?i:http://www\\.google\\.com):8080/abc.*"};

            String[] urls = {
                             "http://testhost.example/",
                             "http://testhost.example/",
                             "http://www.google.ca/",
                             "http://www.google.com/",
                             "http://www.google.com/",
                             "http://www.google.com/abc",
                             "http://www.google.com/abc",
                             "http://www.google.com/abcdef",
                             "http://www.google.com:80/",
                             "http://www.google.com:80/",
                             "http://www.google.com:80/abc",
                             "http://www.google.com:80/abc",
                             "http://www.google.com:80/abcdef",
                             "http://www.google.com:8080/",
                             "http://www.google.com:8080/",
                             "http://www.google.com:8080/abc",
                             "http://www.google.com:8080/abc",
                             "http://www.google.com:8080/abcdef",
                             "http://testhost.example/",
                             "http://testhost.example/",
                             "http://www.google.ca/",
                             "http://www.google.com/",
                             "http://www.google.com/abc",
                             "http://www.google.com/abc",
                             "http://www.google.com/abcdef",
                             "http://www.google.com:80/",
                             "http://www.google.com:80/abc",
                             "http://www.google.com:80/abc",
                             "http://www.google.com:80/abcdef",
                             "http://www.google.com:8080/",
                             "http://www.google.com:8080/abc",
                             "http://www.google.com:8080/abc",
                             "http://www.google.com:8080/abcdef"};

            for(int i = 0; i < patterns.length; i++)
            {
                ProxyMapping pm = null;
                pm = new ProxyMapping(patterns[i], null, null, null);
                System.out.print(pm);
                System.out.print("\t\t");
                System.out.println(pm.compilePattern().matcher(urls[i]).matches());
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
