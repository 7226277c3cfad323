package net.rim.ippp.auth.kerberos;

/**
 * HttpClient authentication scheme for Kerberos tokens in the
 * Authentication Header.
 *
 */
public class NegotiateAuthScheme extends KerberosAuthScheme
{
	/*
	 * (non-Javadoc)
	 * @see net.rim.ippp.auth.kerberos.KerberosAuthScheme#getSchemeName()
	 */
	@Override
	public String getSchemeName()
	{
		// Only the scheme name differs; everything else is inherited.
		return "Negotiate";
	}
}
