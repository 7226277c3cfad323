/*
 * Builds one credential from several Mechanism implementations. The constructor selects the
 * mechanisms matching the requested OIDs, or all of them, and asks each for a credential under a
 * name resolved and canonicalized for it. Only mechanisms that yield a credential are kept, keyed
 * by Mechanism, and their OIDs in success order become getMechs.
 */
package net.rim.jgss;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.jgss.mech.Mechanism;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class CompositeGssCredential extends AbstractGssCredential {

  /**
   * Keys are Mechanism objects and values are their credentials; Hashtable rejects null values,
   * which the credential != null check keeps out.
   */
  private Hashtable credentialsByMech;

  private GSSName name;

  private long expiryTime;

  private Oid[] mechs;

  private Vector mechList;

  private int usage;

  /**
   * Create a credential composed of the credentials of multiple Mechanism instances.
   */
  public CompositeGssCredential(GssNameResolver nameResolver,
                                int lifetime,
                                Oid[] requestedMechs,
                                int usage,
                                Mechanism[] mechs) throws GSSException {

    // lifetime is added to a millisecond clock, so it is treated as milliseconds: 60000 means
    // expiry one minute after construction.
    this.expiryTime = System.currentTimeMillis() + lifetime;
    this.usage = usage;

    if (mechs == null || mechs.length == 0) {
      throw new GSSException(GSSException.FAILURE, 0, "No mechanism implementations");
    }

    // initialize and validate arguments
    credentialsByMech = new Hashtable(mechs.length);
    if (nameResolver != null) {
      try {
        // The resolver object must also implement GSSName; otherwise the cast fails and is
        // reported as BAD_NAME.
        name = (GSSName) nameResolver;
      }
      catch (ClassCastException e) {
        throw new GSSException(GSSException.BAD_NAME);
      }
    } else {
      name = null;
    }

    // attempt to get a credential for each supported mechanism
    Vector list = new Vector(mechs.length);
    mechList = new Vector(mechs.length);

    if (requestedMechs != null) {

      // add requested mechanisms
      for (int i = 0; i < requestedMechs.length; ++i) {
        // Counts the mechanisms whose OID equals requestedMechs[i]; a requested OID that matches
        // none aborts the whole constructor, even if other requested OIDs matched.
        int index = 0;
        for (int j = 0; j < mechs.length; ++j) {
          if (mechs[j].getMech().equals(requestedMechs[i])) {
            list.addElement(mechs[j]);
            ++index;
          }
        }
        if (index == 0) {
          throw new GSSException(GSSException.BAD_MECH, 0, "None of the requested mechanisms added");
        }
      }
    } else {

      // no mechanisms requested, use all of them
      for (int i = 0; i < mechs.length; ++i) {
        list.addElement(mechs[i]);
      }
    }

    Enumeration e = list.elements();
    while (e.hasMoreElements()) {
      Mechanism mech = (Mechanism) e.nextElement();
      // A GSSException from one mechanism is caught below, so that mechanism is skipped and the
      // loop moves on to the next.
      try {
        GSSCredential credential = null;
        if (nameResolver != null) {
          DebugTrace.trace("Looking up name for ", mech);
          GSSName cName = nameResolver.resolve(mech);

          if (cName == null) {
            DebugTrace.trace("mechName is null");
            continue;
          }

          // If canonicalize returns null, as StubGssName's does, the mechanism is skipped.
          cName = cName.canonicalize(mech.getMech());

          if (cName == null) {
            continue;
          }
          credential = mech.createCredential(cName, lifetime, usage);
        } else {
          // With no resolver, each mechanism picks the principal itself from a null name.
          credential = mech.createCredential(null, lifetime, usage);
        }

        if (credential != null) {
          credentialsByMech.put(mech, credential);
          mechList.addElement(mech.getMech());
        }
      }
      catch (GSSException ex) {
      }
    }
    // Fails only when every selected mechanism was skipped, threw or returned null.
    int mechSize = mechList.size();
    if (mechSize == 0) {
      throw new GSSException(GSSException.FAILURE, 0, "All mechanisms failed");
    }
    this.mechs = new Oid[mechSize];
    for (int i = 0; i < mechSize; i++) {
      this.mechs[i] = (Oid) mechList.elementAt(i);
    }
  }

  /**
   * Returns the GSS Mechanism name corresponding to this credential
   */
  public GSSName getName() {
    return this.name;
  }

  /**
   * Returns the remaining lifetime for this credential
   */
  public int getRemainingLifetime() {
    // Gives the milliseconds left, which are negative after expiry; the int cast keeps the low 32
    // bits, so a span beyond about 24.8 days wraps.
    int timeLeft = (int) (expiryTime - System.currentTimeMillis());
    return timeLeft;
  }

  /**
   * Returns the usage mode for this credential
   */
  public int getUsage() {
    return usage;
  }

  /**
   * Returns all the mechanisms supported by this credential
   */
  public Oid[] getMechs() {
    return this.mechs;
  }

  /**
   * Returns null for a mechanism that yielded no credential or was never selected.
   */
  protected GSSCredential getCredential(Mechanism mech) {
    return (GSSCredential) credentialsByMech.get(mech);
  }
}
