/*
 * Host name verifier for push connections that defers to whatever verifier HttpsURLConnection
 * currently holds as its default. If that default is missing or is itself a PushHostnameVerifier,
 * verification fails instead of calling back into this class.
 */
package net.rim.web.server.service.push;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class PushHostnameVerifier implements HostnameVerifier {
    private final PushServiceImpl pushService;

    private PushHostnameVerifier(PushServiceImpl pushService) {
        this.pushService = pushService;
    }

    // Uses the platform's default host name verification.
    @Override
    public boolean verify(String address, SSLSession session) {
        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // If this class were installed as the default, delegating to it would make verify call
        // itself without end.
        if (defaultVerifier == null || defaultVerifier instanceof PushHostnameVerifier) {
            return false;
        }
        return defaultVerifier.verify(address, session);
    }
}
