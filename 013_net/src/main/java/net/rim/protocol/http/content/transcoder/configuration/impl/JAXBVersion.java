/*
 * Exposes one version string for this package as a public constant.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

public class JAXBVersion {
    
    public final static String version = "1.0.4";
    
}
