package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.html;

/**
 * Enum class for extra tags recognized by this class.
 */
enum LocalTagType {
    
    /** Unrecognized tags */
    LOCAL_UNKNOWN, 
    /** Embed tags */
    LOCAL_T_EMBED, 
    /** Background sound tags */
    LOCAL_T_BGSOUND, 
    /** XML tags */
    LOCAL_T_XML;
    
    /**
     * Get LocalTagType for the given name. Equivalent to the synthetic valueOf
     * method.
     * 
     * @param name
     *            to find
     * @return the LocalTagType with the given name
     * @throws IllegalArgumentException
     *             if the name does not match an existing enum constant
     */
    public static LocalTagType fromName(String name) {
        // The name must match a constant exactly, and any other name throws
        // IllegalArgumentException.
        return Enum.valueOf(LocalTagType.class,name);
    }
}
