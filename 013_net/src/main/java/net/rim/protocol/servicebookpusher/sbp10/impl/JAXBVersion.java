/*
 * Exposes one public constant version string for code in this package.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

public class JAXBVersion {

    /**
     * A compile-time constant, so any referencing classes must be recompiled to see a changed
     * value.
     */
    public final static String version = "1.0.4";
}
