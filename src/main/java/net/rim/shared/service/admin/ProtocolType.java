/*
 * A fixed set of protocol constants compared by identity. The private constructor means the static
 * fields are the only instances, each carrying the name that getName and toString return.
 */
package net.rim.shared.service.admin;

public final class ProtocolType {
	public static final ProtocolType LDAP = new ProtocolType("LDAP");
	public static final ProtocolType HTTP = new ProtocolType("HTTP");
	public static final ProtocolType HTTPS = new ProtocolType("HTTPS");
	public static final ProtocolType OCSP = new ProtocolType("OCSP");
	public static final ProtocolType CRL = new ProtocolType("CRL");
	public static final ProtocolType TLS = new ProtocolType("TLS");
	public static final ProtocolType FILE = new ProtocolType("FILE");
	public static final ProtocolType RSA = new ProtocolType("RSA");
	public static final ProtocolType PUSH = new ProtocolType("PUSH");
	public static final ProtocolType TCP = new ProtocolType("TCP");
	public static final ProtocolType DSML = new ProtocolType("DSML");
	private final String name;


	public String getName() {
		return name;
	}


	// only identity matters
	public boolean matches(ProtocolType other) {
		return other == this;
	}


	@Override
	public String toString() {
		return name;
	}


	// no instances other than the constants above
	private ProtocolType(String name) {
		this.name = name;
	}

}
