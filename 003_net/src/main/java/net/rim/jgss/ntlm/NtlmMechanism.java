/*
 * Implements the GSS mechanism interface for the mechanism whose OID is built once, at class load,
 * from the literal "1.3.6.1.4.1.311.2.2.10". The names, credentials and contexts it hands out are
 * all Ntlm types: createName and createCredential produce NtlmName and NtlmCredential objects, and
 * getContextForInit turns those two into an NtlmContext. The mechanism advertises no services and
 * no name types.
 */
package net.rim.jgss.ntlm;

import net.rim.jgss.spi.GSSMechanism;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NtlmMechanism implements GSSMechanism {
	/**
	 * Set only by the static initializer below; ntlmMech is then pointed at the same Oid object,
	 * and getMech returns it.
	 */
	private static Oid ntlmOid;
	
	static final Oid ntlmMech;
	
	// Default to no services supported
	static final short noServices = 0;  
	
	public NtlmMechanism(){}
	
	
	static {
	    try {
		ntlmOid = new Oid("1.3.6.1.4.1.311.2.2.10");	
           } catch (GSSException e) {
		// The Oid constructor declares GSSException for malformed strings, so a failure here
		// becomes a RuntimeException that aborts class initialization, keeping only the message.
		throw new RuntimeException(e.getMessage());
	    }
	    ntlmMech = ntlmOid;
	}

	/**
	 * Consults initable first and throws code 10 only when it returns false. The credential must
	 * be an NtlmCredential or code 9 is thrown; the target is cast straight to NtlmName.
	 */
	public GSSContext getContextForInit(GSSName target, GSSCredential initiatorCred, int contextLife, short reqServices) throws GSSException {
		if (initable(initiatorCred, target, contextLife, reqServices)) {
			// Handle the target name
			if (!(target instanceof NtlmName)) {
				// Could be NULL or bad input
			}
			
			// Handle the initiator credential
			if (!(initiatorCred instanceof NtlmCredential)) {
				throw new GSSException(9);
			}
			
			return new NtlmContext((NtlmName)target, ((NtlmCredential)initiatorCred), contextLife);
			
		} else {
			throw new GSSException(10);
		}
	}

	/**
	 * Returns true whatever the arguments are.
	 */
	public boolean initable(GSSCredential initiatorCred, GSSName target, int contextLife, short reqServices) {
		return true;
	}

	/**
	 * A null name yields an unnamed credential. An NtlmName is passed through, and any other
	 * GSSName is refused with major code 3 and minor code 0.
	 */
	public GSSCredential createCredential(GSSName name, int credLife, int credType) throws GSSException {
		if (name == null) {
			return new NtlmCredential(null, credLife, credType);
		} else {
			if (!(name instanceof NtlmName)) {
				throw new GSSException(3, 0, "must be a container name implementation");
			} else {
				NtlmName ntlmName = (NtlmName)name;
				return new NtlmCredential(ntlmName, credLife, credType);
			}
		}
	}
	
	/**
	 * Parsing and validating the bytes are left entirely to the NtlmName constructor.
	 */
	public GSSName createName(byte[] nameAsByteArr, Oid nameType) throws GSSException {
		return new NtlmName(nameAsByteArr, nameType);
	}
	
	/**
	 * Returns null rather than an empty array, so callers must check for null.
	 */
	public Oid[] getNames() {
		return null;
	}
	
	public Oid getMech() {
		return ntlmMech;
	}
	
	/**
	 * Zero means no service flags are set.
	 */
	public short getServices() {
		return noServices;
	}

}
