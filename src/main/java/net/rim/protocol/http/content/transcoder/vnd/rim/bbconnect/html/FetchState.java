package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.html;

/**
 * Fetch state for a given inline resource
 */
enum FetchState {
    
    /** No action taken yet on this resource */
    NONE,
    
    /** Enqueued for possible future retrieval */
    ENQUEUED,
    
    /** Result has been received or handled */
    RECEIVED,
    
    /** No valid result to use */
    FAILED, 
    
    /** Resource embedded into page */
    EMBEDDED;
    
    /**
     * Get FetchState for the given name. Equivalent to the synthetic valueOf method.
     * 
     * @param name
     *            to find
     * @return the FetchState with the given name
     * @throws IllegalArgumentException
     *             if the name does not match an existing enum constant
     */
    public static FetchState fromName(String name) {
        // The name must match a constant exactly, including case. For example, "none" throws
        // IllegalArgumentException.
        return Enum.valueOf(FetchState.class,name);
    }
}
