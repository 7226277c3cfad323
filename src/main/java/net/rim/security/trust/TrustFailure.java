package net.rim.security.trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Indicates an error during chain validation.
 */
public abstract class TrustFailure extends TrustCertificateException {

    private static final long serialVersionUID = 8976204749800828556L;

    private final boolean clientSide;

    private final X509Certificate[] certificateChain;

    private final String authType;

    protected TrustFailure(boolean clientSide, X509Certificate[] chain, String authType, CertificateException cause) {
        // Only the cause is passed up, so the message is derived from it.
        super(cause);

        this.clientSide = clientSide;
        // The array is stored as passed, not copied. It may be the built chain, longer than the
        // peer's, or null when the chain was missing.
        this.certificateChain = chain;
        this.authType = authType;
    }

    /**
     * Returns <code>true</code> if this exception relates to the client-side.
     * 
     * @return <code>true</code> if this exception relates to the client-side; <code>false</code> otherwise.
     */
    public boolean isClientSide() {
        return this.clientSide;
    }

    /**
     * Returns <code>true</code> if this exception relates to the server-side.
     * 
     * @return <code>true</code> if this exception relates to the server-side; <code>false</code> otherwise.
     */
    public boolean isServerSide() {
        // Always the negation of isClientSide.
        return !this.clientSide;
    }

    /**
     * Returns the untrusted certificate chain.
     * 
     * @return The untrusted certificate chain.
     */
    public X509Certificate[] getCertificateChain() {
        return certificateChain;
    }

    /**
     * Returns the authentication type of this exception (RSA, DH...).
     * 
     * @return The authentication type of this exception.
     */
    public String getAuthType() {
        return authType;
    }
}
