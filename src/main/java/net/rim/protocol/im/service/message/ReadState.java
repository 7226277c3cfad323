package net.rim.protocol.im.service.message;

/**
 * State returned from a read method call, detailing whether the read was
 * successful, partially successful, or failed.
 */
public enum ReadState 
{
	// Indicates that a read call is currently in progress. 
    // Intended use within a ReadableMessage.readFrom() call.
    /** Intended use within a ReadableMessage.readFrom() call. */
    READING, 
    
	// Indicates that a read call has finished but there is more data left to be read.
    // Intended use after a ReadableMessage.readFrom() call has completed.  
    /** Intended use after a ReadableMessage.readFrom() call has completed. */
    MORE, 
    
	// Indicates that a read call has finished and the expected amount of data was read.
    // Intended use after a ReadableMessage.readFrom() call has completed.  
    /** Intended use after a ReadableMessage.readFrom() call has completed. */
    COMPLETED;
    
    /**
     * Utility method used to convert an enum name string back into a <code>ReadState</code>.
     * 
     * @param name The <code>String</code> name of the enum constant to be returned.
     * 		This parameter cannot be null.
     * @return The <code>ReadState</code> enum constant with the specified name.
     * 
     * @throws IllegalArgumentException If no <code>ReadState</code> exists with the
     * 		specified name.
     */
    public static ReadState fromName(String name)
    {
        // An unknown name throws IllegalArgumentException, and a null name throws
        // NullPointerException.
        return ReadState.valueOf(ReadState.class, name);
    }    
}
