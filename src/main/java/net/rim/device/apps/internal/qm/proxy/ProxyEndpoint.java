/*
 * A package-private proxy target exposing a host, a path, and secure and enabled flags.
 */
package net.rim.device.apps.internal.qm.proxy;

interface ProxyEndpoint {
    String getHost();

    String getPath();

    boolean isSecure();

    boolean isEnabled();
}
