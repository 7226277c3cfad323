/*
 * Declares a GSSManager whose mechanism-registry and factory methods have bodies that return null,
 * false or nothing, and keep no state, so a concrete subclass chooses which to override. Callers
 * of a method left as is get null rather than an exception.
 */
package net.rim.jgss.mech;

import java.security.Provider;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * <p/>
 * Base GSSManager working with {@link Mechanism} implementations
 */

public abstract class MechanismManager extends GSSManager {

  /**
   * Returns null rather than an empty array, so callers must check before reading its length.
   */
  public Mechanism[] getMechanisms() {
    return null;
  }

  public Mechanism getMechanism(int i) {
    return null;
  }

  /**
   * Has no effect: no field records the mechanism or index, so getMechanism and getMechanisms
   * still return null afterwards.
   */
  public void registerMechanism(Mechanism secMech, int index) {
  }

  public Oid[] getMechs() {
    return null;
  }

  public Oid[] getNamesForMech(Oid mech) throws GSSException {
    return null;
  }

  public Oid[] getMechsForName(Oid nameType) {
    return null;
  }

  /**
   * None of the four createName overloads parses or validates its input; each returns null
   * whatever the name type or mechanism.
   */
  public GSSName createName(String gssName, Oid nameType) {
    return null;
  }

  public GSSName createName(byte[] byteName, Oid nameType) {
    return null;
  }

  public GSSName createName(String gssName, Oid nameType, Oid mech) {
    return null;
  }

  public GSSName createName(byte[] byteName, Oid nameType, Oid mech) {
    return null;
  }

  public GSSCredential createCredential(int usage) throws GSSException {
    return null;
  }

  public GSSCredential createCredential(GSSName gssChosenName, int lifetime, Oid mech, int usage) throws GSSException {
    return null;
  }

  public GSSCredential createCredential(GSSName gssChosenName, int lifetime, Oid[] mechOids, int usage) throws GSSException {
    return null;
  }

  public GSSContext createContext(GSSName peer, Oid mech, GSSCredential myPrivileges, int lifetime) throws GSSException {
    return null;
  }

  public GSSContext createContext(GSSCredential myPrivileges) throws GSSException {
    return null;
  }

  public GSSContext createContext(byte[] interProcessToken) {
    return null;
  }

  public void addProviderAtFront(Provider p, Oid mech) {
  }

  public void addProviderAtEnd(Provider p, Oid mech) {
  }

  public void registerProvider(Oid oid, Provider p) {
  }

  /**
   * Returns false even right after addProviderAtFront, addProviderAtEnd or registerProvider, since
   * those bodies store nothing.
   */
  public boolean hasProvider(Provider p) {
    return false;
  }
}
