/*
 * Base for connection listeners whose identity lives only as long as the object: each instance
 * gets its own fresh principal, reports itself as not persistent and never agrees to eviction.
 * Subclasses supply the remaining listener methods.
 */
package net.rim.protocol.file.auth;

import java.security.Principal;
import java.util.concurrent.atomic.AtomicLong;

public abstract class EphemeralPrincipalSource implements ConnectionListener {

    private final Principal principal;

    /**
     * Shared by every EphemeralPrincipal to number names; package-private so that class can reach
     * it.
     */
    static final AtomicLong counter = new AtomicLong( 0 );

    private static final String PRINCIPAL_PREFIX = "EphemeralPrincipal:";

    public EphemeralPrincipalSource() {
        // Made once per source, so every call to getPrincipal on one source returns the same
        // principal.
        principal = new EphemeralPrincipal();
    }

    @Override
    public Principal getPrincipal() {
        return principal;
    }

    @Override
    public final boolean isPersistent() {
        return false;
    }

    @Override
    public boolean isEvictable( TransferRequest request ) {
        // Returns false for every request, whatever it asks.
        return false;
    }
}
