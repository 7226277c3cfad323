/*
 * Gives HttpClient an NTLM scheme by forwarding each AuthScheme call to one NtlmScheme built with
 * the name "NTLM". The delegate holds all handshake state, so processChallenge and authenticate
 * must alternate on the same instance, each challenge setting up the header that the next
 * authenticate produces.
 */
package net.rim.ippp.auth.kerberos;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

public class NtlmAuthScheme implements AuthScheme
{
	/** Underlying NTLM scheme that does the work */
	private NtlmScheme delegate = new NtlmScheme( getSchemeName() );

	public NtlmAuthScheme()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#processChallenge(java.lang.String)
	 */
	@Override
	public void processChallenge( String challenge ) throws MalformedChallengeException
	{
		// Refuses a challenge whose scheme is not NTLM; otherwise moves the delegate's handshake
		// state.
		delegate.processChallenge( challenge );
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#isComplete()
	 */
	@Override
	public boolean isComplete()
	{
		return delegate.isComplete();
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#getSchemeName()
	 */
	@Override
	public String getSchemeName()
	{
		// The delegate was built with this same name, uses it to match challenges and puts it
		// before its headers.
		return "NTLM";
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#getRealm()
	 */
	@Override
	public String getRealm()
	{
		return delegate.getRealm();
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#getID()
	 */
	@Override
	public String getID()
	{
		return delegate.getID();
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#getParameter(java.lang.String)
	 */
	@Override
	public String getParameter( String name )
	{
		return delegate.getParameter( name );
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#isConnectionBased()
	 */
	@Override
	public boolean isConnectionBased()
	{
		// True from the delegate, so the handshake is tied to one connection.
		return delegate.isConnectionBased();
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#authenticate(org.apache.commons.httpclient.Credentials, org.apache.commons.httpclient.HttpMethod)
	 */
	@Override
	public String authenticate( Credentials credentials, HttpMethod method ) throws AuthenticationException
	{
		// Yields "NTLM " followed by a type 1 or type 3 message, depending on the handshake state.
		return delegate.authenticate( credentials, method );
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#authenticate(org.apache.commons.httpclient.Credentials, java.lang.String, java.lang.String)
	 */
	@Override
	@Deprecated
	public String authenticate( Credentials credentials, String method, String uri ) throws AuthenticationException
	{
		// The delegate answers null here.
		return delegate.authenticate( credentials, method, uri );
	}
}
