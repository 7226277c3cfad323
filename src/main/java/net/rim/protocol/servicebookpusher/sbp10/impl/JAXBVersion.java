/*
 * Holds the version string that element classes reference through their version field.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

public class JAXBVersion {

    public final static java.lang.String version = "1.0.4";

}
