/*
 * Implements X509TrustManager so that no certificate chain is ever rejected: both check methods
 * return without throwing, and no accepted issuers are listed. TlsSocketHandler installs it in the
 * TLS context behind its trust-all socket factory.
 */
package net.rim.protocol.iplayer.connection.handler.device.tls;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust everything TrustManager.
 */
class TrustAllManager implements X509TrustManager
{
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
    {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
    {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return new X509Certificate[0];
    }

    /**
     * These extra methods are not part of X509TrustManager; they always report trust and accept
     * any chain without doing anything.
     */
    public boolean isClientTrusted(X509Certificate cert[])
    {
        return true;
    }

    public boolean isServerTrusted(X509Certificate cert[])
    {
        return true;
    }

    public void acceptClientChain(final X509Certificate chain[])
    {   
    }

    public void acceptServerChain(final X509Certificate chain[])
    {    
    }
}
