/*
 * Contract for choosing proxies for a transaction and reactivating proxies.
 */
package net.rim.web.httpproxy;

public interface HttpProxyConfiguration {
    HttpProxy[] getProxies(String methodID, String fullURLOfTransaction);

    void resetProxyActiveState();
}
