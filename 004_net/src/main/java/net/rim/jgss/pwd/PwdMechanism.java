package net.rim.jgss.pwd;

import net.rim.jgss.spi.GSSMechanism;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * GSS-API Mechanism factory to get an implementation for BBPWD-GSS-API
 * mechanism
 */
public class PwdMechanism implements GSSMechanism
{

    static final Oid PWD_OID;
    static {
        // A parse failure throws from the static block and fails class initialization, so PWD_OID
        // is never null once the class is loaded.
        Oid tmpOid = null;
        try {
            tmpOid = new Oid("1.3.6.1.4.1.88888.1.2");
        } catch (GSSException gsse) {
            throw new RuntimeException(gsse.getMessage());
        }
        PWD_OID = tmpOid;
    }

    static final short PWD_SERVICES = 0;
    
    /**
     * Verifies if the user has the credentials to initate the requested
     * service. Creates a GSSContext for the PWD Implementation to submit for
     * authentication.
     */
    public GSSContext getContextForInit(GSSName target, GSSCredential gt,
            int lifetime, short services) throws GSSException
    {

        // initable returns true in this class, so this only rejects a request when a subclass
        // overrides it.
        if (!initable(gt, target, lifetime, services))
            throw new GSSException(10);

        if (!(target instanceof PwdName))
        {
            // do nothing
        }
        // verify that the credential is a PWD credential
        if (!(gt instanceof PwdCredential))
            throw new GSSException(9);

        // By this point gt is known to be a PwdCredential. A null target still passes the PwdName
        // cast.
        return new PwdContext((PwdName) target, (PwdCredential) gt, lifetime);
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
        // A null name skips the type check and reaches the constructor as a null PwdName.
        if (name != null)
        {
            if (!(name instanceof PwdName))
                throw new GSSException(3, 0,
                        "must be a container name implementation");
        }

        return new PwdCredential((PwdName) name, lifetime, usage);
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
        return new PwdName(name, oid);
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
        return PWD_OID;
    }

    /**
     * 
     * @return Bitmask that shows the optional services supported by this
     *         mechanism.
     */
    public short getServices()
    {
        return PWD_SERVICES;
    }
}
