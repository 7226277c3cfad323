package net.rim.protocol.im.service.message;

/**
 * State returned from a write method call, detailing whether the write was
 * successful, partially successful, or failed.
 */
public enum WriteState
{
	/** Intended use within a <code>WritableMessage.writeTo()</code> call. */
    WRITING, 
    
    /** Intended use after a <code>WritableMessage.writeTo()</code> call has completed. */
    MORE, 
    
    /** Intended use after a <code>WritableMessage.writeTo()</code> call has completed. */
    COMPLETED;

    /**
     * Utility method used to convert an enum name string back into a
     * <code>WriteState</code>.
     * 
     * @param name
     *            The <code>String</code> name of the enum constant to be
     *            returned. This parameter cannot be null.
     * @return The <code>WriteState</code> enum constant with the specified
     *         name.
     * @throws IllegalArgumentException
     *             If no <code>WriteState</code> exists with the
     *             specified name.
     */
    public static WriteState fromName(String name)
    {
        // An unknown name throws IllegalArgumentException, and a null name throws
        // NullPointerException.
        return WriteState.valueOf(WriteState.class, name);
    }    
}
