package net.rim.ippp.gss;

import java.security.NoSuchProviderException;
import java.security.Provider;
import java.util.Vector;

import net.rim.ippp.gss.mech.GssMechanism;
import net.rim.ippp.gss.mech.MechanismManager;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * This implementation of <code>GSSManager</code> does not use JGSS
 * Providers; instead, it supports mechanisms directly with a proprietary
 * API: <code>GssMechanisms</code>.
 */
public class GssManagerImpl extends MechanismManager {

    /**
     * Registered mechanisms in priority order; setMechanism decides where each one goes, and
     * getMechanisms returns them in this order.
     */
    private Vector mechanisms;

    private static GssManagerImpl instance;

    public static final String KERBEROS_MECH_OID     = "1.2.840.113554.1.2.2";
    public static final String NTLM_MECH_OID         = "1.3.6.1.4.1.311.2.2.10";
    public static final String CUSTOM_MECH_A_OID     = "1.3.6.1.4.1.88888.1.2";
    public static final String CUSTOM_MECH_B_OID     = "1.3.6.1.4.1.88888.1.3";

    public GssManagerImpl() throws GSSException {
        mechanisms = new MechanismRegistry().loadMechanisms();
    }

    /**
     * Creates the shared instance on first use. If loading the mechanisms throws, this returns
     * null and the next call tries again.
     */
    public static GSSManager getInstance() {
        if (instance == null) {
            try {
                instance = new GssManagerImpl();
            } catch (GSSException e) {
                return null;
            }
        }

        return instance;
    }

    /**
     * Providers are not supported, so this always fails with UNAVAILABLE.
     */
    public void addProviderAtFront2(Oid mech, String className)
            throws GSSException, NoSuchProviderException {
        throw new GSSException(GSSException.UNAVAILABLE);
    }

    public void addProviderAtEnd2(Oid mech, Provider p)
            throws GSSException, NoSuchProviderException {
        throw new GSSException(GSSException.UNAVAILABLE);
    }

    /**
     * There is no JGSS provider behind this manager, so this is always null.
     */
    public Provider getProvider() {
        return null;
    }

    /**
     * The provider argument is ignored. This returns the Oid of every registered mechanism, in
     * registration order.
     */
    public Oid[] getMechsForProvider(Provider p) {
        Oid[] ret = new Oid[mechanisms.size()];
        for (int i = 0; i < mechanisms.size(); i++) {
            ret[i] = ((GssMechanism)mechanisms.elementAt(i)).getMech();
        }
        return ret;
    }

    @Override
    public Oid[] getNamesForMech(Oid mech) throws GSSException {
        throw new GSSException(GSSException.UNAVAILABLE);
    }

    /**
     * Name-type lookup is not supported and always returns null.
     */
    @Override
    public Oid[] getMechsForName(Oid nameType) {
        return null;
    }

    /**
     * Creates a system-dependent name from a String.
     *
     * @param nameStr the string version of the names to be created.
     * @param nameType the Oid of the format of name to be created.
     * @return the System Dependent name <code>GSSName</code>
     */
    @Override
    public GSSName createName(String nameStr, Oid nameType)
            throws GSSException {
        // The bytes come from the platform default charset. A null string is passed on as a null
        // byte array, not rejected.
        if (nameStr != null) {
            return createName(nameStr.getBytes(), nameType);
        } else {
            return createName((byte[])null, nameType);
        }
    }

    /**
     * Creates a system-dependent name from an array of bytes.
     *
     * @param name the bytes that will comprise the created <code>GSSName</code>.
     * @param nameType the Oid of the format of name to be created.
     * @return the System Dependent name <code>GSSName</code>
     */
    @Override
    public GSSName createName(byte[] name, Oid nameType) throws GSSException {
        // The container asks every registered mechanism for a name. Mechanisms that reject the
        // input are left out of it.
        GssMechanism[] mechs = getMechanisms();
        return new NameContainer(name, nameType, mechs);
    }

