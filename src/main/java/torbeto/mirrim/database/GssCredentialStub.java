/*
 * Implements GSSCredential with every method inert: add and dispose do nothing, name and mechanism
 * queries return null, and lifetime and usage queries return 0.
 */
package torbeto.mirrim.database;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class GssCredentialStub implements GSSCredential {
    public void add(GSSName arg0, int arg1, int arg2, Oid arg3, int arg4)
            throws GSSException {
    }

    /**
     * Returns false for every argument, including this same instance, while hashCode returns 0 for
     * all instances.
     */
    public boolean equals(Object arg0) {
        return false;
    }

    public void dispose() throws GSSException {
    }

    /**
     * A remaining lifetime of 0 seconds reads as an expired credential to GSS callers, and the two
     * other lifetime queries return the same 0.
     */
    public int getRemainingAcceptLifetime(Oid arg0) throws GSSException {
        return 0;
    }

    public int getRemainingInitLifetime(Oid arg0) throws GSSException {
        return 0;
    }

    public int getRemainingLifetime() throws GSSException {
        return 0;
    }

    public GSSName getName(Oid arg0) throws GSSException {
        return null;
    }

    public GSSName getName() throws GSSException {
        return null;
    }

    /**
     * A usage of 0 equals GSSCredential.INITIATE_AND_ACCEPT, with or without an Oid argument.
     */
    public int getUsage() throws GSSException {
        return 0;
    }

    public int getUsage(Oid arg0) throws GSSException {
        return 0;
    }

    public int hashCode() {
        return 0;
    }

    public Oid[] getMechs() throws GSSException {
        return null;
    }
}
