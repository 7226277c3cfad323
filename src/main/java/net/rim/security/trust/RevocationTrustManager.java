package net.rim.security.trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import net.rim.security.blacklist.CertificateBlacklists;
import net.rim.security.blacklist.CertificateStatus;

/**
 * Public trust manager that simply validates a target certificate chain against the blacklists.
 */
public class RevocationTrustManager implements HostTrustManager {

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkClientTrusted(final X509Certificate[] certChain, final String authType) {
        // Do-nothing; only servers certificates revocation checks are supported
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkServerTrusted(final X509Certificate[] certChain, final String authType) throws CertificateException {
        // Degenerate to the host specific check
        checkServerTrustedForHost(certChain, authType, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkServerTrustedForHost(final X509Certificate[] certChain, final String authType, final String host) throws CertificateException {
        // This is a plain CertificateException, so ErrorRecordingTrustManager records it as an
        // UntrustedChainException.
        if ((certChain == null) || (certChain.length < 1)) {
            throw new CertificateException("Missing server certificate chain");
        }
        // Note: no chain building is performed here
        final CertificateStatus status = CertificateBlacklists.getBlacklist().check(certChain);

        // Only revocation rejects a chain here; UNTRUSTED passes, and any other status counts as
        // revoked.
        switch (status) {
            case GOOD:
            case UNTRUSTED:
                return;
            default:
                throw new RevokedChainException(false, certChain, authType);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Since no issuers are returned, a CertChainBuilder over this manager would never append
        // anything.
        return new X509Certificate[0];
    }
}
