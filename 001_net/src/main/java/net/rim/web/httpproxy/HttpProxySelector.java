/*
 * Picks the proxies for an outgoing URI from an ordered list of mappings held by one shared
 * selector. The mappings come from the admin service for the name in the MDSName property. If that
 * service returns no list or throws ServiceException, they are built from local properties
 * instead. select walks the mappings in order and returns the proxies of the first one that
 * matches, or a direct-connection list when none does. Iterating a CopyOnWriteArrayList reads a
 * snapshot, so select takes no lock while loadMappings replaces or clears the list.
 */
package net.rim.web.httpproxy;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.services.ServiceException;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.admin.ProxyMapping;

public class HttpProxySelector extends ProxySelector {

    /**
     * Order matters: select stops at the first matching mapping. The load methods either replace
     * this reference or clear the list in place.
     */
    private CopyOnWriteArrayList<ProxyMapping> proxyMappings;

    /**
     * loadMappings runs once here, so the first getInstance call is the one that does the
     * admin-service lookup.
     */
    private HttpProxySelector() {
        proxyMappings = new CopyOnWriteArrayList<ProxyMapping>();
        loadMappings();
    }

    private static HttpProxySelector instance = null;

    /**
     * Lazy creation under the class lock, so concurrent first callers all get the same instance.
     */
    public synchronized static HttpProxySelector getInstance() {
        if (instance == null) {
            instance = new HttpProxySelector();
        }
        return instance;
    }

    /**
     * Holds only Proxy.NO_PROXY and cannot be modified. select returns it whenever no mapping
     * applies, so callers never receive an empty list.
     */
    public static List<Proxy> noProxyList;
    static {
        List<Proxy> list = new ArrayList<Proxy>();
        list.add(Proxy.NO_PROXY);
        noProxyList = Collections.unmodifiableList(list);
    }

    @Override
    public List<Proxy> select(URI uri) {

        // With no mappings or a null URI, the loop is skipped and the result is a direct
        // connection.
        if (!proxyMappings.isEmpty() && uri != null) {
            for (Iterator iter = proxyMappings.iterator(); iter.hasNext();) {
                ProxyMapping mapping = (ProxyMapping) iter.next();

                // Either check succeeding returns this mapping's proxies before its pattern is
                // tried.
                if (mapping.isMatchesAll() || mapping.hasDefaultPort(uri.getScheme()))
                    return mapping.findProxies(uri);

                String s = uri.toString();

                if (mapping.getPatternString().equalsIgnoreCase(s) || mapping.compilePattern().matcher(s).matches())
                    return mapping.findProxies(uri);
            }

        }

        return noProxyList;
    }

    /**
     * Failures are not recorded, so later select calls for the same URI return the same proxies.
     */
    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {

    }

    /**
     * Can be called again to refresh the mappings. If acquireService returns null, neither branch
     * runs and the current mappings stay as they are.
     */
    public synchronized void loadMappings() {
        try {

        	AdminService proxy = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
            if (proxy != null) {
                String s = RimPublicProperties.getInstance().getProperty("MDSName", "MDS");
                List mappings = proxy.getProxyMappings(s);
                if (mappings != null) {
                    // Replaces the whole list reference rather than editing it, so a select
                    // already iterating keeps its old snapshot.
                    proxyMappings = new CopyOnWriteArrayList<ProxyMapping>(mappings);
                } else {                 
                    loadMappingsFromProperties();                    
                }
            }
        } catch (ServiceException e) {            
            loadMappingsFromProperties();            
        }
    }
    
