/*
 * Gives a GSSManager subclass concrete defaults for every GSSManager operation, plus methods to
 * list, insert and remove GSSMechanism implementations and to register providers. Every method
 * here returns null or false, or does nothing, so a caller gets no names, credentials, contexts or
 * mechanism lists until a subclass overrides the method. The class is declared abstract, so only a
 * concrete subclass can be instantiated. The javadoc describes the ordering contract: mechanisms
 * are kept in preference order, and insert and remove work on positions in that order.
 */
package net.rim.jgss.spi;

import java.security.Provider;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * This class provides a SPI for an implementation of a secure store that
 * has the functionality as the default lookup services provided by the
 * GSSManager. This implementation can then be used by the GSSManager to get
 * access to the various security mechanisms offered by the implementation.
 * 
 * 
 */
public abstract class GSSMechanismManager extends GSSManager {

  /** 
   * Returns an array containing references to all the mechanism
   * implementations registered with this instance of GSS manager. The
   * references are returned in the order that they are preferred for
   * implementation.
   *
   * @return GSSmechanism[] containing references of the security mechanism.
   */
  public GSSMechanism[] getMechImplementations() {
    // Always returns null here, so a caller must treat null as "no mechanisms listed" rather than
    // as an empty array.
    return null;
  }

  /** 
   * Returns a reference to the mechanism implementation at position
   * "implementationNumber", after removing it from its preferred ordering.
   *
   * @param implementationNumber
   * @return GSSMechanism the reference to the implementation of the mechanism.
   *         "null" if the implementation cannot be removed; otherwise the
   *         reference to the removed security mechanism.
   */
  public GSSMechanism removeMechImplementation(int implementationNumber) {
    // Always returns null here, which the javadoc defines as the result when no implementation can
    // be removed.
    return null;
  }

  /** 
   * Appends the reference to a mechanism implementation to the preferred order
   * of implementations maintained by this instance of the GSS Manager.
   *
   * @param mechImpl
   *            the reference to the mechanism to be inserted.
   * @param implementationNumber
   *            the position where we want to insert this mechanism.
   */
  public void insertMechImplementation(GSSMechanism mechImpl, int implementationNumber) {

  }

  /** 
   * Returns an array of Oid objects corresponding to the mechanisms supported
   * by this implementation.
   *
   * @return Oid[] an Oid[] describing the mechanism types supported.
   */
  public Oid[] getMechs() {
    // Always returns null here, not an empty array.
    return null;
  }

  /** 
   * Returns an array of Oids that contains the name types that are supported
   * for the given mechanism type.
   *
   * @param mech an Oid representing the desired mechanism type.
   * @return Oid[] an array of Oids representing the name types supported by
   *         the mechanism or null if the mechanism is not supported.
   * @exception GSSException when an unknown Oid mech is given as a parameter.
   * @see Oid
   */
  public Oid[] getNamesForMech(Oid mech) throws GSSException {
    // Returns null for every mech here, including ones the javadoc says should raise GSSException.
    return null;
  }

  /** 
   * Returns an array of Oid objects corresponding to the mechs that support
   * the specified name type.
   *
   * @param nameType the Oid for the desired name type.
   * @return Oid[] an array of Oid object corresponding to the mechanism types
   *         that support the specified nametype.
   * @see Oid
   */
  public Oid[] getMechsForName(Oid nameType) {
    // Returns null for every name type here.
    return null;
  }

  /** 
   * Creates a name (class implementing the GSSName interface) to denote a
   * Mechanism specific name denoted by the string "name". This method may be a
   * somewhat "lazy" implementation that does not carry immediate enforcement
   * or checking of name syntax. However, syntactical restrictions can be
   * enforced during calls to canonicalize() or initContext(). It is legal to
   * call this method multiple times to get different GSSName objects.
   *
   * @param name the String name to be made into a GSSName object
   * @param nameType the type for the string name. A null value indicates that the default name type should be used.
   * @return GSSName the class implementing the GSSName interface, upon
   *         successful creation of the GSSName object.
   * @exception GSSException is thrown if default mech cannot be found on the
   *            system the app is run on, or if default mech cannot create the
   *            name, or if an unsupported nameType is specified by the app.
   */
  public GSSName createName(String name, Oid nameType) throws GSSException {
    // The two-argument String form leaves the mechanism choice to the manager, while the
    // three-argument forms below take an explicit mech; all of them return null here.
    return null;
  }

