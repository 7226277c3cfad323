package net.rim.web.httpproxy;

/**
 * Provide configuration data for an HTTP client: what proxies to use under
 * what conditions.
 */
public interface HttpProxyConfiguration {

    /**
     * Retrieve an ordered list of proxy descriptors to try for a particular
     * request by a client with a realm.
     */
    public Proxy[] getProxies( String serviceName, String realm );

    /**
     * Indicate to the configuration that a problem was encountered with the
     * proxy set.
     */
    public void resetProxyActiveState();

}
