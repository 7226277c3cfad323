/*
 * Domain categories for a contact; Contact's two-argument constructor starts a contact at UNKNOWN.
 */
package net.rim.protocol.im.service.cwa;

/**
 * Types of domain.
 */
public enum ContactDomainType
{
    UNKNOWN,
    DOMAIN,
    SAME_ENTERPRISE,
    PUBLIC_CLOUD,
    FEDERATED;

    public static ContactDomainType fromName(String name)
    {
        // The lookup is case-sensitive and throws for a null or unknown name.
        return Enum.valueOf(ContactDomainType.class, name);
    }
}
