/*
 * Holds a version string; CcqResponseImpl.version refers to this class.
 */
package net.rim.protocol.pap.pap10.impl;

public class JAXBVersion {

    public final static String version = "1.0.4";

}
