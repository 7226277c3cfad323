/*
 * String constants for MIDlet and MicroEdition attribute names, a RIM HTTP filter attribute and
 * the jar extension, shared by any class that implements or references this interface.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

public interface JarManifestAttributes
{
    public static final String midletName = "MIDlet-Name";
    public static final String midletVersion = "MIDlet-Version";
    public static final String midletVendor = "MIDlet-Vendor";
    public static final String midletJarUrl = "MIDlet-Jar-URL";
    public static final String midletJarSize = "MIDlet-Jar-Size";
    /**
     * Common leading part of the MIDlet attribute names above, such as the start of "MIDlet-Name"
     * and "MIDlet-Jar-URL".
     */
    public static final String midletPrefix = "MIDlet-";
    public static final String microEditionProfile = "MicroEdition-Profile";
    public static final String microEditionConfiguration = "MicroEdition-Configuration";
    public static final String midletDescription = "MIDlet-Description";
    public static final String midletIcon = "MIDlet-Icon";
    public static final String midletInfoUrl = "MIDlet-Info-URL";
    public static final String midletDataSize = "MIDlet-Data-Size";
    public static final String midletJarRsaSha1 ="MIDlet-Jar-RSA-SHA1";
    public static final String rimHttpFilter ="RIM-HTTP-Filter";
    /**
     * Holds "jar" without a leading dot.
     */
    public static final String jarExtension = "jar";
}
