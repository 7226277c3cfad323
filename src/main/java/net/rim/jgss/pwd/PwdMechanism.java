/*
 * Plugs the password mechanism into the provider framework. It exposes the mechanism OID and turns
 * raw name bytes into PwdName. It builds PwdCredential objects from the caller's Subject and hands
 * out one-token PwdContext instances for initiation. The OID is created once in the static
 * initializer and shared with PwdContext and PwdName.canonicalize.
 */
package net.rim.jgss.pwd;

import net.rim.jgss.mech.MechanismProvider;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class PwdMechanism implements MechanismProvider {
    static final  Oid MECH_OID;
    static {
        // The local variable lets the final MECH_OID be assigned exactly once, outside the try. A
        // parse failure becomes a RuntimeException, which fails class initialization.
        Oid mechOid = null;
        try {
            mechOid = new Oid("1.3.6.1.4.1.88888.1.2");
        } catch(GSSException e) {
            throw new RuntimeException(e.getMessage());
        }
        MECH_OID = mechOid;
    }

    static final short SERVICE_FLAGS = 0;


    public PwdMechanism() {}
    /**
     * The name bytes are decoded with the platform default charset and no mechanism OID, so an @
     * in them splits off a domain.
     */
    public GSSName createName(byte[] name,Oid nameType) { return new PwdName(name,nameType); }
    public Oid getMech() {
        return MECH_OID;
    }

    public short getServices() { return SERVICE_FLAGS; }

    public Oid[] getNames() { return null; }

    public GSSCredential createCredential(GSSName name, int lifetime, int usage)
        throws GSSException
    {
        PwdName pwdName = null;
        // A null name passes through so that PwdCredential derives the name from the Subject. A
        // name of any other class is rejected with BAD_NAME.
        if(name != null) {
            if(!(name instanceof PwdName)) {
                throw new GSSException(GSSException.BAD_NAME,0,"must be a container name implementation");
            }
            pwdName = (PwdName) name;
        }

        return new PwdCredential(pwdName,lifetime,usage);
    }

    public GSSContext getContextForInit(GSSName targetName, GSSCredential cred, int lifeTime,
                                        short reqFlags) throws GSSException {
        /* check that we can use this name/cred for initiation */
        if(!initable(cred, targetName, lifeTime, reqFlags)) {
            throw new GSSException(10);
        }
        if(!(targetName instanceof PwdName)) {
            // throw an error?
        }

        // Only a PwdCredential can start a context; any other credential is rejected as
        // DEFECTIVE_CREDENTIAL.
        if(!(cred instanceof PwdCredential)) {
            throw new GSSException(GSSException.DEFECTIVE_CREDENTIAL);
        } else {
            return new PwdContext((PwdName) targetName, (PwdCredential) cred, lifeTime);
        }
    }

    public boolean initable(GSSCredential cred, GSSName targetName, int lifeTime, short reqFlags) {
        return true;
    }

}
