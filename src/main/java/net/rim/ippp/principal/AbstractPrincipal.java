/*
 * Abstract Principal base adding no members; concrete subclasses must implement getName.
 */
package net.rim.ippp.principal;

import java.security.Principal;

public abstract class AbstractPrincipal implements Principal
{
}
