/*
 * Checked exception for a certificate that could not be parsed, with an optional message.
 */
package net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate;

public class CertificateParseException extends Exception {

	public CertificateParseException() {
		super();
	}

	public CertificateParseException(String s) {
		super(s);
	}

}
