package net.rim.jgss.ntlm;

import net.rim.jgss.spi.GSSMechanism;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * GSS-API Mechanism factory to get an implementation for NTLM-GSS-API mechanism
 */
public class NtlmMechanism implements GSSMechanism {

    /**
     * If the OID fails to parse, the static block throws, class initialization fails, and the
     * class cannot be used at all.
     */
    static final Oid NTLM_OID;

    static final short NTLM_SERVICES = 0;
    static {
        Oid tmpOid = null;
        try {
            tmpOid = new Oid("1.3.6.1.4.1.311.2.2.10");
        } catch (GSSException gsse) {
            throw new RuntimeException(gsse.getMessage());
        }
        NTLM_OID = tmpOid;
    }

    /**
     * Verifies if the user has the credentials to initate the requested
     * service. Creates a GSSContext for the Ntlm Implementation to submit for
     * authentication.
     */
    public GSSContext getContextForInit(GSSName target, GSSCredential gt, int lifetime, short services) throws GSSException {

        // initable returns true in this class, so this only rejects a request when a subclass
        // overrides it.
        if (!initable(gt, target, lifetime, services)) {
            throw new GSSException(10);
        }
        if (!(target instanceof NtlmName)) {
        }
        // verify that the credential is an NTLM credential
        if (!(gt instanceof NtlmCredential)) {
            // Checked before the cast below, so a credential from another mechanism gives a
            // GSSException, not a ClassCastException.
            throw new GSSException(9);
        }
        return new NtlmContext((NtlmName) target, (NtlmCredential) gt, lifetime);
    }

    /**
     * 
     * @param gt
     *            The GSSCredential for the property
     * @param target
     *            The GSSName that we are trying to initiate context for.
     * @param lifetime
     *            lifetime of the GSSContext to be established
     * @param services
     *            An additional service that the user desires
     * @return true if the Context is initiable for the target.
     */
    public boolean initable(GSSCredential gt, GSSName target, int lifetime, short services) {
        return true;
    }

    /**
     * Acquire a credential.
     * 
     * @param name
     *            The name of the user who is trying to get the credentials
     * @param lifetime
     *            lifetime of credential
     * @param usage
     *            INITIATE, ACCEPT OR BOTH
     * @return The GSSCredential for the User, or null if it could not be created
     * @throws GSSException
     *             if the name is not an NTLM name
     */
    public GSSCredential createCredential(GSSName name, int lifetime, int usage) throws GSSException {
        // A null name skips the type check and reaches the constructor as a null NtlmName.
        if (name != null) {
            if (!(name instanceof NtlmName)) {
                throw new GSSException(3, 0, "must be a container name implementation");
            }
        }

        // A GSSException from the constructor is swallowed, and the caller gets null instead of an
        // exception.
        GSSCredential gssCred = null;
        try {
            gssCred = new NtlmCredential((NtlmName) name, lifetime, usage);
        } catch (GSSException gsse) {
        }

        return gssCred;
    }

    /**
     * 
     * @param name
     *            The name bytes that need to be converted to a
     *            implementation dependent GSSName type
     * @return The implementation dependent GSSName that corresponds to the
     *         native representation of the name passed.
     */
    public GSSName createName(byte[] name, Oid oid) throws GSSException {
        return new NtlmName(name, oid);
    }

    /**
     * 
     * @return The set of name types that are exported by this mechanism.
     */
    public Oid[] getNames() {
        // Returns null rather than an empty array, so callers must check for null.
        return null;
    }

    /**
     * 
     * @return The Oid that identifies this mechanism.
     */
    public Oid getMech() {
        return NTLM_OID;
    }

    /**
     * 
     * @return Bitmask that shows the optional services supported by this
     *         mechanism.
     */
    public short getServices() {
        // Zero, so no optional services are advertised.
        return NTLM_SERVICES;
    }
}
