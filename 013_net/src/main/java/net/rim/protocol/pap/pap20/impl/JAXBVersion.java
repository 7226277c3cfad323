/*
 * Exposes a JAXB version string as a public static constant.
 */
package net.rim.protocol.pap.pap20.impl;

public class JAXBVersion {

    public static final String version = "1.0.4";
}