    private void loadMappingsFromProperties() {
    	
        RimPublicProperties properties = RimPublicProperties.getInstance();
        boolean enabled = properties.getBooleanProperty("application.handler.http.proxyEnabled", false);

        if (!enabled) {
            // With proxying disabled the list is emptied, so every select returns noProxyList.
            proxyMappings.clear();

        } else {
            // Starts from a new empty list, so mappings from an earlier load do not carry over.
            proxyMappings = new CopyOnWriteArrayList<ProxyMapping>();

            String userName = properties.getProperty("application.handler.http.proxyUser", null);
            String pass = properties.getProperty("application.handler.http.proxyPass", "");

            try {
                boolean autoConfigEnabled = properties.getBooleanProperty("application.handler.http.proxyAutoConfig", false);
                if (autoConfigEnabled) {
                    String autoConfigURL = properties.getProperty("application.handler.http.proxyAutoConfigURL", null);
                    // Auto-config produces one catch-all ".*" mapping. Its proxy spec is "AUTO"
                    // when no URL is set, otherwise "PAC " followed by the URL.
                    ProxyMapping mapping = new ProxyMapping(".*", autoConfigURL == null ? "AUTO" : "PAC " + autoConfigURL, userName, pass);
                    proxyMappings.add(mapping);

                } else {

                    String host = properties.getProperty("application.handler.http.proxyHost", null);
                    int port = properties.getIntProperty("application.handler.http.proxyPort", -1);
                    int httpsport = properties.getIntProperty("application.handler.https.proxyPort", -1);

                    if (host != null) {
                        if (port != -1) {
                            ProxyMapping mapping = new ProxyMapping("http://.*", "PROXY " + host + ":" + port, userName, pass);
                            proxyMappings.add(mapping);

                        }

                        if (httpsport != -1) {
                            ProxyMapping mapping = new ProxyMapping("https://.*", "PROXY " + host + ":" + httpsport, userName, pass);
                            proxyMappings.add(mapping);

                        }

                    }
                }
            } catch (Exception e) {
                // When the cause is an InvocationTargetException, the wrapped target's message is
                // logged instead. If that target is null, nothing is logged.
                Throwable te = e.getCause();
                if (te instanceof InvocationTargetException) {
                    InvocationTargetException ite = (InvocationTargetException) te;
                    Throwable tte = ite.getTargetException();
                    if (tte != null) {
                        String errorMsg = tte.getMessage();
                        SharedLogger.log(2, SharedLogger.getResource("PROXY_MAPPING_ERROR_LOAD_FROM_FILE") + " " + errorMsg);
                    }
                } else
                    SharedLogger.log(2, SharedLogger.getResource("PROXY_MAPPING_ERROR_LOAD_FROM_FILE") + " " + e.getMessage());

            }

        }
    }

    /**
     * Fetches the shared selector and runs select over a fixed set of URIs, appending each
     * returned proxy to a string. The outer loop has no exit condition, so it runs until the
     * process stops.
     */
    public static void main(String[] args) {
        HttpProxySelector selector = HttpProxySelector.getInstance();
        try {
            URI[] uris = new URI[] { new URI("http://www.cnn.com/"), new URI("http://www.cnn.com/search/"), new URI("http://i.a.cnn.net/cnn/.element/ssi/css/1.3/common.css"),
                    new URI("http://i.a.cnn.net/cnn/.element/ssi/css/1.5/main.css"), new URI("http://rss.cnn.com/rss/cnn_topstories.rss"), new URI("http://rss.cnn.com/rss/cnn_latest.rss"),
                    new URI("http://www.cnn.com/#ContentArea"), new URI("http://www.cnn.com/CNN/Programs/american.morning/"), new URI("http://www.cnn.com/CNN/Programs/situation.room/"),
                    new URI("http://www.cnn.com/CNN/Programs/lou.dobbs.tonight/"), new URI("http://www.cnn.com/CNN/Programs/paula.zahn.now/"), new URI("http://www.cnn.com/CNN/Programs/larry.king.live/"),
                    new URI("http://www.cnn.com/CNN/Programs/anderson.cooper.360/"), new URI("http://www.cnn.com/CNN/Programs/nancy.grace/"), new URI("http://www.cnn.com/CNN/Programs/"),
                    new URI("http://audience.cnn.com/services/cnn/memberservices/regwall/member_profile.jsp?source=cnn"),
                    new URI(
                            "http://audience.cnn.com/services/cnn/memberservices/member_register.jsp?pid=&source=cnn&url=http%3A%2F%2Faudience.cnn.com%2Fservices%2Fcnn%2Fmemberservices%2Fregwall%2Fmember_profile.jsp%3Fsource%3Dcnn"),
                    new URI("http://search.cnn.com/cnn/search"), new URI("http://www.cnn.com/linkto/intl.html") };

            for (;;) {
                StringBuilder sb = new StringBuilder();
                for (URI u : uris) {
                    for (Proxy p : selector.select(u)) {
                        sb.append(p.toString());
                        sb.append(' ');
                    }
                }

                
            }

        } catch (URISyntaxException ue) {
            ue.printStackTrace();
        }

    }

}
