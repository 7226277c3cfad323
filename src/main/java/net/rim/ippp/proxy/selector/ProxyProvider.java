package net.rim.ippp.proxy.selector;

/**
 * Each mode (manual, PAC, direct) has a single shared implementation, chosen by
 * ProxyProviderFactory.
 */
public interface ProxyProvider
{
   /**
    * Determine the proxies to use for this resource.
    * 
    * @param host the host section of the URL to be proxied
    * @param url the entire URL to be proxied
    * @return the proxies to use for this resource.
    */
   public ProxyEntry[] getProxies(String host, String url);
   
   /**
    * Enable all proxies for all hosts.
    */
   public void enableAll();
}
