/*
 * Names the RIM-specific JAD attribute keys for a COD's URL, size and module name, plus the key
 * that marks a transcoded jar.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

/**
 * Attributes specific to COD files that are not part of the MIDlet
 * Installation specification
 */
public interface CodAttributes {
    /** The key for the COD URL entry */
    public static final String COD_URL_KEY = "RIM-COD-URL";

    public static final String COD_SIZE_KEY = "RIM-COD-Size";

    /** The key for the COD module name */
    public static final String COD_MODULE_NAME_KEY = "RIM-COD-Module-Name";

    /**
     * Each prefix is its key followed by a hyphen, so this one is RIM-COD-URL-.
     */
    public static final String COD_URL_PREFIX = COD_URL_KEY + '-';

    public static final String COD_SIZE_PREFIX = COD_SIZE_KEY + '-';

    public static final String COD_MODULE_NAME_PREFIX = COD_MODULE_NAME_KEY + '-';

    /** The key marking a transcoded jar */
    static final String TRANSCODED_JAR_KEY = "RIM-Transcoded-Jar";
}
