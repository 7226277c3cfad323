/*
 * Exposes the proxy log pane name, the sanitized HTTPPROXY string.
 */
package net.rim.ippp.impl.core.http.proxy.log;

import net.rim.service.support.ResourceKeys;

public class ProxyLogPane extends ResourceKeys {

  public static final String paneName = ProxyLog.sanitize("HTTPPROXY");
}
