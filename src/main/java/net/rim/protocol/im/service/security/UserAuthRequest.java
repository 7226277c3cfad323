package net.rim.protocol.im.service.security;

/**
 * Specifies the authentication request specialisation of the binding layer.
 * 
 */
public interface UserAuthRequest extends net.rim.protocol.im.service.binding.BindingLayer
{
    /**
     * Sets the caller's username.
     * 
     * @param username
     *            the username.
     */
    void setUsername( String username );

    /**
     * Sets the caller's password.
     * 
     * @param password
     *            the password.
     */
    void setPassword( String password );

    /**
     * Sets the network's security token. Opaque.
     * 
     * @param token
     *            the token.
     */
    void setSecurityToken( Object token );
}
