package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

/**
 * Constants for MIDlet attributes. See the MIDP 2.0 specification for details.
 */
public interface MidletAttributes {
    /** The name of the field for the MIDlet name */
    static final String MIDLET_NAME = "MIDlet-Name";

    /** The name of the field for the MIDlet version */
    static final String MIDLET_VERSION = "MIDlet-Version";

    /** The name of the field for the MIDlet vendor */
    static final String MIDLET_VENDOR = "MIDlet-Vendor";

    /** The name of the field for the MIDlet JAR url */
    static final String MIDLET_JAR_URL = "MIDlet-Jar-URL";

    /** The name of the field for the MIDlet JAR size */
    static final String MIDLET_JAR_SIZE = "MIDlet-Jar-Size";

    /** The prefix for MIDlet attributes */
    static final String MIDLET_PREFIX = "MIDlet-";

    /** The name of the field for the Microedition Profile */
    static final String MICROEDITION_PROFILE = "MicroEdition-Profile";

    /** The name of the field for the Microedition Configuration */
    static final String MICROEDITION_CONFIGURATION = "MicroEdition-Configuration";

    /** The name of the field for the MIDlet description */
    static final String MIDLET_DESCRIPTION = "MIDlet-Description";

    /** The name of the field for the MIDlet Icon */
    static final String MIDLET_ICON = "MIDlet-Icon";

    /** The name of the field for the MIDlet Info-URL */
    static final String MIDLET_INFO_URL = "MIDlet-Info-URL";

    /** The name of the field for the MIDlet data size */
    static final String MIDLET_DATA_SIZE = "MIDlet-Data-Size";

    /** The name of the field for the MIDlet certificate */
    static final String MIDLET_JAR_RSA_SHA1 = "MIDlet-Jar-RSA-SHA1";

    /** The name of the field for the RIM HTTP filter */
    static final String RIM_HTTP_FILTER = "RIM-HTTP-Filter";

    /** A jar file extension */
    static final String JAR_EXTENSION = "jar";
}
