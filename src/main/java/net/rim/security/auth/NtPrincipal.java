package net.rim.security.auth;

import java.security.Principal;

/**
 * Base class for Nt user principals.
 */

public abstract class NtPrincipal implements Principal
{
    
    
}
