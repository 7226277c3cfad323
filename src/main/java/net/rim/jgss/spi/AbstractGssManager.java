/*
 * Gives GSSManager a body for every abstract method as a no-op: lookups and factories return null,
 * hasProvider returns false, and the setter and provider-registration methods do nothing.
 * Subclasses override only what they need, and any method left alone yields null or nothing
 * instead of throwing.
 */
package net.rim.jgss.spi;

import java.security.Provider;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/*
 * Base GSSManager whose methods are all stubs.
 */
public abstract class AbstractGssManager extends GSSManager
{

    /**
     * These keep no state: setMechanism stores nothing, so getMechanism and getMechanisms return
     * null whatever index or mechanism was set.
     */
    public GSSMechanism[] getMechanisms() { return null; }
    public GSSMechanism getMechanism(int i) { return null; } 
    public void setMechanism(GSSMechanism mech, int i) { }
    
    public Oid[] getMechs() { return null; }
    public Oid[] getNamesForMech(Oid mech) throws GSSException { return null; }
    public Oid[] getMechsForName(Oid nameType) { return null; }
    
    public GSSName createName(String nameStr, Oid nameType) throws GSSException { return null; }
    public GSSName createName(byte[] name, Oid nameType) throws GSSException { return null; }
    public GSSName createName(String nameStr, Oid nameType, Oid mech) throws GSSException { return null; }
    public GSSName createName(byte[] name, Oid nameType, Oid mech) throws GSSException { return null; }

    public GSSCredential createCredential(int usage) throws GSSException { return null; }
    public GSSCredential createCredential(GSSName name, int lifetime, Oid mech, int usage) throws GSSException { return null; }
    public GSSCredential createCredential(GSSName name, int lifetime, Oid[] mechs, int usage) throws GSSException { return null; }

    /**
     * Each context factory returns null, so callers of a subclass that does not override it must
     * check for null before using the context.
     */
    public GSSContext createContext(GSSName peer, Oid mech, GSSCredential myCred, int lifetime) throws GSSException { return null; }
    public GSSContext createContext(GSSCredential myCred) throws GSSException { return null; }
    public GSSContext createContext(byte[] _interProcessToken) throws GSSException { return null; }

    public void addProviderAtFront(Provider p, Oid mech) throws GSSException { }
    public void addProviderAtEnd(Provider p, Oid mech) throws GSSException { }
    public void addProvider(Oid mech, Provider p) throws GSSException { }

    /**
     * Returns false for every provider, including ones passed to the add methods above, since
     * those record nothing.
     */
    public boolean  hasProvider(Provider p) { return false; }
}
