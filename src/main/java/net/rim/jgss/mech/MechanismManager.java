package net.rim.jgss.mech;

import java.security.Provider;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * This class is used to provide the API methods for the manager class    
 *      
 */ 

public abstract class MechanismManager extends GSSManager {

    /**
     * Does nothing here. A subclass that keeps a provider list must override this, or added
     * providers are not recorded.
     */
    public void addProvider(MechanismProvider provider, int index) {
    	
    }

    /**
     * The base class returns null rather than an empty array, so callers must check for null
     * before iterating.
     */
    public MechanismProvider[] getProviders() {
		return null;
    	
    }
    
    /**
     * Returns null for any index. No bounds check is made and no exception is thrown here.
     */
    public MechanismProvider getProvider(int index) {
		return null;
    	
    }

	/**
	 * No-op here. The OID-to-Provider mapping is not stored, so hasProvider below still returns
	 * false afterwards.
	 */
	public void addMechProvider(Oid oid, Provider provider) {

	}

	/**
	 * Always false in this base class, whatever was passed to addMechProvider.
	 */
	public boolean hasProvider(Provider provider) {
		return false;
	}
	
	/**
	 * Default implementation... could be overridden by subclass  
	 */ 
	public Oid[] getMechs() {
		// Null, not an empty array, is what callers see when a subclass does not override this.
		return null;
	}

	/**
	 * Default implementation... could be overridden by subclass  
	 */ 
	public Oid[] getNamesForMech(Oid mech) throws GSSException {
		return null;
	}

	/**
	 * Default implementation... could be overridden by subclass  
	 */ 
	public Oid[] getMechsForName(Oid nameType) {
		return null;
	}

	/**
	 * Default implementation... could be overridden by subclass  
	 */ 
	public GSSName createName(String nameStr, Oid nameType) {
		return null;
	}

	/**
	 * Default implementation... could be overridden by subclass  
	 */ 
	public GSSName createName(byte[] name, Oid nameType) {
		return null;
	}

	/**
	 * Default implementation... could be overridden by subclass  
	 */ 
	public GSSName createName(String nameStr, Oid nameType, Oid mechType) {
		return null;
	}

	/**
	 * Default implementation... could be overridden by subclass  
	 */ 
	public GSSName createName(byte[] name, Oid nameType, Oid mechType) {
		return null;
	}

	/**
	 * Default implementation... could be overridden by subclass  
	 */ 
	public GSSCredential createCredential(int usage) throws GSSException {
		return null;
	}

	/**
	 * Default implementation... could be overridden by subclass  
	 */ 
	public GSSCredential createCredential(GSSName name, int lifetime,
			Oid mechType, int usage) throws GSSException {
		return null;
	}

	/**
	 * Default implementation... could be overridden by subclass  
	 */ 
	public GSSCredential createCredential(GSSName name, int lifetime,
			Oid[] mechList, int usage) throws GSSException {
		return null;
	}

	/**
	 * Default implementation... could be overridden by subclass  
	 */ 
	public GSSContext createContext(GSSName peer, Oid mechType,
			GSSCredential myCred, int lifetime) throws GSSException {
		return null;
	}

	/**
	 * Default implementation... could be overridden by subclass  
	 */ 
	public GSSContext createContext(GSSCredential myCred) throws GSSException {
		return null;
	}

	/**
	 * Default implementation... could be overridden by subclass  
	 */ 
	public GSSContext createContext(byte[] interProcessToken) {
		return null;
	}

	/**
	 * Default implementation... could be overridden by subclass  
	 */ 
	public void addProviderAtFront(Provider p, Oid mech) {
		//nothing
	}

	/**
	 * Default implementation... could be overriden by subclass  
	 */ 
	public void addProviderAtEnd(Provider p, Oid mech) {
		//nothing
	}
}
