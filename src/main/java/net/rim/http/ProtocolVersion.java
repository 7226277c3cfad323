package net.rim.http;

/**
 * HTTP-Version ------------
 *
 * The HTTP-Version element indicates the version of the HTTP protocol used in
 * the message.
 *
 * Example:
 *
 * HTTP/1.1
 *
 * HTTP-Version = "HTTP" "/" 1*DIGIT "." 1*DIGIT
 */
public class ProtocolVersion {
    /**
     * A constant value representing the version string for the HTTP/1.0 protocol
     * version.
     */
    public static final ProtocolVersion HTTP_1_0 = new ProtocolVersion("HTTP/1.0", true);

    /**
     * A constant value representing the version string for the HTTP/1.1 protocol
     * version.
     */
    public static final ProtocolVersion HTTP_1_1 = new ProtocolVersion("HTTP/1.1", true);

    /**
     * A constant value representing the version string for the ICY protocol version.
     */
    public static final ProtocolVersion ICY = new ProtocolVersion("ICY", true);

    /**
     * A constant value representing the version string for the HTTP/* protocol
     * version.
     */
    public static final ProtocolVersion HTTP_ANY = new ProtocolVersion("HTTP/*", false);

    // prefix the HTTP version
    private final static String HTTP_PREFIX = "HTTP/";

    // icy identifier
    private final static String ICY_NAME = "ICY";

    // our name
    private String _name;

    // are we supported?
    private boolean supported;

    /**
     * Create a ProtocolVersion with an identifier
     *
     * @param name the version identifier
     * @param supported whether this protocol is supported by the system
     */
    private ProtocolVersion(String name, boolean supported) {
        // The constructor is private, so only the four constants exist. parse() returns those same
        // instances, which makes == comparison valid.
        _name = name;
        this.supported = supported;
    }

    /**
     * Parses a version string
     * @param serializedVersion the string to parse
     * @return the version type or null if not recognised
     */
    public static ProtocolVersion parse(String serializedVersion)
    {
        // equalsIgnoreCase returns false for null, so a null input skips every check and reaches
        // the final null return.
        if (HTTP_1_0.getName().equalsIgnoreCase(serializedVersion)) {
            // we got an HTTP/1.0
            return HTTP_1_0;
        } else if (HTTP_1_1.getName().equalsIgnoreCase(serializedVersion)) {
            // we got an HTTP/1.1
            return HTTP_1_1;
        } else if (ICY_NAME.equalsIgnoreCase(serializedVersion)) {
            // we got an ICY
            return ICY;
        }

        // see if we can use the http wildcard pattern
        if (serializedVersion != null && serializedVersion.startsWith(HTTP_PREFIX)) {
            // Any other "HTTP/" string maps to HTTP_ANY, whose isSupported() is false. The prefix
            // test is case-sensitive: "HTTP/2.0" gives HTTP_ANY, "http/2.0" gives null, and
            // "http/1.1" still gives HTTP_1_1.
            return HTTP_ANY;
        }
        return null;
    }

    /**
     * @return the name
     */
    public String getName() {
        return _name;
    }

    /**
     * Gets a string representation of the object
     * 
     * @return the name of this protocol revision
     */
    @Override
    public String toString() {
        return _name;
    }

    /**
     * Is the protocol version supported
     * 
     * @return true if the protocol version is supported by the system or false if it not
     */
    public boolean isSupported() {
        return supported;
    }
}
