/*
 * Checked exception for ASN.1 decoding failures, carrying an optional message and no cause.
 */
package net.rim.ippp.asn.stream;

public class Asn1Exception extends Exception {

	// =================================================================
	// Creation
	// =================================================================

	/**
	 * (explicit empty constructor)
	 */
	public Asn1Exception() {
	}

	public Asn1Exception(String msg) {
		super(msg);
	}

}
