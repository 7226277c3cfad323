package net.rim.protocol.jabber.impl;

/**
 * Retains the version of the JAXB implementation.
 * 
 */
public class JAXBVersion {

    /**
     * The version.
     */
    public final static String version = "1.0.4";

}
