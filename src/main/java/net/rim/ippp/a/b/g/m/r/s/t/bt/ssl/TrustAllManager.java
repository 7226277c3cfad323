/*
 * Accepts every certificate chain: the check methods never throw, the accept methods always return
 * true, and no issuers are advertised. SslTunnelHandler installs it in the TLS context behind its
 * trust-all socket factory.
 */
package net.rim.ippp.a.b.g.m.r.s.t.bt.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * An X509TrustManager that trusts all certificates that
 * are presented to it.
 */
public class TrustAllManager implements X509TrustManager
{
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
    }

    public java.security.cert.X509Certificate[] getAcceptedIssuers()
    {
        // An empty array rather than null, so callers that iterate the accepted issuers find none.
        return new X509Certificate[0];
    }

    public boolean acceptClientChain(X509Certificate[] chain)
    {
        return true;
    }

    public boolean acceptServerChain(X509Certificate[] chain)
    {
        return true;
    }

    public void checkClientChain(X509Certificate[] chain) throws CertificateException
    {
    }

    public void checkServerChain(X509Certificate[] chain) throws CertificateException
    {
    }
}
