/*
 * Extends GSSManager with indexed access to GssMechanism objects, alongside the standard name,
 * credential, context and provider operations. Every query here returns null or false, and the
 * setter and provider methods keep no state, so nothing passed to setMechanism or an add method
 * can be read back later. The class is abstract, so it is only used through subclasses, and any
 * method a subclass does not override gives these results.
 */
package net.rim.ippp.gss.mech;

import java.security.Provider;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Abstract GSSManager for providers built on GssMechanism implementations.
 */
public abstract class MechanismManager extends GSSManager
{
    public GssMechanism[] getMechanisms( )
    {
        // Callers get null rather than an empty array and must check for it before iterating.
        return null;
    }

    public GssMechanism mechanismAt( int idx )
    {
        // idx is not range-checked; every index, negative ones included, gives null.
        return null;
    }

    /**
     * Neither argument is stored, so mechanismAt still returns null for idx afterwards.
     */
    public void setMechanism( GssMechanism mech, int idx )
    {
    }

    /* (non-Javadoc)
     * @see org.ietf.jgss.GSSManager#getMechs()
     */
    public Oid[] getMechs( )
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.ietf.jgss.GSSManager#getNamesForMech(org.ietf.jgss.Oid)
     */
    public Oid[] getNamesForMech( Oid mech ) throws GSSException
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.ietf.jgss.GSSManager#getMechsForName(org.ietf.jgss.Oid)
     */
    public Oid[] getMechsForName( Oid nameType )
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.ietf.jgss.GSSManager#createName(java.lang.String, org.ietf.jgss.Oid)
     */
    public GSSName createName( String name, Oid nameType ) throws GSSException
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.ietf.jgss.GSSManager#createName(byte[], org.ietf.jgss.Oid)
     */
    public GSSName createName( byte[] name, Oid nameType ) throws GSSException
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.ietf.jgss.GSSManager#createName(java.lang.String, org.ietf.jgss.Oid, org.ietf.jgss.Oid)
     */
    public GSSName createName( String name, Oid nameType, Oid mech ) throws GSSException
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.ietf.jgss.GSSManager#createName(byte[], org.ietf.jgss.Oid, org.ietf.jgss.Oid)
     */
    public GSSName createName( byte[] name, Oid nameType, Oid mech ) throws GSSException
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.ietf.jgss.GSSManager#createCredential(int)
     */
    public GSSCredential createCredential( int usage ) throws GSSException
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.ietf.jgss.GSSManager#createCredential(org.ietf.jgss.GSSName, int, org.ietf.jgss.Oid, int)
     */
    public GSSCredential createCredential( GSSName name, int lifetime, Oid mech, int usage ) throws GSSException
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.ietf.jgss.GSSManager#createCredential(org.ietf.jgss.GSSName, int, org.ietf.jgss.Oid[], int)
     */
    public GSSCredential createCredential( GSSName name, int lifetime, Oid[] mechs, int usage ) throws GSSException
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.ietf.jgss.GSSManager#createContext(org.ietf.jgss.GSSName, org.ietf.jgss.Oid, org.ietf.jgss.GSSCredential, int)
     */
    public GSSContext createContext( GSSName peer, Oid mech, GSSCredential myCred, int lifetime ) throws GSSException
    {
        // No context is built and no GSSException is thrown, so a null result is the caller's only
        // sign that nothing was created.
        return null;
    }

    /* (non-Javadoc)
     * @see org.ietf.jgss.GSSManager#createContext(org.ietf.jgss.GSSCredential)
     */
    public GSSContext createContext( GSSCredential mydCred ) throws GSSException
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.ietf.jgss.GSSManager#createContext(byte[])
     */
    public GSSContext createContext( byte[] interProcessToken ) throws GSSException
    {
        return null;
    }

    public void addProviderAtFront( Provider p, Oid oid ) throws GSSException
    {
    }

    public void addProviderAtEnd( Provider p, Oid oid ) throws GSSException
    {
    }

    public void addProvider( Oid mech, Provider p ) throws GSSException
    {
    }

    public boolean hasProvider( Provider p )
    {
        // Reports false for every provider, including one just passed to an add method.
        return false;
    }
}
