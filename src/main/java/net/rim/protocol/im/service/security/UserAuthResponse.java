package net.rim.protocol.im.service.security;

import net.rim.protocol.im.service.binding.Fault;
import net.rim.protocol.im.service.soap.Timestamp2;

/**
 * Represents an authentication response message. Implementations provide policy-specific concrete
 * types.
 * 
 */
public interface UserAuthResponse extends Fault
{
    /**
     * Indicates whether the authentication request succeeded.
     * 
     * @return {@code true} if the request is successful; {@code false} otherwise.
     */
    boolean isSuccess();

    /**
     * Gets the reason for a failed authentication attempt.
     * 
     * @return the reason code.
     */
    String getReason();

    /**
     * Gets the expiry time of the returned token.
     * 
     * @return the time when the token expires.
     */
    Timestamp2 getSessionExpiry();

    /**
     * Gets the network session token.
     * 
     * @return the token.
     */
    String getToken();

    /**
     * Gets the provider ID.
     * 
     * @return the provider ID.
     */
    String getProviderId();

    /**
     * Gets the endpoint to which the request should be redirected.
     * 
     * @return the redirection URL.
     */
    String getRedirectUrl();

    /**
     * Gets information about the source of the problem.
     * 
     * @return error details.
     */
    String getErrorDetail();
}
