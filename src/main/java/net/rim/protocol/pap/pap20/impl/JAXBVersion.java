package net.rim.protocol.pap.pap20.impl;

public class JAXBVersion {

    /**
     * JAXB RI version.
     */
    public final static String version = "1.0.4";
}
