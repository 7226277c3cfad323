package net.rim.web.server.servlets.admincommands.proxymappings;

/**
 * Constants for the views used in the proxy mappings MVC pattern.
 */
public class Views {

	/**
	 * Holds constants only and is never instantiated.
	 */
	private Views() { }

	public static final String proxyMappingsView = "ProxyMappings";
	public static final String confirmActionView = "ConfirmAction";
}
