package net.rim.protocol.pap.pap10.impl;

/**
 * JAXB version.
 */
public class JAXBVersion {
    /**
     * Version.
     */
    public static final String version = "1.0.4";
}
