/*
 * A java.security.Principal that holds the name given at construction and returns it from getName.
 */
package net.rim.ippp.auth.kerberos;

import java.security.Principal;

public class NamedPrincipal implements Principal {
    private String name;

    public NamedPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
