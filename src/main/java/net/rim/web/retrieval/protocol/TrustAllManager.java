/*
 * Checks certificate chains by handing each check to the platform's default X509 trust manager,
 * found once at construction from the default TrustManagerFactory initialized with a null
 * KeyStore, which uses the JDK's default trust store. If none can be loaded, every check throws
 * CertificateException and getAcceptedIssuers returns an empty array. A null or empty auth type
 * becomes "UNKNOWN" before delegating, and isClientTrusted and isServerTrusted report false when
 * the one-argument check throws anything.
 */
package net.rim.web.retrieval.protocol;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager
{
	
	private final X509TrustManager defaultTrustManager;

	/**
	 * The lookup happens once; since the field is final, a failed lookup leaves this object unable
	 * to check anything for its lifetime.
	 */
	public TrustAllManager(){

		defaultTrustManager = loadDefaultTrustManager();
	}

	/**
	 * Returns the first X509TrustManager the factory offers; any exception, or a factory without
	 * one, yields null, which delegate later turns into CertificateException.
	 */
	private static X509TrustManager loadDefaultTrustManager(){

		try
		{
			final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore)null);
			for (final TrustManager tm : factory.getTrustManagers())
			{
				if (tm instanceof X509TrustManager)
				{
					return (X509TrustManager)tm;
				}
			}
		} catch (final Exception e)
		{
		}
		return null;
	}

	private X509TrustManager delegate() throws CertificateException
	{

		if (defaultTrustManager == null)
		{
			throw new CertificateException("No default trust manager available");
		}
		return defaultTrustManager;
	}

	private static String authTypeOrDefault(final String authType){

		return (authType == null || authType.length() == 0) ? "UNKNOWN" : authType;
	}

	public X509Certificate[] getAcceptedIssuers(){

		return defaultTrustManager == null ? new X509Certificate[0] : defaultTrustManager.getAcceptedIssuers();
	}

	public boolean isClientTrusted(final X509Certificate [] cert){

		try
		{
			checkClientTrusted(cert);
			return true;
		} catch (final Exception e)
		{
			return false;
		}
	}

	public boolean isServerTrusted(final X509Certificate [] cert){

		try
		{
			checkServerTrusted(cert);
			return true;
		} catch (final Exception e)
		{
			return false;
		}
	}

	public void checkClientTrusted(final X509Certificate [] cert, final String authType) throws CertificateException
	{

		delegate().checkClientTrusted(cert, authTypeOrDefault(authType));
	}

	public void checkClientTrusted(final X509Certificate [] cert) throws CertificateException
	{

		checkClientTrusted(cert, null);
	}

	public void checkServerTrusted(final X509Certificate [] cert, final String authType) throws CertificateException
	{

		delegate().checkServerTrusted(cert, authTypeOrDefault(authType));
	}

	public void checkServerTrusted(final X509Certificate [] cert) throws CertificateException
	{

		checkServerTrusted(cert, null);
	}
}
