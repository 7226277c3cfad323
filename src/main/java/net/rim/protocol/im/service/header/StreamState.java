package net.rim.protocol.im.service.header;

/**
 * Lists the possible states while reading a byte stream.
 */
enum StreamState
{
    /**
     * The reader is in the preparation phase.
     */
    PREPARE,
    /**
     * The reader is reading fields.
     */
    FIELDS,
    /**
     * The reader is reading the extension headers.
     */
    EXTENSION_HEADERS,
    /**
     * The reader is reading the data frame.
     */
    DATA_FRAME,
    /**
     * The reader is done.
     */
    DONE;
    
    /**
     * Returns the <code>StreamState</code> constant for the given <code>String</code>.
     * @param name one of "PREPARE", "FIELDS", "EXTENSION_HEADERS", "DATA_FRAME", "DONE".
     * @return the <code>StreamState</code> matching the given <code>String</code>.
     */
    public static StreamState fromName(String name)
    {
        // valueOf matches names exactly and case-sensitively. It throws IllegalArgumentException
        // for an unknown name and NullPointerException for null.
        return StreamState.valueOf(StreamState.class, name);
    }
}
