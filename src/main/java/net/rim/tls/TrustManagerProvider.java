/*
 * Chooses a trust manager per host and port; SslEngineWrapper treats a null result as none.
 */
package net.rim.tls;

import javax.net.ssl.TrustManager;

public interface TrustManagerProvider
{
   TrustManager createTrustManager(String host, int port);
}
