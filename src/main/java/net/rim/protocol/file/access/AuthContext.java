package net.rim.protocol.file.access;

import java.security.Principal;

import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.auth.Credentials2;

/**
 * Whose behalf a network file session acts on: the principal its connections are cached under,
 * the credentials for a path, and whether the connections outlive the session.
 */
public interface AuthContext {
    Principal getPrincipal();

    Credentials2 getCredentials(NetworkPath path);

    boolean isPersistent();
}
