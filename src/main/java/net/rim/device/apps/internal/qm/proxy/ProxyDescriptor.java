/*
 * A key and value pair with proxy endpoint children, visible only within this package.
 */
package net.rim.device.apps.internal.qm.proxy;

interface ProxyDescriptor {
    String getKey();

    String getValue();

    ProxyEndpoint[] getChildren();
}
