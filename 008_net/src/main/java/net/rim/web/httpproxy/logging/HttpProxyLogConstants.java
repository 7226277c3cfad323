/*
 * Adds the HTTPPROXY attribute, resolved by message code when the class initializes.
 */
package net.rim.web.httpproxy.logging;

import net.rim.service.logging.ServiceLogConstants;

public class HttpProxyLogConstants extends ServiceLogConstants
{

	public static final String Attribute_HTTPPROXY =
			HttpProxyLogger.getResource("HTTPPROXY");
};
