/*
 * Implements GSSName with fixed results. Both equals methods return false, even against the same
 * object, and hashCode is 0. canonicalize, export, toString and getStringNameType return null,
 * isAnonymous returns false and isMN returns true.
 */
package torbeto.mirrim.gateway;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Null implementation of GSSName.
 */
public class NullGssName implements GSSName
{
  /**
   * Never read or written by any method in this class.
   */
  protected String displayName;
  
  public boolean equals(GSSName another) throws GSSException
  {
    return false;
  }

  public boolean equals(Object another)
  {
    return false;
  }
  
  public int hashCode()
  {
    return 0;
  }

  public GSSName canonicalize(Oid mech) throws GSSException
  {
    return null;
  }

  public byte[] export() throws GSSException
  {
    return null;
  }

  public String toString()
  {
    return null;
  }

  public Oid getStringNameType() throws GSSException
  {
    return null;
  }

  public boolean isAnonymous()
  {
    return false;
  }

  public boolean isMN()
  {
    return true;
  }
}
