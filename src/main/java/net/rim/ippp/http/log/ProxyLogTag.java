/*
 * Holds the proxy layer tag, computed once through ProxyLog.sanitize.
 */
package net.rim.ippp.http.log;

import net.rim.ippp.proxy.core.bridge.logging.LogKeys;

public class ProxyLogTag extends LogKeys
{
	public static final String TAG = ProxyLog.sanitize("HTTPPROXY");
}
