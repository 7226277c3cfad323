package torbeto.mirrim.mir;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * A GSSName implementation that holds no identity.<p>
 */
public class NullGssName implements GSSName {
  
  protected String displayName;
  
  //
  // GSSName implementation
  //
  
  /**
   * Compares this name with another name.
   * @param targetName The name to compare against
   * @return always false
   */
  public boolean equals (GSSName targetName) throws GSSException {
    // No name ever compares equal to this one, this instance included.
    return false;
  }
  
  
  @Override
  public boolean equals(Object obj) {
    return false;
  }
  
  
  @Override
  public int hashCode() {
    // A constant hash is consistent with equals, because equals never returns true.
    return 0;
  }
  
  
  /**
	 * Returns a canonicalized version of this GSSName object.
	 * @param mech the oid of the mechanism to canonicalize for.
	 * @return always null
	 * @exception GSSException
	 */
  public GSSName canonicalize(Oid mech) throws GSSException {
    return null;
  }
  
  
  /**
   * Serializes this <code>GSSName</code> object.
   * @return always null
   * @exception GSSException
   */  
  public byte[] export() throws GSSException {
    return null;
  }
  
  
  /** Returns the textual representation of the name.
   * @return always null
   */
  @Override
  public String toString() {
    // Returning null means string concatenation shows this object as "null".
    return null;
  }
  
  
  /** Returns the OID corresponding to the type of the underlying 
   * name string.
   * @return always null
   * @exception GSSException
   */
  public Oid getStringNameType()
    throws GSSException {
    return null;
  }
  
  
  /** Is this an anonymous name?
   * @return true if this is the anonymous name.
   */
  public boolean isAnonymous() {
    // Reports itself as not anonymous, even though it carries no identity.
    return false;
  }
  
  
  /** Is this a Mechanism Name(MN)?
   * @return true if this is a Mechanism Name
   */
  public boolean isMN() {
    // Always claims to be a Mechanism Name, even though canonicalize and export return null.
    return true;
  }
  
}
