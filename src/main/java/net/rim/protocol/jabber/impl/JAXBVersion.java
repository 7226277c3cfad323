package net.rim.protocol.jabber.impl;

/**
 * The version header class.
 * 
 */
public class JAXBVersion {
	public static final java.lang.String version = "1.0.4";

}
