/*
 * X509 trust manager that also exposes the result of its verification.
 */
package net.rim.ssl;

import javax.net.ssl.X509TrustManager;

import net.rim.security.trust.TrustFailure;

public interface VerifyingTrustManager extends X509TrustManager {
    public TrustFailure getTrustResult();
}
