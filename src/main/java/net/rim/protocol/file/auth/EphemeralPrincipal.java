/*
 * Gives each instance a process-unique name by drawing the next value from a shared atomic
 * counter, so no two principals created in one run are equal; equality and hashing go by that
 * name.
 */
package net.rim.protocol.file.auth;

import java.security.Principal;

final class EphemeralPrincipal implements Principal {

    private String name;

    public EphemeralPrincipal() {
        // The first principal is named "EphemeralPrincipal:1"; incrementAndGet keeps names
        // distinct across threads.
        name = "EphemeralPrincipal:" + EphemeralPrincipalSource.counter.incrementAndGet();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals( Object obj ) {
        if( !( obj instanceof EphemeralPrincipal) ) {
            return false;
        }
        return name.equals( ( ( EphemeralPrincipal ) obj ).name );
    }

    @Override
    public String toString() {
        return( getName() );
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
