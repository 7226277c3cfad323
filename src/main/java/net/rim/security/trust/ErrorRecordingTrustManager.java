package net.rim.security.trust;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import net.rim.ssl.VerifyingTrustManager;

/**
 * Decorator used to record any exception thrown by the wrapped trust manager during
 * certificates validation and retrieve it later.
 * <p>
 * The wrapped trust manager cannot be null (used for validation).
 */
public class ErrorRecordingTrustManager implements VerifyingTrustManager {

    /** The actual trust manager used during certificate validation. */
    private final X509TrustManager trustManager;

    /** The peer server host name; can be <code>null</code> (e.g. client-side). */
    private final String host;

    /** The last exception thrown during certificates validation, if any. */
    private TrustFailure trustFailure;

    /**
     * Instantiates a new error recording trust manager with no specified host.
     * 
     * @param trustManager The wrapped trust manager used during certificates validation.
     * @throws GeneralSecurityException If the specified trust manager is <code>null</code>.
     */
    public ErrorRecordingTrustManager(final X509TrustManager trustManager) throws GeneralSecurityException {
        this(trustManager, null);
    }

    /**
     * Instantiates a new error recording trust manager for the specified peer server host name.
     * 
     * @param trustManager The wrapped trust manager used during certificates validation.
     * @param host The peer server host name being validated (can be <code>null</code>).
     * @throws GeneralSecurityException If the specified trust manager is <code>null</code>.
     */
    public ErrorRecordingTrustManager(final X509TrustManager trustManager, final String host) throws GeneralSecurityException {
        if (trustManager == null) {
            throw new GeneralSecurityException("Invalid trust manager: null");
        }
        this.trustManager = trustManager;
        // With a null host, server checks fall back to checkServerTrusted and do no host matching.
        this.host = host;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void checkClientTrusted(final X509Certificate[] certChain, final String authType) throws CertificateException {
        // Resetting on every call means getTrustResult reflects only the latest check, and a
        // passing check leaves null.
        this.trustFailure = null; // Reset the certification validation exception state

        try {
            // Delegate to the underlying trust manager
            this.trustManager.checkClientTrusted(certChain, authType);
        // Note: No host name matching for client-side certificates
        } catch (final TrustFailure e) {
            // Always store the result, then re-throw
            this.trustFailure = e;
            // A TrustFailure is stored as thrown, keeping its specific subtype.
            throw e;
        } catch (final CertificateException e) {
            // Always store client-side certificate validation errors, then re-throw
            this.trustFailure = new UntrustedChainException(true, certChain, authType, e);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void checkServerTrusted(final X509Certificate[] certChain, final String authType) throws CertificateException {
        this.trustFailure = null; // Reset the certification validation exception state
        try {
            // Delegate to the underlying trust manager, first checking certificates chain trust
            // and, if a peer host name is set, matching it
            if ((this.host != null) && (this.trustManager instanceof HostTrustManager)) {
                ((HostTrustManager)this.trustManager).checkServerTrustedForHost(certChain, authType, this.host);
            } else {
                // Used when host is null or the wrapped manager is not a HostTrustManager.
                this.trustManager.checkServerTrusted(certChain, authType);
            }
        } catch (final TrustFailure e) {
            // Always store the result, then re-throw
            this.trustFailure = e;
            throw e;
        } catch (final CertificateException e) {
            // Record any other validation error as an untrusted chain, then re-throw
            this.trustFailure = new UntrustedChainException(false, certChain, authType, e);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.trustManager.getAcceptedIssuers();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TrustFailure getTrustResult() {
        // Null when no check has run yet or the last one passed.
        return this.trustFailure;
    }
}
