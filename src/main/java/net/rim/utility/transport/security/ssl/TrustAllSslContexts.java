/*
 * Lazily builds one TLS SSLContext whose trust manager returns from every check without throwing,
 * so any server or client certificate chain is accepted, and hands that same instance to every
 * caller.
 */
package net.rim.utility.transport.security.ssl;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One shared TLS context whose trust manager accepts every certificate chain.
 */
public final class TrustAllSslContexts {

    /**
     * Guarded by the class lock through the synchronized getter; null until the first successful
     * build.
     */
    private static SSLContext context;

    private TrustAllSslContexts() {
    }

    public static synchronized SSLContext getSslContext() {
        if (context == null) {
            try {
                SSLContext c = SSLContext.getInstance("TLS");
                // Null key managers mean no certificate of this side is offered; the null
                // randomness source leaves the provider default in place.
                c.init(null, new TrustManager[] { new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                } }, null);
                context = c;
            } catch (GeneralSecurityException e) {
                // context stays null on failure, so the next call tries again.
                throw new IllegalStateException(e);
            }
        }
        return context;
    }
}
