package net.rim.jgss;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * GSSCredentialBase implements GSSCredential and all methods defined in
 * GSSCredential interface are implemented with ineffective implementations. It
 * is designed for convenience so that users can derive their GSSCredential
 * implementations from this class and override only the methods should have the
 * desired functionalities.
 * <br><br>
 * GSSCredentialBase contains no class variable. 
 * <br><br>
 * It is thread safe.
 * <br><br>
 * General application will not use this class. Applications related to SPI
 * implementation (pluggable security model) will use this class.
 */
public class GSSCredentialBase implements GSSCredential {

    /**
     * Holds nothing, so there is nothing to release.
     */
    public void dispose() throws GSSException {
    }

    /**
     * @return null
     */
    public GSSName getName() throws GSSException {
        return null;
    }

    /**
     * @return null
     */
    public GSSName getName(Oid mech) throws GSSException {
        return null;
    }

    /**
     * @return 0
     */
    public int getRemainingLifetime() throws GSSException {
        // A remaining lifetime of 0 reads as already expired.
        return 0;
    }

    /**
     * @return 0
     */
    public int getRemainingInitLifetime(Oid mech) throws GSSException {
        return 0;
    }

    /**
     * @return 0
     */
    public int getRemainingAcceptLifetime(Oid mech) throws GSSException {
        return 0;
    }

    /**
     * @return 0
     */
    public int getUsage() throws GSSException {
        // In org.ietf.jgss, 0 is the value of INITIATE_AND_ACCEPT, so that is the usage reported.
        return 0;
    }

    /**
     * @return 0
     */
    public int getUsage(Oid mech) throws GSSException {
        return 0;
    }

    /**
     * @return null
     */
    public Oid[] getMechs() throws GSSException {
        // GSSContextImpl reads the mechanism list through GSSCredentialImpl, which overrides this.
        return null;
    }
    
    /**
     * The operation will return immediately.
     */
    public void add(GSSName aName, int initLifetime, int acceptLifetime,
            Oid mech, int usage) throws GSSException {
    }

    /**
     * @return false
     */
    public boolean equals(Object another) {
        // Never equal to anything, itself included. It is paired with a constant hash of 0.
        return false;
    }

    /**
     * @return 0
     */
    public int hashCode() {
        return 0;
    }
}
