package net.rim.ippp.inline.html;

/**
 * Lifecycle of a PendingResource: NONE, then ENQUEUED, then RECEIVED or FAILED, then EMBEDDED once
 * written out.
 */
public enum ResourceState
{
    /** Indicates this is the starting state. */
    NONE,

    /** Indicates this is a resource that has been enqueued. */
    ENQUEUED,

    /** Indicates this is a resource that has been downloaded. */
    RECEIVED,

    /**
     * Indicates this is a resource that has not been downloaded or could
     * not otherwise be embedded.
     */
    FAILED,

    /** Indicates this is a resource whose content has been embedded. */
    EMBEDDED;

    /** Convert a name to a state. */
    public static ResourceState parseState(String name)
    {
        // Throws IllegalArgumentException for an unknown name.
        return Enum.valueOf(ResourceState.class, name);
    }
}
