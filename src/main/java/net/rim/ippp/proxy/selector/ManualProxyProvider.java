package net.rim.ippp.proxy.selector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.http.log.ProxyLog;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.core.impl.mds.service.admin.ProxyConfigurationException;
import net.rim.ippp.admin.UrlPattern;

/**
 * This class determines what proxies to use based upon the configured manual proxy entries.
 *
 */
public class ManualProxyProvider implements ProxyProvider
{
   private static final boolean DEBUG = false;
   
   /** Index of the first entry */
   private static final int INDEX_NONE = 0;
   
   private static final int INDEX_FIRST = 1;
   
   private static ManualProxyProvider INSTANCE = null;
   
   /**
    * Local static instance accessor.
    *
    * @return the ManualProxyProvider instance.
    */
   public static synchronized ManualProxyProvider getInstance() {
      if(INSTANCE == null) {
         INSTANCE = new ManualProxyProvider();
      }
      return INSTANCE;
   }
   
   /**
    * Stays the immutable NONE entry until reload succeeds. Without a proxy host or a valid port it
    * is rebuilt as a TYPE_DIRECT entry.
    */
   private ProxyEntry defaultProxy = ProxyEntry.NONE;

   /**
    * Maps a configuration name to a two-element array: [0] the combined bypass Pattern and [1] the
    * host's UrlPattern[] (may be null).
    */
   private Hashtable patternCache;
   
   private ManualProxyProvider() {
      this.patternCache = new Hashtable();
      reload();
   }

   /**
    * @see net.rim.ippp.proxy.selector.ProxyProvider#getProxies(java.lang.String, java.lang.String)
    */
   public ProxyEntry[] getProxies(String host, String url)
   {
      ProxyLog.logMessage(5, ProxyLog.sanitize("HTTPPROXY_MANUAL_GETPROXY"));
      if(host == null) {
         return ProxyEntry.NONE_ARRAY;
      }

      List proxies = new ArrayList();
      
      // grab those proxies from the cache
      Object[] entry = (Object[]) patternCache.get(host);

      // The lookup uses the exact host string. The combined pattern checks that some exception can
      // match before each one is tried. With no exceptions it is ".*" and passes every URL.
      if(entry != null && ((Pattern)entry[0]).matcher(url).matches()) {
         UrlPattern[] proxyPatterns = (UrlPattern[])entry[1];
         if(proxyPatterns != null) {
            boolean done = false;
            UrlPattern pattern = null;
            ProxyEntry[] hosts = null;
            // Exceptions are tried in configured order. A matching DIRECT handler discards
            // anything already collected and ends the walk. Otherwise the hosts of every matching
            // exception accumulate. Exceptions whose handler throws ProxyConfigurationException
            // are skipped.
            for(int i=INDEX_NONE; i < proxyPatterns.length; i++) {
               Pattern urlMatch = proxyPatterns[i].getPattern();
               if(urlMatch.matcher(url).matches()) {
                  try {
                     // this is an exception
                     pattern = proxyPatterns[i];
                     hosts = pattern.getHandler().getHosts();
                     // Only the first host of the handler decides whether the exception is direct.
                     if(hosts[INDEX_NONE].getType() == ProxyEntry.TYPE_DIRECT) {
                        proxies.clear();
                        proxies.add(hosts[INDEX_NONE]);
                        break;
                     } else {
                        for(int j=INDEX_NONE; j < hosts.length; j++) {
                           // Not negated, so matchesBypass on these entries is true for URLs
                           // matching this exception.
                           hosts[j].setBypassPattern(urlMatch, false);
                           proxies.add(hosts[j]);
                        }
                        if(done) {
                           break;
                        }
                     }
                  } catch(ProxyConfigurationException ce) {
                     // skip this exception pattern
                  }
               }
            }
         }
      }
      
      // This is reached when the host is unknown, no exception matched, or every matching handler
      // failed.
      if(proxies.isEmpty()) {
         // no exceptions apply, add the default proxy for this host
         ProxyEntry p = getDefaultProxy(host);
         // Negated, so matchesBypass on the default is true for URLs that match none of the host's
         // exceptions. With no cache entry it is never true. Has no effect while the default is
         // the immutable NONE.
         p.setBypassPattern(entry != null ? (Pattern)entry[0] : null, true);
         proxies.add(p);
      }
      
      // The list is never empty here, which sortEnabledFirst needs because it reads element 0.
      ProxyComparator.sortEnabledFirst(proxies);
      
      ProxyEntry[] ret = (ProxyEntry[])proxies.toArray(new ProxyEntry[proxies.size()]);
      // After sorting, a disabled first entry means every entry is disabled. Re-enabling them all
      // lets the caller retry the whole list.
      if(!ret[INDEX_NONE].isEnabled()) {
         // Everything's been disabled, so enable them all and try again.
         for(int i=INDEX_NONE; i < ret.length; i++) {
            ret[i].setEnabled(true);
         }
      }
      return ret;
   }

   /**
    * Returns the default proxy for the given host.
    *
    * @param host the host
    * @return the default proxy
    */
   public ProxyEntry getDefaultProxy(String host)
   {
      // The host is ignored: every host gets the same default entry.
      return defaultProxy;
   }
   
