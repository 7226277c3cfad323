package net.rim.http.parse;

/**
 * An enumeration of the parser's various header parsing states.
 * 
 */
enum HeaderPart {
    HEADER_NAME, HEADER_VALUE;

    /**
     * Retrieve the singleton instance with the provided name.
     * 
     * @param name
     *            The name to lookup.
     * @return The properly-named singleton.
     */
    public static HeaderPart fromName(String name) {
        // Enum.valueOf is case-sensitive and throws IllegalArgumentException for unknown names.
        return Enum.valueOf(HeaderPart.class, name);
    }
}
