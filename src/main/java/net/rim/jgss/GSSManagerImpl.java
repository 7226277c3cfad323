package net.rim.jgss;

import java.security.NoSuchProviderException;
import java.security.Provider;
import java.util.Vector;

import net.rim.jgss.spi.GSSMechanism;
import net.rim.jgss.spi.GSSMechanismManager;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * This class is the implementation of GSSManager, which implements
 * addProvider, setProvider methods defined in GSSMechanismManager and
 * getInstance, getProvider, getMechs, getNamesForMech, getMechsForName,
 * createName(String, Oid), createName(byte[], Oid), createName(String, Oid,
 * Oid), createName(byte[], Oid, Oid), createCredential(int),
 * createCredential(GSSName, int, Oid, int), createCredential(GSSName, int,
 * Oid[], int), createContext(GSSName, Oid, GSSCredential, int),
 * createContext(GSSCredential) methods defined in GSSManager.
 */
public class GSSManagerImpl extends GSSMechanismManager {

    /**
     * Created lazily by getInstance and then reused by every caller.
     */
    private static GSSManagerImpl instance;

    // Vector containing all Mechanisms for which this Mechanism Manager holds
    // mechanism implementations. The Order of insertion defines the default
    // order of mechanisms.
    private Vector mechImpls;

    public static final String KRB5_OID_STRING = "1.2.840.113554.1.2.2";

    public static final String NTLM_OID_STRING = "1.3.6.1.4.1.311.2.2.10";

    public static final String PWD_OID_STRING = "1.3.6.1.4.1.88888.1.2";

    public static final String NEGO_OID_STRING = "1.3.6.1.4.1.88888.1.3";

    /**
     * Constructs a mech manager. Adds the mechanism implementations listed by
     * ProviderAndMechList.
     */
    public GSSManagerImpl() throws GSSException {
        ProviderAndMechList all = new ProviderAndMechList();
        // The order of this list is the default preference order used for names, credentials and
        // contexts.
        mechImpls = all.getAllMechImpls();
    }

    /**
     * @return the default instance of a {@link org.ietf.jgss.GSSManager
     * GSSManager}.  May return null if an instance of GSSManager cannot be
     * instantiated.
     */
    public static GSSManager getInstance() {
        // If construction throws, null is returned and instance stays null, so a later call tries
        // again.
        if (null == instance) {
            try {
                instance = new GSSManagerImpl();
            } catch (GSSException e) {
                return null;
            }
        }

        return instance;
    }

    /**
     * Not supported and will throw a GSSException.
     */
    public void setProvider(Oid pMech, String javaProviderName)
            throws GSSException, NoSuchProviderException {
        // Providers are fixed at construction by ProviderAndMechList and cannot be rebound.
        throw new GSSException(GSSException.UNAVAILABLE);
    }

    /**
     * Not supported and will throw a GSSException.
     */
    public void setProvider(Oid pMech, Provider provider)
            throws GSSException, NoSuchProviderException {
        throw new GSSException(GSSException.UNAVAILABLE);
    }

    /**
     * Unsupported. Returns null.
     */
    public Provider getProvider() {
        // Callers must expect null; no provider is tracked.
        return null;
    }

    /**
     * @return the list of all installed mechanisms; the provider is ignored.
     */
    public Oid[] getMechs(Provider provider) {
        // One OID per installed mechanism, in preference order. Two implementations sharing an OID
        // both appear.
        Oid[] ret = new Oid[mechImpls.size()];
        for (int i = 0; i < mechImpls.size(); i++) {
            GSSMechanism impl = (GSSMechanism) mechImpls.elementAt(i);
            ret[i] = impl.getMech();
        }
        return ret;
    }

    /**
     * Not supported and will throw a GSSException.
     */
    public Oid[] getNamesForMech(Oid mech) throws GSSException {
        throw new GSSException(GSSException.UNAVAILABLE);
    }

    /**
     * Unsupported. Returns null.
     */
    public Oid[] getMechsForName(Oid nameType) {
        // Null, not an empty array, so callers have to check before iterating.
        return null;
    }

    /**
     * Creates a name for the peer by parsing the string name and interpreting
     * it as a name of the specified type. This is a mechanism independent
     * interface and can be called to import names. It should be called with a
     * non-null string.
     * 
     * @param name String representation of a name.
     * @param nameType Object identifier, which identifies the type of name
     *            presented by the nameStr parameter.
     * @return GSSNameImpl.
     * @exception GSSException when array bytes could not be imported.
     */
    public GSSName createName(String name, Oid nameType) throws GSSException {
        if (name != null) {
            // String.getBytes uses the platform default charset, so the bytes of non-ASCII names
            // depend on it.
            return createName(name.getBytes(), nameType);
        } else {
            // A null name is passed on as null bytes, and each mechanism's createName decides how
            // to treat it.
            return createName((byte[]) null, nameType);
        }
    }