   /**
    * Reloads the proxy patterns and the default proxy from the admin service.
    *
    * @return true if the configuration was loaded, false otherwise
    */
   public boolean reload()
   {
      // Returns false and keeps the previous cache and default when the admin service is missing
      // or throws PushServiceException. Once acquired, the service is released on every path.
      AdminService service = null;
      try
      {
         service = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
         
         if(service == null) {
            return false;
         }
         
         // Build the hash from information in the admin service
         HashMap newPatterns = new HashMap();
         UrlPattern[] sessionConfigs = null; 
         String[] hosts = service.listConfigurationNames();
         for(int i = INDEX_NONE; i < hosts.length; i++) {
            sessionConfigs = (UrlPattern[])service.getSessionConfigs(hosts[i]); 
            // The old entry's patterns are passed in so that equal UrlPattern objects are reused;
            // buildBypassPattern replaces elements of sessionConfigs in place.
            Object[] values = (Object[])patternCache.get(hosts[i]);
            
            // Preserve those proxies with previously compiled patterns
            String bypassPattern = buildBypassPattern(sessionConfigs, values != null ? (UrlPattern[])values[1] : null);
            
            // An invalid combined regex throws PatternSyntaxException, which is not caught here,
            // leaving the cache as it was.
            Object[] entry = new Object[] {Pattern.compile(bypassPattern), sessionConfigs };            
            newPatterns.put(hosts[i], entry);
         }

         // Hashtable methods lock on the table itself. Holding that lock across clear and putAll
         // keeps concurrent get calls from ever seeing the table empty.
         synchronized(patternCache) {
            // We have the new patterns, replace the cache's contents with these new proxies
            patternCache.clear();
            patternCache.putAll(newPatterns);
         }
         
         newPatterns.clear();
         sessionConfigs = null;
         hosts = null;
         
         RimPublicProperties props = RimPublicProperties.getInstance();
         String defHost = props.getProperty("application.handler.http.proxyHost");
         // -1 equals PORT_UNSET. An unset HTTPS port makes getHttpsPort fall back to the HTTP
         // port.
         int defPort = props.getIntProperty("application.handler.http.proxyPort", -1);
         String defUser = props.getProperty("application.handler.http.proxyUser");
         String defPass = props.getProperty("application.handler.http.proxyPass");
         int httpsDefPort = props.getIntProperty("application.handler.https.proxyPort", -1);
         defaultProxy = new ProxyEntry(defHost, defPort, httpsDefPort, defUser, defPass);
         
         return true;

      } catch (PushServiceException e)
      {
         return false;
      } finally {
         if (service != null)
         {
            IPProxyServiceApplication.getServiceBroker().releaseService("Admin", service);
         }
      }
   }
   
   /**
    * @see net.rim.ippp.proxy.selector.ProxyProvider#enableAll()
    */
   public void enableAll() {
      // Only the exception proxies are re-enabled. The default proxy is not touched, and handlers
      // that throw are skipped.
      synchronized(patternCache) {
         for (Iterator it = patternCache.values().iterator(); it.hasNext();)
         {
            Object[] values = (Object[]) it.next();
            UrlPattern[] entries =  (UrlPattern[])(((Object[])values)[1]);
            for(int i=INDEX_NONE; entries != null && i < entries.length; i++) {
               try
               {
                  ProxyEntry[] pe = entries[i].getHandler().getHosts(); 
                  for(int j=INDEX_NONE; j < pe.length; j++) {
                     pe[j].setEnabled(true);
                  }
               } catch (ProxyConfigurationException e)
               {
               }
            }
         }
      }         
   }
   
   /**
    * Build a pattern for bypassing the host passed in.
    *
    * @param patterns the list of the exceptions.
    * @param oldPatterns old pattern list so that the UrlPattern objects can be reused.
    * @return the pattern for bypassing the host, ".*" if there are no exceptions.
    */
   private static final String buildBypassPattern(UrlPattern[] patterns, UrlPattern[] oldPatterns) {
      // ".*" serves as the host's pre-check, so every URL passes it.
      if (patterns == null || patterns.length == 0) {
         return ".*";
      }
      
      if(oldPatterns == null) {
         oldPatterns = new UrlPattern[0];
      }

      StringBuffer buf = new StringBuffer();
      // Each regex is grouped and joined with "|". For example, "a.*" and "b.*" become
      // "(a.*)|(b.*)" once the trailing "|" is dropped.
      for(int i=INDEX_NONE; i < patterns.length; i++) {
         // Replace the new pattern with the old pattern if they match.
         for(int j=INDEX_NONE; j < oldPatterns.length; j++) {
            if(patterns[i].equals(oldPatterns[j])) {
               // This writes into the caller's array, so the cached session configs hold the
               // reused objects.
               patterns[i] = oldPatterns[j]; 
            }
         }
         // add it to the buffer
         buf.append("(" + patterns[i].getRegex() + ")|");
      }

      // Remove the last "|"
      return buf.substring(0, buf.length()-1);
   }
}
