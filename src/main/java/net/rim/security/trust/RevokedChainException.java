/*
 * Reports a chain rejected as revoked, keeping the side flag, chain and authentication type for
 * inspection.
 */
package net.rim.security.trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Indicates a revoked certificate chain.
 */
public class RevokedChainException extends TrustFailure {

	private static final long serialVersionUID = -5443350339955979527L;

	public RevokedChainException(boolean clientSide, X509Certificate[] chain, String authType) {
		// Builds a default cause whose fixed message refers to the server chain.
		this(clientSide, chain, authType, new CertificateException("Server certificate chain is revoked"));
	}

	public RevokedChainException(boolean clientSide, X509Certificate[] chain, String authType, CertificateException cause) {
		super(clientSide, chain, authType, cause);
	}
}
