package torbeto.mirrim.gateway;

import java.security.Principal;

/**
 * Superclass for Principals
 */
public abstract class AbstractPrincipal implements Principal
{    
}
