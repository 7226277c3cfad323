/*
 * Abstract base adding no members of its own to java.security.Principal; subclasses supply
 * getName.
 */
package torbeto.mirrim.database;

import java.security.Principal;

public abstract class AbstractPrincipal
  implements Principal
{
}
