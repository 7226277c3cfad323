package torbeto.mirrim.protocol;

import java.security.Principal;

/**
 * <p>
 * An abstract identity implementing the Principal interface.
 * </p>
 */
public abstract class AbstractPrincipal implements Principal{
}
