/*
 * Wraps an NTLM user name given as "user@domain" and splits it once, at construction, into a user
 * part and a domain part, keeping the original string as fullName. The byte-array and two-argument
 * constructors both feed the three-argument one. canonicalize accepts only the NTLM mechanism Oid
 * and returns this same object.
 */
package net.rim.jgss.ntlm;

import java.util.StringTokenizer;

import net.rim.jgss.GSSNameBase;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * This class implements the GSSName interface to create 
 * NTLM dependant names, from a given String name.
 * 
 */
public class NtlmName extends GSSNameBase {

	/** 
	 * Name string representing the user
	 */
	private String fullName;
	/**
	 * Derived from fullName by the constructor; domain is "" when no '@' part exists.
	 */
	private String name;
	private String domain;
	/** 
	 * Nametype to interpret the given name.
	 */
	private Oid type;
	/** 
	 * Mechanism specific for the given name.
	 */
	private Oid mech;

	/** 
	 * Returns domain name 
	 *
	 * @return String
	 */
	public String getPrincipalDomain() {
		return domain;
	}

	/** 
	 * Returns user name 
	 *
	 * @return String
	 */
	public String getPrincipalName() {
		return name;
	}

	/** 
	 * Create NtlmName object with name and mechanism specific
	 * name type. NTLM mechanism specific names are represented
	 * in the format of &quot;username@domainname&quot;
	 *
	 * @param strName - user name string
	 * @param type - nametype.
	 * @param mech - mechanism type.
	 *
	 */
	public NtlmName(String strName, Oid type, Oid mech) {
		fullName = strName;
		// StringTokenizer skips empty tokens: "user@CORP" gives name "user" and domain "CORP",
		// "@CORP" gives name "CORP" and domain "", and in "a@b@c" the "c" part is dropped. An
		// empty string makes nextToken throw NoSuchElementException, and a null string fails here
		// as well.
		StringTokenizer tokenizer = new StringTokenizer(fullName, "@");
		name = tokenizer.nextToken();
		if (tokenizer.hasMoreTokens())
			domain = tokenizer.nextToken();
		else
			domain ="";
		this.type = type;
		this.mech = mech;
	}

	/** 
	 * Create NtlmName object with name and mechanism specific
	 * name type. NTLM mechanism specific names are represented
	 * in the format of &quot;username@domainname&quot;
	 * @param name - user name string
	 * @param type - nametype.
	 *
	 */
	public NtlmName(String name, Oid type) {
		this(name, type, null);
	}

	/**
	 * Returns a mechanism Name object from the specified byte array and type.
	 *
	 * @param name name as byte[]
	 * @param type nametype.
	 */
	public NtlmName(byte[] name, Oid type) {
		// The bytes are decoded with the platform default charset.
		this(new String(name), type);
	}

	/** 
	 * Call this method to get NTLM mechanism only names.
	 *
	 * @param mech mechanism oid
	 * @exception GSSException if mech can't implement the name or encounters
	 * problems in processing it.
	 */
	public GSSName canonicalize(Oid mech) throws GSSException {
		// No conversion is done; the name is returned unchanged when the mech matches, and
		// BAD_MECH is thrown for a null or other Oid.
		if (mech != null && mech.equals(NtlmMechanism.oid))
			return this;
		else
			throw new GSSException(GSSException.BAD_MECH);
	}

}
