package net.rim.shared.service.server;

/**
 * 
 * Enumeration of the different roles of AS servers
 *
 */
enum ServerRole
{
    /**
     * Primary servers, searched first
     */
    PRIMARY,
    /**
     * Secondary servers, searched when no primary server is found
     */
    SECONDARY;

    /**
     * Retrieves an instance from a String with the same name as the instance.
     * @param name
     *      the name of the instance to retrieve
     * @return
     *      The instance with the given name
     * @throws IllegalArgumentException
     *      If an instance with the given name does not exist
     */
    public static ServerRole fromName( String name )
    {
        // Enum.valueOf matches the constant name exactly and case-sensitively, so "primary" throws
        // IllegalArgumentException, and a null name throws NullPointerException.
        return Enum.valueOf( ServerRole.class, name );
    }
}
