/*
 * Exposes the localized application resource string, looked up once at class load, alongside the
 * log keys inherited from LogKeys.
 */
package net.rim.application.logging;

import net.rim.ippp.proxy.core.bridge.logging.LogKeys;

public class ApplicationLogConstants extends LogKeys 
{
	public static final String applicationResource = ApplicationLogger.getResource( "APPLICATION" );
}
