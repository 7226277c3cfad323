package net.rim.protocol.im.service.security;

import net.rim.protocol.im.service.soap.Timestamp2;

/**
 * Represents a policy document returned by the policy endpoint.
 * 
 */
public interface PolicyDocument
{
    /**
     * Gets the expiry time of the policy.
     * 
     * @return the expiry date.
     */
    Timestamp2 getExpiry();

    /**
     * Gets the identifier of the service the policy is for.
     * 
     * @return the service identifier.
     */
    String getServiceId();

    /**
     * Gets the provider's identifier.
     * 
     * @return the provider ID.
     */
    String getIssuer();

    /**
     * Gets the endpoint URL.
     * 
     * This is the authentication URL.
     * 
     * @return the endpoint URL.
     */
    String getEndpoint();

    /**
     * Gets the security token. Opaque.
     * 
     * @return the security token.
     */
    Object getSecurityToken();
}
