/*
 * Holds a fixed version string as a public constant for this package.
 */
package net.rim.protocol.pap.pap20.impl;

public class JAXBVersion {

	public static final String version = "1.0.2";
	
}
