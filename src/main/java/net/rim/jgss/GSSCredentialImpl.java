package net.rim.jgss;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.jgss.spi.GSSMechanism;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * GSSCredentialImpl is the implementation of GSSCredential. It is a container
 * for the credentials created by each mechanism implementation.
 * <br>
 * It is thread safe.
 * <br>
 * This class is instantiated by GSSManagerImpl.
 * <br><br>
 * Most applications will not interact with this class.
 */
public class GSSCredentialImpl extends GSSCredentialBase {

    /**
     * Hashtable containing GSSMechanism as key and
     * {@link org.ietf.jgss.GSSCredential GSSCredential} as value.
     */
    private Hashtable credImpls;

    private GSSName name;

    /**
     * Real time after which this {@link org.ietf.jgss.GSSCredential GSSCredential}
     * object expires.
     */
    private long lifetime;

    private Oid[] mechOids;

    /**
     * Vector holding the OIDs of the mechanisms that created a credential.
     */
    private Vector mechOidVector;

    private int usage;

    /**
     * Creates a credential element for each qualified mechanism.
     * 
     * @param name Name of the principal for which this credential is to be
     *            acquired.
     * @param initLifetime Requested lifetime for the credential.
     * @param mechs Set of mechanisms to use, or null for all of them.
     * @param usage Type of usage requested for the credential. Possible values
     *            are INITIATE_ONLY, ACCEPT_ONLY, and INITIATE_AND_ACCEPT.
     * @param implArray the installed mechanism implementations.
     * @throws GSSException if there are no mechanism implementations, a
     *             requested mechanism is not installed or all mechanisms fail.
     */
    public GSSCredentialImpl(GSSNameImpl name, int initLifetime,
            Oid[] mechs, int usage, GSSMechanism[] implArray) throws GSSException {
        // Stored as an absolute expiry in milliseconds. For example, an initLifetime of 60000
        // expires 60000 ms after construction. The addition is done in long, so it cannot overflow
        // an int.
        lifetime = System.currentTimeMillis() + initLifetime;
        this.usage = usage;
        // Checked before any map is sized from implArray.
        if (implArray == null || implArray.length == 0) {
            throw new GSSException(GSSException.FAILURE, 0,
                    "No mechanism implementations");
        }
        credImpls = new Hashtable(implArray.length);
        if (name != null) {
            try {
                this.name = name;
            } catch (ClassCastException e) {
                throw new GSSException(GSSException.BAD_NAME);
            }
        } else { // name is not provided
            this.name = null;
        }

        Vector vec = new Vector(implArray.length);
        mechOidVector = new Vector(implArray.length);

        // Each requested OID must match at least one installed mechanism, or the whole credential
        // fails with BAD_MECH. Every installed match for an OID is kept.
        if (mechs != null) {
            int numOfMechs;
            for (int i = 0; i < mechs.length; i++) {
                numOfMechs = 0;
                for (int j = 0; j < implArray.length; j++) {
                    if (implArray[j].getMech().equals(mechs[i])) {
                        vec.addElement(implArray[j]);
                        numOfMechs++;
                    }
                }
                if (numOfMechs == 0) {
                    throw new GSSException(GSSException.BAD_MECH, 0,
                            "None of the requested mechanisms added");
                }
            }
        } else {
            // A null mechs means every installed mechanism is used, in installed order.
            for (int j = 0; j < implArray.length; j++) {
                vec.addElement(implArray[j]);
            }
        }

        // Now create credentials using each qualified mechanism
        Enumeration e = vec.elements();
        while (e.hasMoreElements()) {
            try {
                GSSMechanism m = (GSSMechanism) e.nextElement();
                GSSCredential cred = null;

                // With a name, mechanisms that could not parse it are skipped instead of failing
                // the credential.
                if (name != null) {
                    Log.trace("Looking up name for ", m);
                    GSSName mechName = name.getNameImplementation(m);
                    if (mechName == null) {
                        Log.trace("mechName is null");
                        continue;
                    }
                    mechName = mechName.canonicalize(m.getMech());
                    if (mechName == null) {
                        continue;
                    }
                    cred = m.createCredential(mechName, initLifetime, usage);
                } else {
                    cred = m.createCredential(null, initLifetime, usage);
                }

                // A mechanism that returns null is skipped, the same as one that throws.
                if (cred != null) {
                    credImpls.put(m, cred);
                    mechOidVector.addElement(m.getMech());
                }

            } catch (GSSException ex) {
                // skip mechanisms that cannot create a credential
            }
        }

        // At least one mechanism must have produced a credential.
        int size = mechOidVector.size();
        if (size == 0) {
            throw new GSSException(GSSException.FAILURE, 0,
                    "All mechanisms failed");
        }
        // The order follows the order in which credentials were created. getMechs hands out this
        // array itself, not a copy.
        mechOids = new Oid[size];
        for (int i = 0; i < size; i++) {
            mechOids[i] = (Oid) mechOidVector.elementAt(i);
        }
    }

    /**
     * @return name for this credential object, or null if none was given.
     */
    public GSSName getName() throws GSSException {
        return name;
    }

    /**
     * @return time remaining until this credential object expires.
     */
    public int getRemainingLifetime() throws GSSException {
        // Truncated to int; goes negative once the expiry has passed. For example, 1500 ms left
        // gives 1500.
        return (int) (lifetime - System.currentTimeMillis());
    }

    /**
     * @return usage for this credential object.
     */
    public int getUsage() throws GSSException {
        return usage;
    }

    /**
     * @return the credential for a specific mechanism.
     */
    protected GSSCredential getCredentialImplementation(GSSMechanism pImpl) {
        // Null for any mechanism that made no credential element. GSSContextImpl passes that null
        // on to the mechanism.
        return (GSSCredential) credImpls.get(pImpl);
    }

    /**
     * @return the mechs defined for this GSSCredential.
     */
    public Oid[] getMechs() throws GSSException {
        return mechOids;
    }

}
