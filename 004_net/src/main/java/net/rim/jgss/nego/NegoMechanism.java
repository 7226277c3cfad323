package net.rim.jgss.nego;

import net.rim.jgss.spi.GSSMechanism;
import net.rim.security.os.nt.NtSspi;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Factory for Negotiation GSS-API implementation.
 */
public class NegoMechanism implements GSSMechanism
{

    /**
     * The GSSException is swallowed, so this stays null if the OID string fails to parse, and
     * getMech then returns null.
     */
    static final Oid MECH_OID;
    static
    {
        Oid oid = null;
        try
        {
            oid = new Oid("1.3.6.1.4.1.88888.1.3");
        }
        catch (GSSException e)
        {
        }
        MECH_OID = oid;
    }

    /**
     * As written this always returns null, so callers must handle a null NtSspi.
     */
    public static NtSspi getNtSspi()
    {
        NtSspi ntsspi = null;
        
        return ntsspi;
    }
    
    /**
     * Get the Context for initiation of the security context.
     */
    public GSSContext getContextForInit(GSSName target, GSSCredential gt,
            int lifetime, short services) throws GSSException
    {
        // initable returns true in this class, so this only rejects a request when a subclass
        // overrides it.
        if (!initable(gt, target, lifetime, services)) throw new GSSException(
                10);

        // A credential from another mechanism is rejected here, before the casts below.
        if (!(gt instanceof NegoCredential))
            throw new GSSException(9);

        return new NegoContext((NegoName) target, (NegoCredential) gt, lifetime);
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
    public boolean initable(GSSCredential gt, GSSName target, int lifetime,
            short services)
    {
        return true;
    }

    /**
     * Acquire a credential.
     */
    public GSSCredential createCredential(GSSName name, int lifetime, int usage)
            throws GSSException
    {
        // A null name passes this check and is handed to the credential unchanged.
        if (name != null && !(name instanceof NegoName))
            throw new GSSException(3, 0,
                    "must be a container name implementation");

        return new NegoCredential(name, lifetime, usage);
    }

    /**
     * 
     * @param name
     *            The name bytes that need to be converted to a
     *            implementation dependent GSSName type
     * @return The implementation dependent GSSName that corresponds to the
     *         native representation of the name passed.
     */
    public GSSName createName(byte[] name, Oid oid) throws GSSException
    {
        return new NegoName(name, oid);
    }

    /**
     * 
     * @return The set of name types that are exported by this mechanism.
     */
    public Oid[] getNames()
    {
        // Returns null rather than an empty array, so callers must check for null.
        return null;
    }

    /**
     * 
     * @return The Oid that identifies this mechanism.
     */
    public Oid getMech()
    {
        return MECH_OID;
    }

    /**
     * 
     * @return Bitmask that shows the optional services supported by this
     *         mechanism.
     */
    public short getServices()
    {
        return 0;
    }
}
