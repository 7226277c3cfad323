package net.rim.protocol.im.service.security;

/**
 * Holds a reference to a security context.
 * 
 */
public interface ContextToken extends SecurityHeader
{
    /**
     * Gets the security session token.
     * 
     * @return the token.
     */
    String getToken();

    /**
     * Gets the security context identifier.
     * 
     * @return the identifier.
     */
    String getContextId();
}
