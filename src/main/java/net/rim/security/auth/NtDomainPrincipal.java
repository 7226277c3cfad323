package net.rim.security.auth;

import java.security.Principal;

import net.rim.shared.SharedLogger;

/**
 * Indicates Nt based domain principal.
 */

public class NtDomainPrincipal implements Principal
{

  public NtDomainPrincipal(String strName)
  {
    // The name is stored as given; null is not rejected.
    this.strName = strName;
  }
  
  /**
   * Equality is not supported; always throws UnsupportedOperationException.
   */
  public boolean equals(Object o)
  {
    // Every equals call throws, so this principal cannot be matched by collections or lookups that
    // rely on equality.
    throw new UnsupportedOperationException(SharedLogger.getResource("EQUALS_NOT_IMPLEMENTED"));
  } 
  
  /**
   * Returns a string representation of this principal (name) for display purposes.
   */
  public String toString()
  {
    return getName();
  }
  
  /**
   * Returns the name associated with this principal.
   *
   * @return the name associated with this principal
   */
  public String getName()
  {
    return strName;
  }
  
  ///////////////////////////////////////////////////////
  // Data members
  ///////////////////////////////////////////////////////
  private String strName;

}
