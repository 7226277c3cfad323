/*
 * Implements GSSName with fixed answers: no name compares equal, even to itself, every hash is 0,
 * and canonicalize, export and toString return null, while isMN reports true.
 */
package net.rim.jgss;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * <p/>
 * This is a simple stub implementation of GSSName.
 * </p>
 */

public class StubGssName implements GSSName {

  protected String nameString;

  public boolean equals(GSSName namep) {
    return false;
  }

  public boolean equals(Object obj) {
    return false;
  }

  public int hashCode() {
    return 0;
  }

  /**
   * Returning null makes CompositeGssCredential skip the mechanism.
   */
  public GSSName canonicalize(Oid mech) throws GSSException {
    return null;
  }

  public byte[] export() {
    return null;
  }

  public String toString() {
    return null;
  }

  public Oid getStringNameType() {
    return null;
  }

  public boolean isAnonymous() {
    return false;
  }

  public boolean isMN() {
    return true;
  }
}
