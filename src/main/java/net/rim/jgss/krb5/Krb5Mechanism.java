/*
 * Adapts the GSSManager from GSSManager.getInstance() to the MechanismProvider contract, and
 * passes MECH_OID as the mechanism on every name, credential and context request.
 * getContextForInit calls initable first and turns a false result into a DEFECTIVE_TOKEN
 * exception, though initable here accepts every request. createCredential fills in a null name
 * from the principals of the Subject bound to the current access control context before handing it
 * to the manager. The OID is parsed in a static initializer, and a parse failure aborts class
 * loading with a RuntimeException.
 */
package net.rim.jgss.krb5;

import java.security.AccessController;
import java.security.Principal;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

import net.rim.jgss.mech.MechanismProvider;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * A mechanism class that encapsulates the basic Kerberos 5 implementation   
 *  
 */ 

public class Krb5Mechanism implements MechanismProvider {

    /**
     * Shared by every call on this instance; each factory method below delegates to it.
     */
    private GSSManager manager = GSSManager.getInstance();

    public GSSContext getContextForInit(GSSName name,
            GSSCredential initiatorCredHandle, int lifetime, short flags)
            throws GSSException {

        if (!initable(initiatorCredHandle, name, lifetime, flags))
            throw new GSSException(GSSException.DEFECTIVE_TOKEN);

        return manager.createContext(name, MECH_OID, initiatorCredHandle,
                lifetime);
    }

    public boolean initable(GSSCredential initiatorCredHandle, GSSName name,
            int lifetime, short flags) {
        return true;
    }

    public GSSCredential createCredential(GSSName name, int type, int lifetime)
            throws GSSException {

        GSSName principfal = name;

        if (principfal == null) {

            String principalName = null;

            // Outside Subject.doAs getSubject returns null, and no principal gives the name.
            Subject subject = Subject.getSubject(AccessController.getContext());
            Set myPrincipals = subject != null ? subject.getPrincipals() : Collections.EMPTY_SET;
            Iterator iterator = myPrincipals.iterator();

            // With several principals the loop keeps the name of the last one the iterator yields,
            // and Set iteration order is not fixed, so that choice can vary.
            while (iterator.hasNext()) {

                Principal principal = (Principal) iterator.next();
                principalName = principal.getName();
            }

            // With no principal found, principfal stays null and the null name is passed on to the
            // manager unchanged.
            if (principalName != null) {

            	principfal= manager.createName(principalName,
                        GSSName.NT_USER_NAME, MECH_OID);            	
            }

        }

        return manager.createCredential(principfal, type, MECH_OID, lifetime);

    }

    public GSSName createName(byte[] nameBytes, Oid nameOid)
            throws GSSException {
        return manager.createName(nameBytes, nameOid, MECH_OID);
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
            mechOid = new Oid("1.2.840.113554.1.2.2");
        } catch (GSSException e) {
            throw new RuntimeException(e.getMessage());
        }

    }
    /**
     * Declared after the static block because static initializers run in textual order; placed
     * above it, this would copy mechOid while it is still null.
     */
    static final Oid MECH_OID = mechOid;

}