  /** 
   * Creates a name (class implementing the GSSName interface) to denote a
   * Mechanism specific name denoted by the byte array "name". This method may
   * be a somewhat "lazy" implementation that does not carry immediate
   * enforcement or checking of name syntax. However, syntactical restrictions
   * can be enforced during calls to canonicalize() or initContext(). It is
   * legal to call this method multiple times to get different GSSname objects
   *
   * @return GSSName the class implementing the GSSName interface, upon
   *         successful creation of the GSSName object.
   * @exception GSSException is thrown if default mech cannot be created or
   *            found, or, if default mech cannot create the name, or if an
   *            unsupported nameType is specified by the ap.
   */
  public GSSName createName(byte[] name, Oid nameType) throws GSSException {
    // Same contract as the String overload but with the name as raw bytes; returns null here.
    return null;
  }

  /** 
   * Creates a name to denote the mechanism-specific principal denoted by the
   * string "name", which is encoded in the specified name "type". This
   * name is expected to be fully canonical, and immediately mapeed into a
   * mechanism name.
   *
   * @return GSSName the class implementing the GSSName interface, upon
   *         successful creation of the GSSName object.
   * @exception GSSException is thrown except for cases where the mech cannot
   *            support the nameType or for syntax errors in the given name.
   */
  public GSSName createName(String name, Oid nameType, Oid mech)
      throws GSSException {
    // Unlike the lazy two-argument forms, the javadoc expects this form to produce a name already
    // mapped to the given mechanism; returns null here.
    return null;
  }

  /** 
   * Creates a name to denote the mechanism-specific principal denoted by the
   * byte array "name", which is encoded in the specified name "type". This
   * name is expected to be fully canonical, and immediately mapped into a
   * mechanism name
   *
   * @return GSSName the class implementing the GSSName interface, upon
   *         successful creation of the GSSName object.
   * @exception GSSException is thrown except for cases where the mech cannot
   *            support the nameType for syntax errors in the given name.
   */
  public GSSName createName(byte[] name, Oid nameType, Oid mech)
      throws GSSException {
    // Byte-array counterpart of the three-argument String form; returns null here.
    return null;
  }

  /** 
   * Creates a credential object (a class implementing the GSSCredential
   * interface) that contains credentials for  one or more mechanisms. Only one
   * credential from each mechanism will be acquired from the default mech and
   * all other (non-default) mechs. The GSS-API implementation throws out a
   * parameter containing a list of mechs if any mechs cannot be found on the
   * system or if the default mech cannot be created.
   * 
   * @param usage
   *            allowed (one of GSSCredential.INITIATE_AND_ACCEPT,<br>
   *            GSSCredential.ACCEPT_ONLY, or GSSCredential.INTIATE_ONLY).
   * @return GSSCredential the credential object created by the GSS-API
   *         implementation.
   * @exception GSSException when the credential is not able to be created for
   *            reasons that include it is not supported by the default mech;
   *            , or unavailable credentials ( e.g. expired).
   */
  public GSSCredential createCredential(int usage) throws GSSException {
    // Credential for default names and lifetimes with only the usage given; returns null here.
    return null;
  }

  /** 
   * Creates a credential with the desired behavior in support of the calling
   * application. If a name is specified instead of the default ("null") value
   * for name, only the single "default" credential element is returned for
   * acquisition of a specific type.
   * 
   * @param aName
   *            Name for the principal whose credential is to be acquired.
   * @param lifetime
   *            the requested lifetime for the credential.
   * @param mech
   *            oid for the mechanism whose credential is to be acquired.
   * @param usage
   *            one of INITIATE_AND_ACCEPT,<br>
   *            ACCEPT_ONLY, or INTIATE_ONLY).
   * @return GSSCredential the credential object created by the GSS-API
   *         implementation.
   * @exception GSSException
   *                - containing the following major error codes: BAD_MECH- if
   *                the mech Oid is invalid. BAD_NAMETYPE- if the namewith an
   *                invalid nametype for this mech. BAD_NAME - if an invalid
   *                name. NO_CRED - if no or insufficient crential privileges
   *                exist
   */
  public GSSCredential createCredential(GSSName aName,
                                        int lifetime,
                                        Oid mech,
                                        int usage) throws GSSException {
    // Single-mechanism form; the javadoc lists BAD_MECH, BAD_NAMETYPE, BAD_NAME and NO_CRED as its
    // failure codes. Returns null here.
    return null;
  }