    /**
     * Creates a mechanism-specific name from a String.
     *
     * @param nameStr the string version of the name to be created.
     * @param nameType the Oid of the format of name to be created.
     * @param mech the mechanism for which the <code>GSSName</code>
     *        should be created.
     * @return the mechanism-specific name <code>GSSName</code>
     */
    @Override
    public GSSName createName(String nameStr, Oid nameType, Oid mech)
            throws GSSException {

        // Same charset and null handling as the mechanism-neutral String overload.
        if (nameStr != null) {
            return createName(nameStr.getBytes(), nameType, mech);
        } else {
            return createName((byte[])null, nameType, mech);
        }
    }

    /**
     * Creates a mechanism-specific name from an array of bytes.
     *
     * @param name the bytes that will comprise the created <code>GSSName</code>.
     * @param nameType the Oid of the format of name to be created.
     * @param mech the mechanism for which the <code>GSSName</code>
     *        should be created.
     * @return the mechanism-specific name <code>GSSName</code>
     */
    @Override
    public GSSName createName(byte[] name, Oid nameType, Oid mech)
            throws GSSException {
        GSSName mname;
        GssMechanism[] mechs = new GssMechanism[1];
        // The loop does not stop at the first hit, so when several mechanisms share an Oid the
        // last registered one is used.
        for (int i = 0; i < mechanisms.size(); i++) {
            if (((GssMechanism)mechanisms.elementAt(i)).getMech().equals(mech)) {
                mechs[0] = (GssMechanism)mechanisms.elementAt(i);
            }
        }
        // canonicalize returns null if the chosen mechanism's name does not accept the requested
        // mechanism.
        mname = new NameContainer(name, nameType, mechs).canonicalize(mech);
        return mname;
    }

    /**
     * Creates a credential from the default principal that
     * supports the set of default mechanisms.
     *
     * @param initiate specifies initiating or accepting
     * @return the <code>GSSCredential</code>
     */
    @Override
    public GSSCredential createCredential(int initiate) throws GSSException {
        // Asks for the longest lifetime an int allows, the default principal (null name) and every
        // registered mechanism (null Oid list).
        return this.createCredential(null, Integer.MAX_VALUE,
                                     (Oid[]) null, initiate);
    }

    /**
     * Creates a mechanism-specific credential from a name.
     *
     * @param aName the name associated with the credentials to be acquired.
     * @param lifetime the requested lifetime, in milliseconds, for the credentials.
     * @param mech the mechanism for which the credential is to be acquired.
     * @param initiate specifies initiating or accepting
     * @return the mechanism-specific <code>GSSCredential</code>
     */
    @Override
    public GSSCredential createCredential(GSSName aName,
                                          int lifetime,
                                          Oid mech,
                                          int initiate)
            throws GSSException {
        // A single Oid is wrapped in a one-element array. A null Oid becomes a null array, which
        // means all mechanisms.
        if (mech != null) {
            Oid[] mechs = new Oid[1];
            mechs[0] = mech;
            return this.createCredential(aName, lifetime, mechs, initiate);
        } else {
            return createCredential(aName, lifetime, (Oid[]) null, initiate);
        }
    }

    /**
     * Creates credentials for a set of mechanisms
     *
     * @param aName the name associated with the credentials to be acquired.
     * @param lifetime the requested lifetime, in milliseconds, for the credentials.
     * @param mechs the Oid's for mechanisms over which the credential is to be acquired.
     * @param initiate specifies initiating or accepting
     * @return the <code>GSSCrendential</code> for the mechanisms specified
     */
    @Override
    public GSSCredential createCredential(GSSName aName,
                                          int lifetime,
                                          Oid[] mechs,
                                          int initiate)
            throws GSSException {
        NameContainer name = null;

        // Only names built by this manager can be used, because the credential looks up each
        // mechanism's name inside the container. A null name means each mechanism's default
        // principal.
        if (aName != null) {
            if (aName instanceof NameContainer) {
                name = (NameContainer) aName;
            } else {
                throw new GSSException(GSSException.BAD_NAME,
                                       0,
                                       "must be a container name "
                                       + "implementation");
            }
        }
        GssMechanism[] mechanisms = getMechanisms();
        return new CredentialContainer(name, lifetime, mechs, initiate, mechanisms);
    }

