package net.rim.shared.service.server;

/**
 * Enumeration of the different connection modes available
 *
 */
enum ConnectionMode
{
    /**
     * An open connection, not bound to pins
     */
    OPEN,
    /**
     * A dedicated connection
     */
    DEDICATED;
    
    /**
     * Retrieves an instance from a String with the same name as the instance.
     * @param name
     *      the name of the instance to retrieve
     * @return
     *      The instance with the given name
     * @throws IllegalArgumentException
     *      If an instance with the given name does not exist
     */
    public static ConnectionMode fromName( String name )
    {
        // Enum.valueOf matches the constant name exactly and case-sensitively, so "open" throws
        // IllegalArgumentException, and a null name throws NullPointerException.
        return Enum.valueOf( ConnectionMode.class, name );
    }
}
