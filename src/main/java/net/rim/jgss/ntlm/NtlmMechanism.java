/*
 * Supplies NTLM names, credentials and initiator contexts through the MechanismProvider contract.
 * getContextForInit calls initable, which accepts everything, then requires an NtlmCredential,
 * failing with DEFECTIVE_CREDENTIAL otherwise, and builds an NtlmInitiatorContext.
 * createCredential accepts a null name or an NtlmName, throws BAD_NAME for any other GSSName, and
 * returns null instead of throwing when the NtlmCredential constructor reports a GSSException,
 * such as when the Subject has no usable NTLM credential. The mechanism OID is parsed in a static
 * initializer, and a parse failure aborts class loading.
 */
package net.rim.jgss.ntlm;

import net.rim.jgss.mech.MechanismProvider;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NtlmMechanism implements MechanismProvider {

    public GSSContext getContextForInit(GSSName targetName,
            GSSCredential initiatorCredHandle, int lifetime, short flags)
            throws GSSException {

        if (!initable(initiatorCredHandle, targetName, lifetime, flags))
            throw new GSSException(GSSException.DEFECTIVE_TOKEN);

        if (!(targetName instanceof NtlmName)) {

        }

        if (!(initiatorCredHandle instanceof NtlmCredential)) {
            throw new GSSException(GSSException.DEFECTIVE_CREDENTIAL);
        }

        // The target name is cast without a checked type; a null name passes the cast unchanged.
        return new NtlmInitiatorContext((NtlmName) targetName,
                (NtlmCredential) initiatorCredHandle, lifetime);
    }

    public boolean initable(GSSCredential initiatorCredHandle,
            GSSName targetName, int lifetime, short flags) {
        return true;
    }

    public GSSCredential createCredential(GSSName metaName, int type,
            int lifetime) throws GSSException {

        //sanity checks            

        NtlmName name;
        if (metaName == null) {
            name = null;
        } else if (metaName instanceof NtlmName) {
            name = (NtlmName) metaName;
        } else {
            throw new GSSException(GSSException.BAD_NAME, 0,
                    "must be a container name implementation");
        }

        try {

            return new NtlmCredential(name, type, lifetime);
        } catch (GSSException e) {

        }
        // Reached only when credential construction failed, so callers must test the result for
        // null rather than rely on an exception.
        return null;

    }

    public GSSName createName(byte[] nameBytes, Oid nameOid) {

        return new NtlmName(nameBytes, nameOid);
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
            mechOid = new Oid("1.3.6.1.4.1.311.2.2.10");
        } catch (GSSException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
    /**
     * Declared after the static block so it copies mechOid once the parse has set it.
     */
    static final Oid MECH_OID = mechOid;

    static final short defaultFlags = 0;
}
