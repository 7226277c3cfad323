package net.rim.ippp.gss;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.gss.mech.GssMechanism;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * This container is extremely similar to the <code>NameContainer</code>. This
 * implementation allows GssManagers to provide the most applicable credential
 * in reponse to a call made to get a Credential. The behaviour of this 
 * call will cause the resolution of many <code>GSSCredentials</code> which will
 * be resolved depending on the mechanisms used. 
 */
public class CredentialContainer extends NullGssCredential {

    private GSSName name;
    private long expiryTime;
    private int usage; 
    private Hashtable credentialByMechanism;
    
    /**
     * Holds the Oids of the mechanisms that actually produced a credential, in the order they were
     * tried.
     */
    private Vector mechList;
    private Oid[] mechs;
    
    /**
     * Creates a credential container for the given mechanisms.
     * @param nameContainer NameContainer used to limit the accepted Mechanisms
     * @param maxLifetime maximum lifetime the caller will allow with this credential
     * @param mechOids Mechanisms to support with this container.
     * @param initiate GSS_INITIATE or GSS_ACCEPT
     * @param mechs Set of available mechanism implementations
     * @throws GSSException
     */
    public CredentialContainer(NameContainer nameContainer,
                               int maxLifetime, 
                               Oid[] mechOids,
                               int initiate, 
                               GssMechanism[] mechs) 
    throws GSSException {

        // The cast to long comes before the addition so that Integer.MAX_VALUE cannot overflow.
        // That value gives an expiry about 24.8 days ahead.
        this.expiryTime = System.currentTimeMillis() + (long)maxLifetime;  
        this.usage = initiate;

        if (mechs == null || mechs.length == 0) {
            throw new GSSException(GSSException.FAILURE, 
                                   0, 
                                   "No mechanism implementations");
        }
        
        this.credentialByMechanism = new Hashtable(mechs.length);

        if (nameContainer != null) {
            try {
                this.name = nameContainer;
            } catch (ClassCastException e) {
                throw new GSSException(GSSException.BAD_NAME);
            }
        } else {
            this.name = null;
        }
        
        
        // This local list holds the candidate implementations. The field of the same name only
        // collects Oids that yielded a credential.
        Vector mechList = new Vector(mechs.length);
        
        // Oids of the mechanisms whose credentials were acquired
        this.mechList = new Vector(mechs.length);

        // Filter only the mechanisms that were asked for
        if (mechOids != null) {
            for (int i = 0; i < mechOids.length; i++) {
                // Every requested Oid must match at least one implementation. A single unknown Oid
                // fails the whole call with BAD_MECH, even if the others match.
                int mechFound = 0;
                for (int j = 0; j < mechs.length; j++) {
                    if (mechs[j].getMech().equals(mechOids[i])) {
                        mechList.addElement(mechs[j]);
                        mechFound ++;
                    }
                }
                if (mechFound == 0) {
                    throw new GSSException(GSSException.BAD_MECH, 
                                           0,
                                           "None of the requested mechanisms added");
                }
            }
        } else {
            for (int i = 0; i < mechs.length; i++) {
                mechList.addElement(mechs[i]);
            }
        }
        
        // A failure in one mechanism only skips that mechanism. The call fails only if no
        // mechanism produces a credential.
        for (Enumeration e = mechList.elements(); e.hasMoreElements();) {
            GssMechanism mechImpl = (GssMechanism)e.nextElement();
            try {
                GSSCredential gm = null;
                
                if (nameContainer != null) {
                    DebugLog.log("Looking up name for ", (Object) mechImpl);
                    GSSName m = nameContainer.getNameForMechanism(mechImpl);
                    // This mechanism rejected the name when the container was built, so it cannot
                    // get a credential for it.
                    if (m == null) { 
                        DebugLog.log("mechName is null"); 
                        continue;
                    }

                    // The credential is made for the canonical name. The call throws, skipping
                    // this mechanism, when its name does not accept its own Oid.
                    m = m.canonicalize(mechImpl.getMech());

                    gm = mechImpl.createCredential(m, 
                                                   maxLifetime, 
                                                   initiate);
                } else {
                    gm = mechImpl.createCredential(null, 
                                                   maxLifetime, 
                                                   initiate);
                }

                // A null credential is treated like a failure and the mechanism is left out.
                if (gm != null) {
                    credentialByMechanism.put(mechImpl, gm);
                    this.mechList.addElement(mechImpl.getMech());
                }
            } catch (GSSException ex) {
                // non-fatal, continue
            }
        }
        
        int mechCount = this.mechList.size();
        
        if (mechCount == 0) {
          throw new GSSException(GSSException.FAILURE,
                                 0,
                                 "All mechanisms failed");
        }
        
        this.mechs = new Oid[mechCount];
        for (int i = 0; i < mechCount; i++) {
          this.mechs[i] = (Oid)(this.mechList.elementAt(i));
        }
    }
    
    @Override
    public GSSName getName() throws GSSException {
        return name;
    }
    
    @Override
    public int getRemainingLifetime() throws GSSException {
        // Milliseconds until expiry. It goes negative after expiry.
        return (int)(this.expiryTime - System.currentTimeMillis());
    }
    
    @Override
    public int getUsage() throws GSSException {
        return usage;
    }
    
    public GSSCredential getCredentialForMechanism(GssMechanism mech) {
        // Returns null for a mechanism that was skipped or never requested.
        return (GSSCredential)credentialByMechanism.get(mech);
    }
    
    @Override
    public Oid[] getMechs() throws GSSException {
      return this.mechs;
    }
    
}
