/*
 * Plugs a password-based mechanism into the GSS mechanism interface, identified by an OID built
 * once from the literal "1.3.6.1.4.1.88888.1.2". Every factory method works only with the Pwd
 * types: names become PwdName, credentials become PwdCredential, and context setup combines the
 * two into a PwdContext. No services or name types are advertised.
 */
package net.rim.jgss.pwd;

import net.rim.jgss.spi.GSSMechanism;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class PwdMechanism implements GSSMechanism {
	/**
	 * Holds the parsed Oid until the static block copies it into the final pwdMech.
	 */
	private static Oid pwdOid;	
	
	static final Oid pwdMech;
	
	// Default to no services supported
	static final short noServices = 0;  
	
	public PwdMechanism(){}
	
	static {
		try {
			pwdOid = new Oid("1.3.6.1.4.1.88888.1.2");		
		} catch (GSSException e) {
			// A malformed OID string surfaces as a class-initialization failure and not as a
			// checked exception.
			throw new RuntimeException(e.getMessage());
		}
		pwdMech = pwdOid;
	}

	/**
	 * Fails with code 9 unless the credential is a PwdCredential. The target is cast to PwdName as
	 * given, and the else branch with code 10 depends on initable.
	 */
	public GSSContext getContextForInit(GSSName target, GSSCredential initiatorCred, int contextLife, short reqServices) throws GSSException {
		
		if (initable(initiatorCred, target, contextLife, reqServices)) {
			// Handle the target name
			if (!(target instanceof PwdName)) {
				// Could be NULL or bad input
			}
			
			// Handle the initiator credential
			if (!(initiatorCred instanceof PwdCredential)) {
				throw new GSSException(9);
			}
			
			
			return new PwdContext((PwdName)target, ((PwdCredential)initiatorCred), contextLife);
			
		} else {
			throw new GSSException(10);
		}
	}

	/**
	 * Accepts every combination of credential, target, lifetime and services.
	 */
	public boolean initable(GSSCredential initiatorCred, GSSName target, int contextLife, short reqServices) {
		return true;
	}

	/**
	 * Null gives a credential with no name; a name from another implementation gets code 3.
	 */
	public GSSCredential createCredential(GSSName name, int credLife, int credType) throws GSSException {
		if (name == null) {
			return new PwdCredential(null, credLife, credType);
		} else {
			if (!(name instanceof PwdName)) {
				throw new GSSException(3, 0, "must be a container name implementation");
			} else {
				PwdName pwdName = (PwdName)name;
				return new PwdCredential(pwdName, credLife, credType);
			}
		}
	}

	public GSSName createName(byte[] nameAsByteArr, Oid nameType) throws GSSException {
		return new PwdName(nameAsByteArr, nameType);
	}
	
	/**
	 * A null result means callers must guard before iterating.
	 */
	public Oid[] getNames() {
		return null;
	}
	
	public Oid getMech() {
		return pwdMech;
	}
	
	/**
	 * Reports an empty service mask, 0.
	 */
	public short getServices() {
		return noServices;
	}
}
