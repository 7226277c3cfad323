/*
 * Reports a chain that failed trust checks, keeping side, chain, authentication type and cause for
 * later inspection.
 */
package net.rim.security.trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Indicates an untrusted certificate chain.
 */
public class UntrustedChainException extends TrustFailure {

	private static final long serialVersionUID = 6825364496511238534L;

	public UntrustedChainException(boolean clientSide, X509Certificate[] chain, String authType) {
		// Without a given cause, the message follows clientSide: true yields Client certificate
		// chain is not trusted.
		this(clientSide, chain, authType, new CertificateException((clientSide ? "Client" : "Server") + " certificate chain is not trusted"));
	}

	public UntrustedChainException(boolean clientSide, X509Certificate[] chain, String authType, CertificateException cause) {
		super(clientSide, chain, authType, cause);
	}
}