    /**
     * Creates a name for the peer by parsing the array bytes and interpreting
     * it as a name of the specified type. This is a mechanism independent
     * interface and can be called to import names. It should be called with a
     * non-null byte array.
     * 
     * @param name Byte representation of a name. Array of bytes may contain the
     *            minimum set of information necessary for MechanismManager to
     *            reconstruct a GSSName object. The contents of this array do
     *            not need to encode all the information.
     * @param nameType Object identifier, which identifies the type of name
     *            presented by the nameStr parameter.
     * @return GSSNameImpl.
     * @exception GSSException when array bytes could not be imported.
     */
    public GSSName createName(byte[] name, Oid nameType) throws GSSException {

        // A fresh copy is taken each time, so later insertions do not change names already made.
        GSSMechanism[] impls = getMechImplementations();
        return new GSSNameImpl(name, nameType, impls);
    }

    /**
     * Creates a name for the peer by parsing the string name and interpreting
     * it as a name of the specified type. The name is constructed such that it
     * contains only a single mechanisms primitive element. This is a mechanism
     * specific interface and should be called with a non-null string.
     * 
     * @param name String representation of a name.
     * @param nameType Object identifier, which identifies the type of name
     *            presented by the nameStr parameter.
     * @param mech Object identifier, which identifies the mechanism for which
     *            the input should be processed.
     * @return GSSName.
     * @exception GSSException when array bytes could not be imported.
     */
    public GSSName createName(String name, Oid nameType, Oid mech)
            throws GSSException {
        if (name != null) {
            return createName(name.getBytes(), nameType, mech);
        } else {
            return createName((byte[]) null, nameType, mech);
        }
    }
    
    /**
     * Creates a name for the peer by parsing the string name and interpreting
     * it as a name of the specified type. The name is constructed such that it
     * contains only a single mechanisms primitive element. This is a mechanism
     * specific interface and should be called with a non-null byte array.
     * 
     * @param name Array bytes representation of a name.
     * @param nameType Object identifier, which identifies the type of name
     *            presented by the nameStr parameter.
     * @param mech Object identifier, which identifies the mechanism for which
     *            the input should be processed.
     * @return GSSName.
     * @exception GSSException when array bytes could not be imported.
     */
    public GSSName createName(byte[] name, Oid nameType, Oid mech)
            throws GSSException {
        // Only one slot is available. If several installed mechanisms share the OID, the last
        // match wins.
        GSSMechanism[] vec = new GSSMechanism[1]; // only one element
        for (int i = 0; i < mechImpls.size(); i++) {
            GSSMechanism impl = (GSSMechanism) mechImpls.elementAt(i);
            if (impl.getMech().equals(mech)) {
                vec[0] = impl;
            }
        }

        GSSNameImpl nameImpl = new GSSNameImpl(name, nameType, vec);

        // call canonicalize to get the gss name
        GSSName gssName = (GSSName) nameImpl.canonicalize(mech);
        // Null when no element of nameImpl canonicalizes for mech, since GSSNameImpl.canonicalize
        // returns null then.
        return gssName;
    }

    /**
     * Creates Credential that contains a credential element for each Mechanism
     * in ProviderAndMechList.getAllMechImpls. This is mechanism independent
     * interface and can be called to acquire default credentials.
     * 
     * @param usage Type of usage requested for the credential. Possible values
     *            are INITIATE_ONLY, ACCEPT_ONLY, and INITIATE_AND_ACCEPT.
     * @return GSSCredentialImpl.
     * @exception GSSException when the specified mechanisms fails to create a
     *            credential.
     */
    public GSSCredential createCredential(int usage) throws GSSException {
        // GSSCredentialImpl adds this lifetime to the current time in milliseconds. 2147483647 ms
        // is about 24.8 days remaining.
        return createCredential(null, // aName
                Integer.MAX_VALUE, // initLifetime
                (Oid[]) null, // mechs -- default mechs
                usage); // usage

    }

    /**
     * Creates a credential for use with a specific mechanism, or with all
     * mechanisms if none is given.
     * 
     * @param name Name of the principal for which this credential is to be
     *            acquired.
     * @param lifetime Requested lifetime for the credential.
     * @param mech Mechanism to be used by the credential.
     * @param usage Type of usage requested for the credential. Possible values
     *            are INITIATE_ONLY, ACCEPT_ONLY, and INITIATE_AND_ACCEPT.
     * @return GSSCredentialImpl.
     * @throws GSSException when the specified mechanisms fails to create a
     *             credential.
     */
    public GSSCredential createCredential(GSSName name, int lifetime,
            Oid mech, int usage) throws GSSException {
        // Wrapped in an array so both cases share the Oid[] overload. Null keeps the meaning "all
        // mechanisms".
        if (mech != null) {
            Oid[] mechs = new Oid[1];
            mechs[0] = mech;
            return createCredential(name, lifetime, mechs, usage);
        } else {
            return createCredential(name, lifetime, (Oid[]) null, usage);
        }
    }