    /**
     * Creates a context on the initiator side.
     *
     * @param peer the peer to which this context will be established.
     * @param mech the mechanism being used for context establishment
     * @param myCred the credential to use to authenticate the initiator. The default
     *        credential for the mechanism should be used if <b>null</b> is specified.
     * @param lifetime the requested lifetime for the context
     * @return the <code>GSSContext</code>
     */
    @Override
    public GSSContext createContext(GSSName peer,
                                    Oid mech,
                                    GSSCredential myCred,
                                    int lifetime)
            throws GSSException {
        // An initiator context needs a target, so a null peer is rejected here rather than by a
        // mechanism.
        if (peer == null) {
            throw new GSSException(GSSException.BAD_NAME, 0,
                                   "peer name cannot be null");
        }

        CredentialContainer cred = null;
        // A null credential is allowed and passed through as null. Any credential not built by
        // this manager is rejected.
        if (myCred != null) {
            if (myCred instanceof CredentialContainer) {
                cred = (CredentialContainer)myCred;
            } else {
                throw new GSSException(GSSException.DEFECTIVE_CREDENTIAL, 0,
                                       "must be a container credential "
                                       + "implementation");
            }
        }

        GssMechanism[] mechanisms = getMechanisms();
        return new MechanismGssContext(peer, mech, cred, lifetime, mechanisms);
    }

    /**
     * Creates a context on the acceptor side.
     *
     * @param myCred the credential to use to authenticate. The default
     *        credential for each mechanism should be used if <b>null</b> is specified.
     * @return the <code>GSSContext</code>
     */
    @Override
    public GSSContext createContext(GSSCredential myCred)
            throws GSSException {

        CredentialContainer cred = null;
        if (myCred != null) {
            if (myCred instanceof CredentialContainer) {
                cred = (CredentialContainer)myCred;
            } else {
                throw new GSSException(GSSException.DEFECTIVE_CREDENTIAL, 0,
                                       "must be a container credential "
                                       + "implementation");
            }
        }
        // The acceptor is offered every registered mechanism, in registration order.
        GssMechanism[] mechs = new GssMechanism[mechanisms.size()];
        for (int i = 0; i < mechanisms.size(); i++) {
            mechs[i] = (GssMechanism)mechanisms.elementAt(i);
        }
        return new MechanismGssContext(cred, mechs);
    }

    /**
     * Gets all mechanisms supported by this mechanism manager.
     * @return all mechanisms
     */
    @Override
    public GssMechanism[] getMechanisms() {
        // Returns a new array on each call, so callers can change it without touching the
        // registry.
        GssMechanism[] ret = new GssMechanism[mechanisms.size()];
        for (int i = 0; i < mechanisms.size(); i++)
            ret[i] = (GssMechanism)mechanisms.elementAt(i);
        return ret;
    }

    /**
     * Not supported by this mechanism manager; always returns null.
     * @param current the 0-based index of this implementation in the list of
     *        queried implementations.
     */
    @Override
    public GssMechanism mechanismAt(int current) {
        // Indexed lookup is not supported, whatever the index.
        return null;
    }

    /**
     * Registers a mechanism implementation with this manager.
     * @param mech the mechanism being registered.
     * @param index the 0-based index to register this mechanism at. If
     *        negative, the mechanism will be registered at the beginning
     *        of the list of mechanisms.  If larger than the list, the mechanism
     *        will be registered at the end of the list.
     */
    @Override
    public void setMechanism(GssMechanism mech, int index) {
        // The index is clamped to the list. With 3 mechanisms, index -2 inserts at 0 and index 7
        // appends at position 3.
        if (index < 0) {
            mechanisms.insertElementAt(mech, 0);
        } else if (index >= mechanisms.size()) {
            mechanisms.addElement(mech);
        } else {
            mechanisms.insertElementAt(mech, index);
        }
    }

    /**
     * Does nothing. Mechanisms are added through setMechanism instead.
     */
    @Override
    public void addProvider(Oid mech, Provider p) throws GSSException {
    }

    @Override
    public boolean hasProvider(Provider p) {
        return false;
    }
}
