/*
 * Holds a mutable static application name that stays null until something assigns it.
 */
package net.rim.application.ipproxyservice.logging;

public class IPProxyServiceApplicationLogConstants
{
	/**
	 * What the application calls itself.
	 */
	public static String applicationName;
}
