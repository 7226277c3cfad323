/*
 * Adds an abstract isActive check to the ProxyEndpoint contract for concrete endpoints.
 */
package net.rim.device.apps.internal.qm.proxy;

abstract public class AbstractProxyEndpoint implements ProxyEndpoint {
    abstract public boolean isActive();
}
