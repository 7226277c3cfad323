/*
 * Certificate checks that hand every decision to the platform's default X509TrustManager, which is
 * looked up afresh on every call. The check methods that throw pass the caller's chain straight
 * through. The verify methods do the same check with the fixed auth type "UNKNOWN". The isTrusted
 * methods call the verify methods and turn any CertificateException into false.
 */
package net.rim.protocol.iplayer.connection.handler.device.tls;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager
{

	/**
	 * A new TrustManagerFactory is built on each call, with nothing cached. The first
	 * X509TrustManager it offers is returned. Any GeneralSecurityException from setup is wrapped
	 * as a CertificateException, so callers handle one exception type.
	 */
	private static X509TrustManager defaultManager() throws CertificateException
	{
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust material.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers())
			{
				if (manager instanceof X509TrustManager)
				{
					return (X509TrustManager) manager;
				}
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new CertificateException(e);
		}
		// Reached only when the factory offers no X509TrustManager.
		throw new CertificateException("No X509TrustManager available");
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		try
		{
			return defaultManager().getAcceptedIssuers();
		}
		catch (CertificateException e)
		{
			// If the default manager cannot be obtained, no issuers are offered.
			return new X509Certificate[0];
		}
	}

	/**
	 * Returns false for a rejected chain and also when the default manager cannot be created,
	 * because both raise CertificateException.
	 */
	public boolean isClientChainTrusted(final X509Certificate[] cert)
	{
		try
		{
			verifyClientChain(cert);
			return true;
		}
		catch (CertificateException e)
		{
			return false;
		}
	}

	public boolean isServerChainTrusted(final X509Certificate[] cert)
	{
		try
		{
			verifyServerChain(cert);
			return true;
		}
		catch (CertificateException e)
		{
			return false;
		}
	}

	@Override
	public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException
	{
		defaultManager().checkClientTrusted(chain, authType);
	}

	public void verifyClientChain(final X509Certificate[] cert) throws CertificateException
	{
		defaultManager().checkClientTrusted(cert, "UNKNOWN");
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException
	{
		defaultManager().checkServerTrusted(chain, authType);
	}

	public void verifyServerChain(final X509Certificate[] cert) throws CertificateException
	{
		defaultManager().checkServerTrusted(cert, "UNKNOWN");
	}
}
