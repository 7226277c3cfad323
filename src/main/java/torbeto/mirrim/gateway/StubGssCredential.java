/*
 * GSSCredential that holds nothing: every query returns null or zero, and dispose and add do
 * nothing. Because equals always returns false and hashCode is a constant, an instance is not
 * equal even to itself under equals.
 */
package torbeto.mirrim.gateway;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Credential stub that holds no name, mechanisms or lifetime.
 * 
 */
public class StubGssCredential implements GSSCredential {

    /**
     * 
     * @see org.ietf.jgss.GSSCredential#dispose()
     */
    public void dispose() throws GSSException {
    }

    /**
     * 
     * @see org.ietf.jgss.GSSCredential#getName()
     */
    public GSSName getName() throws GSSException {
        // Returns null for the name instead of throwing, so callers must check for null.
        return null;
    }

    /**
     * 
     * @see org.ietf.jgss.GSSCredential#getName(org.ietf.jgss.Oid)
     */
    public GSSName getName(Oid arg0) throws GSSException {
        return null;
    }

    /**
     * 
     * @see org.ietf.jgss.GSSCredential#getRemainingLifetime()
     */
    public int getRemainingLifetime() throws GSSException {
        // A remaining lifetime of zero is what the GSS API uses to report an expired credential.
        return 0;
    }

    /**
     * 
     * @see org.ietf.jgss.GSSCredential#getRemainingInitLifetime(org.ietf.jgss.Oid)
     */
    public int getRemainingInitLifetime(Oid arg0) throws GSSException {
        return 0;
    }

    /**
     * 
     * @see org.ietf.jgss.GSSCredential#getRemainingAcceptLifetime(org.ietf.jgss.Oid)
     */
    public int getRemainingAcceptLifetime(Oid arg0) throws GSSException {
        return 0;
    }

    /**
     * 
     * @see org.ietf.jgss.GSSCredential#getUsage()
     */
    public int getUsage() throws GSSException {
        // Zero equals GSSCredential.INITIATE_AND_ACCEPT, so the usage is reported as both
        // initiating and accepting.
        return 0;
    }

    /**
     * 
     * @see org.ietf.jgss.GSSCredential#getUsage(org.ietf.jgss.Oid)
     */
    public int getUsage(Oid arg0) throws GSSException {
        return 0;
    }

    /**
     * 
     * @see org.ietf.jgss.GSSCredential#getMechs()
     */
    public Oid[] getMechs() throws GSSException {
        // Returns null rather than an empty array, so callers that loop over the result must check
        // for null first.
        return null;
    }

    /**
     * 
     * @see org.ietf.jgss.GSSCredential#add(org.ietf.jgss.GSSName, int, int,
     *      org.ietf.jgss.Oid, int)
     */
    public void add(GSSName arg0, int arg1, int arg2, Oid arg3, int arg4)
            throws GSSException {
    }

    /**
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object arg0) {
        // Always false, including when the argument is this same object.
        return false;
    }

    /**
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Every instance hashes to the same bucket.
        return 0;
    }

}
