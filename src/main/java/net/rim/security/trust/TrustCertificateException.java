package net.rim.security.trust;

import java.security.cert.CertificateException;

/**
 * Parent class for all exceptions used by trust manager implementations.
 */
public abstract class TrustCertificateException extends CertificateException {

	private static final long serialVersionUID = 966524171876255400L;

	/**
	 * With only a cause given, the message is taken from the cause's toString.
	 */
	protected TrustCertificateException(Throwable cause) {
		super(cause);
	}

	protected TrustCertificateException(String message, Throwable cause) {
		super(message, cause);
	}
}
