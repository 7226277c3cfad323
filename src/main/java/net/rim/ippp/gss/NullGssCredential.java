package net.rim.ippp.gss;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * NullGssCredential is a do-nothing GSSCredential. It provides a default
 * implementation for its methods.
 * 
 */

public class NullGssCredential implements GSSCredential


{
    /* Constructors */

    public NullGssCredential()
    {
    }

    /* Methods */

    /**
     * Not implemented.
     */
    public void dispose()
            throws GSSException
    {
    }

    /**
     * Not implemented, this method returns null.
     */
    public GSSName getName()
            throws GSSException
    {
        // Both getName variants return null, so callers must not expect a principal.
        return null;
    }

    /**
     * Not implemented, this method returns null.
     */
    public GSSName getName(Oid mech)
            throws GSSException
    {
        return null;
    }

    /**
     * Not implemented, this will always return 0.
     */
    public int getRemainingLifetime()
            throws GSSException
    {
        // Zero means the credential counts as expired under GSS-API.
        return 0;
    }

    /**
     * Not implemented, this will always return 0.
     */
    public int getRemainingInitLifetime(Oid mech)
            throws GSSException
    {
        return 0;
    }

    /**
     * Not implemented, this will always return 0.
     */
    public int getRemainingAcceptLifetime(Oid mech)
            throws GSSException
    {
        return 0;
    }

    /**
     * Not implemented, this will always return 0.
     */
    public int getUsage()
            throws GSSException
    {
        // 0 is the value of GSSCredential.INITIATE_AND_ACCEPT, so callers read this as usable both
        // ways.
        return 0;
    }

    /**
     * Not implemented, this will always return 0.
     */
    public int getUsage(Oid mech)
            throws GSSException
    {
        return 0;
    }

    /**
     * Not implemented, this will always return null.
     */
    public Oid[] getMechs()
            throws GSSException
    {
        // Returns null rather than an empty array, so callers that iterate the result must check
        // for null first.
        return null;
    }

    /**
     * Not implemented.
     */
    public void add(GSSName name, int initLifetime,
            int acceptLifetime, Oid mechanism,
            int usage)
            throws GSSException
    {
    }

    /**
     * Not implemented, as such always returns false.
     */
    public boolean equals(Object another)
    {
        return false;
    }

    /**
     * Not implemented, as such always returns 0.
     */
    public int hashCode()
    {
        // Every instance has the same hash code.
        return 0;
    }
}
