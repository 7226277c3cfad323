/*
 * Holds a version string that InitParamImpl and InputImpl reference.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

public class JAXBVersion
{

    public final static String version = "1.0.4";

    public JAXBVersion() {
    }

}
