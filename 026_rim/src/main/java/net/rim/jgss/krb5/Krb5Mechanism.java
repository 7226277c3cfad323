package net.rim.jgss.krb5;

import java.security.AccessController;
import java.security.Principal;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

import net.rim.jgss.mech.Mechanism;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Simple krb5 implementation that uses only the krb5 oid.
 * <p/>
 */

public class Krb5Mechanism implements Mechanism {

  private GSSManager gssManager;

  static private Oid krb5Oid;

  static {
    // A malformed OID string makes class initialization fail with an unchecked exception.
    try {
      krb5Oid = new Oid("1.2.840.113554.1.2.2");
    } catch (GSSException e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Must stay below the static block: initializers run in textual order, and placed earlier this
   * would copy a null krb5Oid.
   */
  static final Oid mechOid = krb5Oid;

  public Krb5Mechanism() {
    this.gssManager = GSSManager.getInstance();
  }

  /**
   * Returns a GssContext that is ready to be initialized
   */
  public GSSContext getContextForInit(GSSName target,
                                      GSSCredential myCred,
                                      int lifetime,
                                      short services) throws GSSException {
    // initable always returns true here, so the context is always requested from the platform
    // manager.
    if (!initable(myCred, target, lifetime, services)) {
      throw new GSSException(GSSException.DEFECTIVE_TOKEN);
    }

    return gssManager.createContext(target, mechOid, myCred, lifetime);
  }

  /**
   * Determines if the mechanism is able to initialize a context with the specified parameters
   */
  public boolean initable(GSSCredential myCred, GSSName target, int lifetime, short services) {

    return true;
  }

  /**
   * Returns a credential based on the specified parameters
   */
  public GSSCredential createCredential(GSSName name, int lifetime, int usage)
          throws GSSException {

    GSSName name2 = name;
    // if name is null, use the name of the last principal of the current subject
    if (name2 == null) {
      String username = null;
      Subject me = Subject.getSubject(AccessController.getContext());
      Set principals = me != null ? me.getPrincipals() : Collections.EMPTY_SET;

      Iterator iter = principals.iterator();
      // Keeps the name of the last principal the iterator yields; Set iteration order decides
      // which one that is.
      while (iter.hasNext()) {
        Principal principal = (Principal) iter.next();
        username = principal.getName();
      }

      // With no principals the name stays null, and the platform manager then picks its default
      // principal.
      if (username != null) {
        name2 = gssManager.createName(username, GSSName.NT_USER_NAME, mechOid);
      }
    }

    // The credential is always bound to the Kerberos OID, whatever name was resolved.
    return gssManager.createCredential(name2, lifetime, mechOid, usage);
  }

  /**
   * Imports a GSS name from a byte array
   */
  public GSSName createName(byte[] nameByte, Oid nameTypeOid) throws GSSException {

    return gssManager.createName(nameByte, nameTypeOid, mechOid);
  }

  public Oid[] getNames() {
    return null;
  }

  public Oid getMech() {
    return mechOid;
  }

  public short getServices() {
    // Reports no service bits set.
    return 0;
  }
}
