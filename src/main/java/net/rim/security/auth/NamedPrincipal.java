/*
 * Principal that holds a name string, returned by both getName and toString.
 */
package net.rim.security.auth;

import java.security.Principal;

import net.rim.shared.SharedLogger;

/**
 * the principal name is a string.
 */
public class NamedPrincipal implements Principal {
    private String name;

    public NamedPrincipal( String name ) {
        this.name = name;
    }

    /**
     * Always throws, with its message taken from the SharedLogger resource, so instances cannot be
     * compared.
     */
    public boolean equals( final Object p2 ) {
        throw new UnsupportedOperationException( SharedLogger.getResource( "EQUALS_NOT_IMPLEMENTED" ) );
    }

    public String toString() {
        return getName();
    }

    public String getName() {
        return name;
    }
}
