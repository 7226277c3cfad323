package net.rim.ippp.principal;

import java.security.Principal;

import net.rim.shared.SharedLogger;

/**
 * A principal identified by a name that does not support equality checks.
 */
public class OpaquePrincipal implements Principal
{
    /**
     * Stored as given, possibly null; getName and toString return it unchanged.
     */
    private String name;

    /**
     * Creates a principal with the given name.
     */
    public OpaquePrincipal( String name )
    {
        this.name = name;
    }

    /**
     * Do not call the equals method on this principal.  It always throws.
     *
     * @param   o   other object to compare
     *
     * @return  never returns normally.
     *
     * @throws  UnsupportedOperationException
     */
    @Override
    public boolean equals( Object o )
    {
        // Throws for every argument, even this object itself. Any collection or lookup that calls
        // equals on it fails.
        throw new UnsupportedOperationException(SharedLogger.getResource("EQUALS_NOT_IMPLEMENTED"));
    }

    /**
     * Returns the name of this principal.
     *
     * @return the name of this principal
     */
    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * Returns the name of this principal.
     *
     * @return  the name of this principal
     */
    public String getName()
    {
        return name;
    }
}
