/*
 * Signals a missing or unusable certificate chain, passing the side flag, chain, authentication
 * type and cause unchanged to the common failure base.
 */
package net.rim.security.trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Indicates an invalid certificate chain.
 */
public class CertChainException extends TrustFailure {

	private static final long serialVersionUID = 3085627034307659508L;

	public CertChainException(boolean clientSide, X509Certificate[] chain, String authType, CertificateException cause) {
		super(clientSide, chain, authType, cause);
	}
}