  /** 
   * Creates a credential thati contains mechanism-specific credential
   * elements. It is used to obtain a credential element set. Only one
   * credential element for each mechanism will be acquired from the default
   * mech and all other (non-default) mechs. Currently the GSS-API
   * implementation throws out a parameter  containing a list of mechs if any
   * mechs cannot be found on the system, or, if the default mech cannot be
   * created.
   * 
   * @param aName
   *            Name for the principal whose credential is to be acquired.
   * @param lifetime
   *            the requested lifetime for the credential.
   * @param mechs
   *            an array of Oid objects for mechanisms over which the
   *            credential is iintended to span.
   * @param usage
   *            one of INITIATE_AND_ACCEPT,<br>
   *            ACCEPT_ONLY, or INTIATE_ONLY).
   * @return GSSCredential the credential object created by the GSS-API
   *         implementation.
   * @exception GSSException
   *                - listing the following major error codes: BAD_MECH - if
   *                any mech in the array is invalid. BAD_NAMETYPE - if name is
   *                invalid type for its mech. NO_CRED - if no or
   *                insufficient credenial privileges exist
   */
  public GSSCredential createCredential(GSSName aName,
                                        int lifetime,
                                        Oid[] mechs,
                                        int usage) throws GSSException {
    // Multi-mechanism form that spans every Oid in mechs; returns null here.
    return null;
  }

  /** 
   * Creates and returns a GSSContext object to establish a context with the
   * peer specified by peer, using the given mechanism and credential.
   *
   * @param peer
   *            the name of the peer which is GSSName object
   * @param mech
   *            the Oid of the mechanism to be used.
   * @param cred
   *            the credential to be used.
   * @param lifetime
   *            The lifetime over which context is requested to remain valid.
   * @return GSSContext object
   * @exception GSSException
   *                when the context cannot be created.
   */
  public GSSContext createContext(GSSName peer, Oid mech, GSSCredential cred, int lifetime)
          throws GSSException {
    // This is the initiator-side factory of GSSManager; it returns null here, so a context call on
    // the result would throw NullPointerException.
    return null;
  }

  /** 
   * Creates and returns a GSSContext object using a specified credential
   * object.
   *
   * @param usercred
   *            credential used for the establishment of the context and NULL
   *            for default credential.
   * @return GSSContext object
   * @exception GSSException
   *                when the context cannot be created for specified
   *                credential, due to invalid parameter, lackof an
   *                appropriate default mech, because no default credentials
   *                are available or if requested lifetime exceeds th lifetime
   *                of the specified credentials.
   */
  public GSSContext createContext(GSSCredential usercred) throws GSSException {
    // Accepts null for the default credential, per the javadoc; returns null here.
    return null;
  }

  /**
   * Return a GSSAPI context object describing a context that is established
   * on the basis of a token obtained from a peer.
   * 
   * @param inToken
   *            the token received from the peer.
   * @return GSSContext object created by the GSSAPI
   * @exception GSSException
   *                when the token is invalid and cannot be verified.
   */
  public GSSContext createContext(byte[] inToken) throws GSSException {
    // Builds a context from a token received from a peer instead of from a name and a credential;
    // returns null here.
    return null;
  }

  /** 
   * To make a particular provider be used for a particular GSS mechanism,
   * in preference to other providers.
   * 
   * @param p
   *            the security provider to be used for the GSSAPI mechanism.
   * @param mech
   *            the Oid of the GSS mechanism for which this provider is added.
   * @exception GSSException
   *                if the provider cannot be added.
   */
  public void addProviderAtFront(Provider p, Oid mech) throws GSSException {

  }

  /** 
   * To add a particular provider to be used for a particular GSS mechanism,
   * after the providers already added.
   * 
   * @param p
   *            the security provider to be used for the GSSAPI mechanism.
   * @param mech
   *            the Oid of the GSS mechanism for which this provider is added.
   * @exception GSSException
   *                if the provider cannot be added.
   */
  public void addProviderAtEnd(Provider p, Oid mech) throws GSSException {

  }

  /** 
   * To add a particular provider to be used for a particular GSSAPI mechanism.
   * 
   * @param mech
   *            the GSSAPI mechanism for which this provider is added.
   * @param provider
   *            the security provider to be used for the GSSAPI mechanism.
   * @exception GSSException
   *                if the provider cannot be added.
   */
  public void addProvider(Oid mech, Provider provider) throws GSSException {

  }

  /** 
   * To add a particular provider to be used for the default mechanism.
   *
   * @return boolean whether the provider was added.
   */
  public boolean addProvider(Provider provider) {
    // Returns false here, meaning the provider was not added; the void provider-registration
    // methods above have empty bodies.
    return false;
  }
}