    /**
     * Creates a credential for use with the given mechanisms, or with all
     * mechanisms if none are given.
     * 
     * @param name Name of the principal for which this credential is to be
     *            acquired.
     * @param lifetime Requested lifetime for the credential.
     * @param mechs Set of mechanisms supported by the credential.
     * @param usage Type of usage requested for the credential. Possible values
     *            are INITIATE_ONLY, ACCEPT_ONLY, and INITIATE_AND_ACCEPT.
     * @return GSSCredentialImpl.
     * @throws GSSException when the specified mechanisms fails to create a
     *             credential.
     */
    public GSSCredential createCredential(GSSName name, int lifetime,
            Oid[] mechs, int usage) throws GSSException {

        GSSNameImpl nameImpl = null;
        if (name != null) {
            // Only a container name is accepted, because the credential looks up one name element
            // per mechanism through it.
            if (name instanceof GSSNameImpl) {
                nameImpl = (GSSNameImpl) name;
            } else {
                throw new GSSException(GSSException.BAD_NAME, 0,
                        "must be a container name implementation");
            }
        }
        GSSMechanism[] impls = getMechImplementations();
        return new GSSCredentialImpl(nameImpl, lifetime, mechs, usage, impls);
    }

    /**
     * Used for establishing a security context between the application and a
     * peer.
     * 
     * @param peer Name of the target peer with whom the context is to be
     *            established.
     * @param mech Object identifier for the mechanism to be used.
     * @param myCred Credential handle for the initiating entity.
     * @param lifetime Requested lifetime for the context.
     * @return GSSContextImpl.
     */
    public GSSContext createContext(GSSName peer, Oid mech,
            GSSCredential myCred, int lifetime) throws GSSException {
        // A peer is required here, even though GSSContextImpl itself accepts a null name.
        if (peer == null) {
            throw new GSSException(GSSException.BAD_NAME, 0,
                    "peer name cannot be null");
        }

        GSSCredentialImpl credImpl = null;
        if (myCred != null) {
            // A container credential is required so the context can fetch each mechanism's own
            // credential element.
            if (myCred instanceof GSSCredentialImpl) {
                credImpl = (GSSCredentialImpl) myCred;
            } else {
                throw new GSSException(GSSException.DEFECTIVE_CREDENTIAL, 0,
                        "must be a container credential implementation");
            }
        }

        GSSMechanism[] impls = getMechImplementations();
        // Throws BAD_MECH when neither mech nor the credential's OIDs match an installed
        // mechanism.
        return new GSSContextImpl(peer, mech, credImpl, lifetime, impls);
    }

    public GSSContext createContext(GSSCredential myCred)
            throws GSSException {
        GSSCredentialImpl credImpl = null;
        if (myCred != null) {
            if (myCred instanceof GSSCredentialImpl) {
                credImpl = (GSSCredentialImpl) myCred;
            } else {
                throw new GSSException(GSSException.DEFECTIVE_CREDENTIAL, 0,
                        "must be a container credential implementation");
            }
        }

        // Copies the installed list in preference order.
        GSSMechanism[] impls = new GSSMechanism[mechImpls.size()];
        for (int i = 0; i < mechImpls.size(); i++) {
            impls[i] = (GSSMechanism) mechImpls.elementAt(i);
        }

        return new GSSContextImpl(credImpl, impls);
    }

    /**
     * @return an array containing implementations of GSSMechanism interface
     *         representing the maintained mechanisms.
     */
    public GSSMechanism[] getMechImplementations() {
        // Callers get their own array, so they cannot reorder the manager's list. The mechanism
        // objects themselves are shared.
        GSSMechanism[] ret = new GSSMechanism[mechImpls.size()];
        for (int i = 0; i < mechImpls.size(); i++) {
            ret[i] = (GSSMechanism) mechImpls.elementAt(i);
        }

        return ret;

    }

    /**
     * Not supported. Returns null.
     */
    public GSSMechanism removeMechImplementation(int oidIndex) {
        // Returns null and leaves the list unchanged, so the list only ever grows.
        return null;
    }

    /**
     * Adds a proxy of a mechanism implementation to this manager. The instances
     * added will be proxied by this manager, which will only invoke the methods
     * defined other than finalize. The insertion order defines the default
     * order in which the GSSMechanisms are used for security contexts.
     * 
     * @param oidIndex the index at which this element proxy is to be inserted.
     */
    public void insertMechImplementation(GSSMechanism impl, int oidIndex) {
        // The index is clamped to the list. Negative values go to the front, and values past the
        // end append; for example, index 7 with 3 entries lands at position 3. Later entries move
        // down one preference slot.
        if (oidIndex < 0) { // negative index inserts at the front
            mechImpls.insertElementAt(impl, 0);
        } else if (oidIndex >= mechImpls.size()) {
            mechImpls.addElement(impl);
        } else {
            mechImpls.insertElementAt(impl, oidIndex);
        }
    }

    /**
     * This method is unsupported
     */
    public void addProvider(Oid mech, Provider provider) throws GSSException {
    }

    /**
     * This method is unsupported
     */
    public boolean addProvider(Provider provider) {
        // False tells the caller that the provider was not added.
        return false;
    }

}
