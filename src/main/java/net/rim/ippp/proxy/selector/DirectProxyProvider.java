/*
 * Singleton provider that always returns the same one-entry array: a direct-connection entry whose
 * non-negated bypass pattern ".*" matches every URL, so each request bypasses proxying. getProxies
 * only logs and returns that array, and enableAll does nothing.
 */
package net.rim.ippp.proxy.selector;

import java.util.regex.Pattern;

import net.rim.ippp.http.log.ProxyLog;

/**
 * Provider that returns no proxies suitable for proxy use.
 */
public class DirectProxyProvider implements ProxyProvider
{
   private static DirectProxyProvider INSTANCE = null;
   private static final ProxyEntry[] DIRECT_PROXIES = new ProxyEntry[] { new ProxyEntry() };
   
   static {
      // Runs once at class load; the entry is mutable, so this pattern stays unless another caller
      // replaces it for everyone.
      DIRECT_PROXIES[0].setBypassPattern(Pattern.compile(".*"), false);
   }
   
   public static synchronized DirectProxyProvider getInstance()
   {
      if(INSTANCE == null) { 
         INSTANCE = new DirectProxyProvider();
      }
      return INSTANCE;
   }
   
   private DirectProxyProvider() { }
   
   /**
    * @see net.rim.ippp.proxy.selector.ProxyProvider#getProxies(java.lang.String, java.lang.String)
    */
   public ProxyEntry[] getProxies(String host, String url)
   {
      ProxyLog.logMessage(5, ProxyLog.sanitize("HTTPPROXY_DISABLED_GETPROXY"));
      // Each call returns the same array and entry, so later calls see changes a caller makes to
      // them.
      return DIRECT_PROXIES;
   }
   
   /**
    * @see net.rim.ippp.proxy.selector.ProxyProvider#enableAll()
    */
   public void enableAll() { }

}
