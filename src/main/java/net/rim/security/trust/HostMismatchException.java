package net.rim.security.trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Indicates an invalid certificate chain for the specified host.
 */
public class HostMismatchException extends TrustFailure {

    private static final long serialVersionUID = -8097936709492133023L;

    /** The host name for which this exception relates. */
    private final String host;

    /**
     * Always server-side; the host appears in the cause message and is also kept for getHost.
     */
    public HostMismatchException(final String host, final X509Certificate[] chain, final String authType) {
        super(false, chain, authType, new CertificateException("Server certificate chain does not match peer host: " + host));
        this.host = host;
    }

    /**
     * Returns the host name for this exception.
     * 
     * @return The host name for this exception.
     */
    public String getHost() {
        return this.host;
    }
}
