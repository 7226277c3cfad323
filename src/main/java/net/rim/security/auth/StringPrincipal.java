package net.rim.security.auth;

import net.rim.ippp.principal.AbstractPrincipal;

/**
 * Principal named by a string; it is only equal to a String holding the same name.
 *
 * @see net.rim.security.auth.AbstractPrincipal
 */
public class StringPrincipal extends AbstractPrincipal {
    String name;
    public boolean flagged = false;
    public StringPrincipal( String name ) {
        this.name = name;
    }

    /**
     * Only a String holding the same name is equal. Another StringPrincipal with the same name
     * never is.
     */
    public boolean equals( final Object p2 ) {
        if( p2 instanceof String ) {
            if( name.equals( p2 ) ) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public String toString() {
        return getName();
    }

    public String getName() {
        return name;
    }
}
