/*
 * Implements MechanismProvider for the SSPI-backed negotiated mechanism. Names are NegoName
 * instances built from raw bytes, credentials are NegoCredential instances drawn from the current
 * Subject, and contexts are NegoContext objects that hold both. getContextForInit calls initable,
 * which accepts every request, and then requires a NegoCredential, failing with
 * DEFECTIVE_CREDENTIAL otherwise. createCredential accepts a null name or a NegoName and rejects
 * any other GSSName with BAD_NAME.
 */
package net.rim.jgss.nego;

import net.rim.jgss.mech.MechanismProvider;
import net.rim.security.os.nt.NtSspi;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * A negotiated mechanism class backed by the NT SSPI
 *  
 */ 
public class NegoMechanism implements MechanismProvider {

    public static NtSspi getNtSspi() {
        return null;
    }

    public GSSContext getContextForInit(GSSName name,
            GSSCredential initiatorCredHandle, int lifetime, short flags)
            throws GSSException {

        if (!initable(initiatorCredHandle, name, lifetime, flags))
            throw new GSSException(GSSException.DEFECTIVE_TOKEN);

        if (!(initiatorCredHandle instanceof NegoCredential)) {
            throw new GSSException(GSSException.DEFECTIVE_CREDENTIAL);
        }

        // The name is cast without a type check; a null name passes the cast and reaches
        // NegoContext as null.
        return new NegoContext((NegoName) name,
                (NegoCredential) initiatorCredHandle, lifetime);
    }

    public boolean initable(GSSCredential initiatorCredHandle, GSSName name,
            int lifetime, short flags) {
        return true;
    }

    public GSSCredential createCredential(GSSName metaName, int type,
            int lifetime) throws GSSException {

        //sanity checks

        NegoName name;
        if (metaName == null) {
            name = null;
        } else if (metaName instanceof NegoName) {
            name = (NegoName) metaName;
        } else {
            throw new GSSException(GSSException.BAD_NAME, 0,
                    "must be a container name implementation");
        }

        return new NegoCredential(name, type, lifetime);

    }

    /**
     * The NegoName constructor splits the bytes into a user part and a host or domain part.
     */
    public GSSName createName(byte[] nameBytes, Oid nameOid) {

        return new NegoName(nameBytes, nameOid);
    }

    public Oid[] getNames() {
        return null;
    }

    public Oid getMech() {
        return MECH_OID;
    }

    public short getServices() {
        return 0;
    }

    private static Oid mechOid;
    static {

        try {
            mechOid = new Oid("1.3.6.1.4.1.88888.1.3");
        } catch (GSSException e) {

        }
    }
    /**
     * Declared after the static block so it copies mechOid only after the parse has run.
     */
    static final Oid MECH_OID = mechOid;
}
