/*
 * Holds the log tag, resolved once at class load from a resource key.
 */
package net.rim.web.httpproxy.logging;

import net.rim.service.support.ResourceKeys;

public class HttpProxyLogConstants extends ResourceKeys
{
  public static final String logTag = HttpProxyLog.getResource("HTTPPROXY");
}
