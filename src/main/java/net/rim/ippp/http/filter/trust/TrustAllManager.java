/*
 * Checks certificate chains by delegating to the platform's default X509TrustManager, which each
 * instance loads once from the default algorithm and the default trust store. The verify methods
 * derive authType from the chain's first certificate, and the accepts methods turn a failed check
 * into false.
 */
package net.rim.ippp.http.filter.trust;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager
{

    private final X509TrustManager defaultManager;

    public TrustAllManager()
    {
        defaultManager = loadDefaultManager();
    }

    private static X509TrustManager loadDefaultManager()
    {
        try
        {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the runtime's default trust store.
            factory.init((KeyStore) null);
            TrustManager[] managers = factory.getTrustManagers();
            // The first X509TrustManager found is used; if there is none, or the factory fails,
            // construction throws IllegalStateException.
            for (int i = 0; i < managers.length; i++)
            {
                if (managers[i] instanceof X509TrustManager)
                {
                    return (X509TrustManager) managers[i];
                }
            }
        }
        catch (GeneralSecurityException ex)
        {
            throw new IllegalStateException(ex.toString());
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * Uses the leaf certificate's key algorithm as authType, so an RSA key gives "RSA"; a null or
     * empty chain, or a missing key, gives "UNKNOWN".
     */
    private static String authTypeOf(X509Certificate x509certificate[])
    {
        if (x509certificate != null && x509certificate.length > 0 && x509certificate[0] != null
                && x509certificate[0].getPublicKey() != null)
        {
            return x509certificate[0].getPublicKey().getAlgorithm();
        }
        return "UNKNOWN";
    }

    public X509Certificate[] getAcceptedIssuers()
    {
        return defaultManager.getAcceptedIssuers();
    }

    /**
     * A CertificateException or IllegalArgumentException from the default manager, such as for an
     * empty chain, becomes false; other runtime exceptions still propagate.
     */
    public boolean acceptsServerChain(X509Certificate x509certificate[])
    {
        try
        {
            verifyServerChain(x509certificate);
            return true;
        }
        catch (CertificateException ex)
        {
            return false;
        }
        catch (IllegalArgumentException ex)
        {
            return false;
        }
    }

    public boolean acceptsClientChain(X509Certificate x509certificate[])
    {
        try
        {
            verifyClientChain(x509certificate);
            return true;
        }
        catch (CertificateException ex)
        {
            return false;
        }
        catch (IllegalArgumentException ex)
        {
            return false;
        }
    }

    /**
     * Passes the chain and authType unchanged to the default manager, which throws if it rejects
     * them.
     */
    public void checkClientTrusted(X509Certificate x509certificate[], String s)
            throws CertificateException
    {
        defaultManager.checkClientTrusted(x509certificate, s);
    }

    public void verifyClientChain(X509Certificate x509certificate[])
            throws CertificateException
    {
        checkClientTrusted(x509certificate, authTypeOf(x509certificate));
    }

    public void checkServerTrusted(X509Certificate x509certificate[], String s)
            throws CertificateException
    {
        defaultManager.checkServerTrusted(x509certificate, s);
    }

    public void verifyServerChain(X509Certificate x509certificate[])
            throws CertificateException
    {
        checkServerTrusted(x509certificate, authTypeOf(x509certificate));
    }
}
