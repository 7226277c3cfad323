package net.rim.protocol.dftp;

import java.security.Principal;

import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.auth.AuthenticationContext;
import net.rim.protocol.file.auth.AuthenticationException;
import net.rim.protocol.file.auth.Credentials;
import net.rim.protocol.file.auth.CredentialsException;

/**
 * Default authentication context for DFTP server.
 */
final class AuthContext implements AuthenticationContext {
    private final Principal principal;
    private final Credentials authorization;
    private final boolean forceAuthorization;

    /**
     * Constructor.
     * 
     * @param request to be authenticated
     * @throws CredentialsException when credentials cannot be parsed
     */
    AuthContext(DftpRequest request) throws CredentialsException {
        // Every field is set once here from the request headers and never changes afterwards.
        principal = request.getPrincipal();
        final String authString = request.getRequestHeader("Authorization");
        if (authString != null) {
            // A header that cannot be parsed throws CredentialsException out of the constructor,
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
     * @see net.rim.protocol.file.auth.AuthenticationContext#getPrincipal()
     */
    @Override
    public Principal getPrincipal() {
        return principal;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.protocol.file.auth.AuthenticationContext#getCredentials(net.rim.protocol.file.NetworkPath)
     */
    @Override
    public Credentials getCredentials(NetworkPath path) {
        // The same credentials are returned for every path. They are null when the request had no
        // Authorization header.
        return authorization;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.protocol.file.auth.AuthenticationContext#handleAuthenticationFailure(net.rim.protocol.file.auth.AuthenticationException)
     */
    @Override
    public boolean handleAuthenticationFailure(AuthenticationException e) {
        // Always false; this context takes no action on a failure.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.protocol.file.auth.AuthenticationContext#isPersistent()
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
