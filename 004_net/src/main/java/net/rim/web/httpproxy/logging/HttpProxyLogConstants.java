/*
 * Exposes the log resource that HttpProxyLogger.getResource returns for "HTTPPROXY", computed once
 * when the class loads.
 */
package net.rim.web.httpproxy.logging;

import net.rim.service.logging.ServiceLogConstants;

public class HttpProxyLogConstants extends ServiceLogConstants{
	public static final String logResource = HttpProxyLogger.getResource( "HTTPPROXY" );
}
