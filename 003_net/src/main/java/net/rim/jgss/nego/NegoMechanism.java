/*
 * Implements a GSS mechanism that builds names, credentials and contexts of the Nego types.
 * createCredential accepts only a NegoName or null and yields a NegoCredential drawn from the
 * caller's Subject. getContextForInit then requires that credential type and wraps it, together
 * with the service name, into a NegoContext. The mechanism OID is parsed once in a static
 * initializer and exposed through getMech.
 */
package net.rim.jgss.nego;

import net.rim.jgss.spi.GSSMechanism;
import net.rim.security.os.nt.NtSspi;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NegoMechanism implements GSSMechanism {
    private static Oid mechOid;

    static {
        try {
            mechOid = new Oid("1.3.6.1.4.1.88888.1.3");
        } catch (GSSException gsse) {
        }
    }
    /**
     * Declared after the static block, so it takes the value the block has already assigned to
     * mechOid.
     */
    static final Oid MECH_OID = mechOid;

    public static NtSspi getNtSspi() {
        return null;
    }

    /**
     * @param serviceName the name of the target service (NEGO name) or null for generic client
     */
    public GSSContext getContextForInit(GSSName serviceName,
                                        GSSCredential credential,
                                        int lifetime, short flags)
        throws GSSException
    {
        // Check the arguments
        if (!initable(credential, serviceName, lifetime, flags))
            throw new GSSException(GSSException.DEFECTIVE_TOKEN);
        // Since initable always returns true, this type check is the only argument check here that
        // can fail.
        if (!(credential instanceof NegoCredential))
            throw new GSSException(GSSException.DEFECTIVE_CREDENTIAL);

        NegoCredential cred = (NegoCredential)credential;

        // The service name is cast without a check, so a name of another type throws
        // ClassCastException, while null passes through.
        return new NegoContext((NegoName)serviceName,
                        cred,
                        lifetime);
    }

    /**
     * Optional method; we can init anything.
     */
    public boolean initable(GSSCredential credential, GSSName serviceName,
                            int lifetime, short flags)
    {
        return true;
    }

    public GSSCredential createCredential(GSSName name,
                                          int lifetime,
                                          int usage) throws GSSException {
        NegoName nName;

        // A null name is accepted and passed on to the credential as null.
        if (name == null) {
            nName = null;
        } else {
            // only names of this mechanism are accepted
            if (!(name instanceof NegoName)) {
                throw new GSSException(GSSException.BAD_NAME, 0,
                                       "must be a container name implementation");
            }
            nName = (NegoName)name;
        }

        return new NegoCredential(nName, lifetime, usage);
    }

    public GSSName createName(byte [] name, Oid nameType) throws GSSException {
        return new NegoName(name, nameType);
    }

    public Oid [] getNames() {
        return null;
    }

    /**
     * returns the mech_oid
     *
     * @return Oid
     */
    public Oid getMech() {
        return MECH_OID;
    }

    public short getServices()
    {
        return 0;
    }
}
