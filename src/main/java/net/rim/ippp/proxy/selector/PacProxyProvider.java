/*
 * Resolves proxies for a URL by running a PAC script through the inherited AutoProxy support. The
 * script's result string is parsed into ProxyEntry arrays, and up to five arrays are cached in an
 * LRU map keyed by that string. Each call first passes the configured PAC URL to AutoProxy when
 * auto-config is on. A native link failure tries to switch auto-config off through the admin
 * service and answers with the no-proxy array. Cached arrays are shared between calls, so enabled
 * flags set by callers persist until enableAll or a fully disabled array resets them.
 */
package net.rim.ippp.proxy.selector;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.http.log.ProxyLog;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.admin.InvalidValueException;
import net.rim.shared.service.admin.MDSProperty;
import net.rim.ippp.core.impl.mds.service.admin.ProxyConfigurationException;
import net.rim.ippp.core.impl.mds.service.admin.ProxyHostList;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.utility.LRUMap;
import net.rim.web.autoproxy.AutoProxy;

/**
 * Provides proxies from the proxy auto-config (PAC) script.
 */
public class PacProxyProvider extends AutoProxy implements ProxyProvider
{
   
   /** The size of the LRUCache */
   private static final int CACHE_SIZE = 5;
 
   private static PacProxyProvider INSTANCE = null;
   private static final ProxyComparator COMPARATOR = new ProxyComparator();
   
   /**
    * Keyed by the raw PAC result, so different URLs that produce the same string share one array
    * and its enabled flags.
    */
   private Map resultCache = new LRUMap(CACHE_SIZE);
   
   public static synchronized PacProxyProvider getInstance() {
      if(INSTANCE == null) {
         INSTANCE = new PacProxyProvider();
      }
      return INSTANCE;
   }
   
   private PacProxyProvider() {
   }

   /**
    * @see net.rim.ippp.proxy.selector.ProxyProvider#getProxies(java.lang.String, java.lang.String)
    */
   public ProxyEntry[] getProxies(String host, String url)
   {
      ProxyLog.logMessage(5, ProxyLog.sanitize("HTTPPROXY_AUTO_GETPROXY"));

      ProxyEntry[] proxies = null;
      try
      {
         // Re-reads the properties on every call rather than once at construction.
         ensureInitialized();
      }
      catch (UnsatisfiedLinkError e)
      {
         ProxyLog.logMessage(4, SharedLogger.getResource("AUTORPROXY_INIT_LINK_ERROR"));
         // Tries to turn auto-config off before returning the no-proxy array.
         disableAutoProxy();
         return ProxyEntry.NONE_ARRAY;
      }
      try
      {
         // Run the PAC script for this URL
         String result = AutoProxy.findProxyForUrl(url);
         
         proxies = (ProxyEntry[])resultCache.get(result);
         if(proxies != null) {
            // Sorts the cached array in place, so the reordering is kept in the cache; for
            // example, [off, on] becomes [on, off].
            ProxyComparator.sortEnabledFirst(proxies);
            // Enabled entries sort first, so a disabled first entry means every entry is disabled;
            // for example, [off, off] is reset to [on, on].
            if(!proxies[0].isEnabled()) {
               // Failed all the proxies, try the entries again
               for(int i=0; i < proxies.length; i++) {
                  proxies[i].setEnabled(true);
               }
            }
         } else {
            // A malformed result string throws ProxyConfigurationException, which is caught below,
            // and nothing is cached.
            proxies = new ProxyHostList(result).getHosts();
            resultCache.put(result, proxies);
         }
         
         return proxies;
      } catch(ProxyConfigurationException ce) {
         SharedLogger.log(2, ApplicationLogger.getResource("INVALID_PROXY_STRING"));
         return ProxyEntry.NONE_ARRAY;
      } catch (IOException e)
      {
         SharedLogger.log(2, e.getLocalizedMessage());
         return ProxyEntry.NONE_ARRAY;
      }
   }
   
   /**
    * @see net.rim.ippp.proxy.selector.ProxyProvider#enableAll()
    */
   public void enableAll() {
      // Locks on the map object itself while walking its values.
      synchronized(resultCache) {
         for (Iterator it = resultCache.values().iterator(); it.hasNext(); ) {
            ProxyEntry[] proxies =  (ProxyEntry[])it.next();
            for(int i=0; i < proxies.length; i++) {
               proxies[i].setEnabled(true);
            }
         }
      }
   }

   /**
    * Makes sure the proxy library is ready.
    *
    * @throws UnsatisfiedLinkError if the library cannot be loaded
    */
   private void ensureInitialized() throws UnsatisfiedLinkError
   {
      RimPublicProperties props = RimPublicProperties.getInstance();
      
      // When auto-config is off, the PAC URL already held by AutoProxy is left as it is.
      if (props.getBooleanProperty("application.handler.http.proxyAutoConfig", false))
      {
         // Set the configured PAC URL
         AutoProxy.setPacUrl(props.getProperty("application.handler.http.proxyAutoConfigURL", ""));
      }
   }

   /**
    * Disables AutoProxy when the library cannot be loaded.
    */
   private void disableAutoProxy() {
      AdminService service = null;
      try
      {
         service = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
         if(service == null) {
            return;
         }
         // The configuration to edit is found by the BESName property; without it nothing changes.
         String serverName = RimPublicProperties.getInstance().getProperty("BESName", null);
         
         if( serverName == null )
         {
            //We are done here...
            return;
         }
         
         MDSConfiguration config = service.getConfiguration( serverName );
         
         MDSProperty autoProxy = config.getMDSProperty("application.handler.http.proxyAutoConfig");
         // Without this property there is nothing to switch off.
         if(autoProxy == null) {
            return;
         }
         
         try {
            // An InvalidValueException is ignored, and the configuration is still passed on below.
            autoProxy.setValue(Boolean.toString(false));
         } catch(InvalidValueException ic) {
               // not a valid value, ignore it.
         }
         service.removeConfiguration(config);
      
      } catch (PushServiceException e)
      {
         // Ignore
         return;
      }
      // Logged only when the edit path completes; the early returns and the PushServiceException
      // path skip it.
      ProxyLog.logMessage(4, ProxyLog.sanitize("HTTPPROXY_DISABLING_AUTOPROXY"));
   }
   
}
