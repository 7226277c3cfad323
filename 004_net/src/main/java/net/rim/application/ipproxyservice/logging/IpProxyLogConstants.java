package net.rim.application.ipproxyservice.logging;

/**
 * Shared constants for the IP Proxy logging subsystem
 */

public class IpProxyLogConstants {
	
	/**
	 * Not final and not assigned here, so it reads null until some code stores a value.
	 */
	public static String proxyResource;
}
