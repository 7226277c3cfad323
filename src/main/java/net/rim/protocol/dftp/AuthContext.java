package net.rim.protocol.dftp;

import java.security.Principal;

import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.auth.Credentials2;
import net.rim.protocol.file.auth.FileException;

/**
 * Default authentication context for DFTP server.
 */
final class AuthContext implements net.rim.protocol.file.access.AuthContext {
    private final Principal principal;
    private final Credentials2 authorization;
    private final boolean forceAuthorization;

    /**
     * Constructor.
     * 
     * @param request to be authenticated
     * @throws FileException when credentials cannot be parsed
     */
    AuthContext(DftpRequest request) throws FileException {
        // Every field is set once here from the request headers and never changes afterwards.
        principal = request.getPrincipal();
        final String authString = request.getRequestHeader("Authorization");
        if (authString != null) {
            // A header that cannot be parsed throws FileException out of the constructor,
            // so no context is built.
            authorization = CredentialsCodec.parseCredentials(authString);
        } else {
            authorization = null;
        }
        // Any parsed Authorization header forces authorization. Without one, the
        // Force-authorization header decides, and it defaults to false.
        forceAuthorization = authorization != null ? true : request.getBooleanHeader("Force-authorization", false);
    }

    /*
     * (non-Javadoc)
     * @see net.rim.protocol.file.access.AuthContext#getPrincipal()
     */
    @Override
    public Principal getPrincipal() {
        return principal;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.protocol.file.access.AuthContext#getCredentials(net.rim.protocol.file.NetworkPath)
     */
    @Override
    public Credentials2 getCredentials(NetworkPath path) {
        // The same credentials are returned for every path. They are null when the request had no
        // Authorization header.
        return authorization;
    }

    /**
     * Called on an authentication failure.
     */
    public boolean handleAuthenticationFailure(FileException e) {
        // Always false; this context takes no action on a failure.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.protocol.file.access.AuthContext#isPersistent()
     */
    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * Checks if authorization is enforced.
     * 
     * @return true if authorization exists OR "Force-authorization" header is true
     */
    public boolean isAuthRequired() {
        return forceAuthorization;
    }
}
