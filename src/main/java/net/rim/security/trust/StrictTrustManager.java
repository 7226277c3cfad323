package net.rim.security.trust;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import net.rim.protocol.iplayer.connection.handler.device.https.CertificateNames;
import net.rim.security.blacklist.CertificateBlacklists;
import net.rim.security.blacklist.CertificateStatus;

/**
 * Built-in trust manager that builds the certificate chain, validates it against the blacklists,
 * verifies the server host name against the leaf certificate, and finally checks the chain with
 * the wrapped trust manager.
 */
public class StrictTrustManager implements HostTrustManager {

    /** The actual trust manager used during certificate validation. */
    private final X509TrustManager trustManager;

    /** The chain builder used prior to certificate validation. */
    private final CertChainBuilder chainBuilder;

    /**
     * Instantiates a new strict trust manager.
     * 
     * @param trustManager The trust manager used during certificate validation.
     * @throws GeneralSecurityException If the specified trust manager is <code>null</code>.
     */
    public StrictTrustManager(final X509TrustManager trustManager) throws GeneralSecurityException {
         if (trustManager == null) {
             throw new GeneralSecurityException("Default trust manager cannot be null");
         }
        this.trustManager = trustManager;
        // The builder reads the accepted issuers only once, here, at construction.
        this.chainBuilder = new CertChainBuilder(trustManager);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkClientTrusted(final X509Certificate[] certChain, String authType) throws CertChainException, UntrustedChainException {
        // Check the basics
        if ((certChain == null) || (certChain.length < 1)) {
            // A missing chain raises CertChainException, so callers can tell it apart from a
            // rejected chain.
            final CertificateException e = new CertificateException("Missing client certificate chain");

            throw new CertChainException(true, certChain, authType, e);
        }
        try {
            // Client chains are neither built nor checked against the blacklists; they go to the
            // wrapped manager as given.
            this.trustManager.checkClientTrusted(certChain, authType);
        } catch (final CertificateException e) {
            throw new UntrustedChainException(true, certChain, authType, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkServerTrusted(final X509Certificate[] certChain, final String authType) throws CertificateException {
        // Perform simple certificate trust check, without host name verification
        checkServerTrustedForHost(certChain, authType, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkServerTrustedForHost(X509Certificate[] certChain, String authType, String host) throws CertificateException {
        // Check the basics
        if ((certChain == null) || (certChain.length < 1)) {
            final CertificateException e = new CertificateException("Missing server certificate chain");

            throw new CertChainException(false, certChain, authType, e);
        }
        // Build the chain with all the missing intermediate(s) and/or root CA certificates
        final X509Certificate[] chain = this.chainBuilder.buildChain(certChain);
        // Check if the chain has been revoked
        final CertificateStatus status = CertificateBlacklists.getBlacklist().check(chain);

        switch (status) {
            // Any status other than UNTRUSTED or GOOD is treated as revoked.
            default: // Throw immediately on REVOKED
                throw new RevokedChainException(false, chain, authType);
            case UNTRUSTED:
            case GOOD: {
                // Perform the host name check...
                if (host != null) {
                    // The host check runs before the trust decision, so an untrusted chain for the
                    // wrong host reports HostMismatchException.
                    final boolean check;

                    try {
                        // buildChain keeps the original order and never shrinks a non-empty chain,
                        // so index 0 is still the peer's leaf.
                        check = CertificateNames.matchesCertificate(host, chain[0]);
                    } catch (final CertificateParsingException e) {
                        // A leaf certificate that cannot be parsed makes the chain invalid
                        throw new CertChainException(false, chain, authType, e);
                    }
                    if (!check) {
                        throw new HostMismatchException(host, chain, authType);
                    }
                }
                // ...then check the built chain with the actual trust manager
                switch (status) {
                    // UNTRUSTED is rejected even when the wrapped manager would accept the chain.
                    case UNTRUSTED:
                        // Chains reported as untrusted are rejected without further checks
                        throw new UntrustedChainException(false, chain, authType);
                    case GOOD:
                    default:
                        try {
                            // Now validate the target chain
                            this.trustManager.checkServerTrusted(chain, authType);
                        } catch (final CertificateException e) {
                            throw new UntrustedChainException(false, chain, authType, e);
                        }
                        return;
                    }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.trustManager.getAcceptedIssuers();
    }
}
