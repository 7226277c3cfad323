package net.rim.ippp.auth.kerberos;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.CredentialsNotAvailableException;
import org.apache.commons.httpclient.auth.InvalidCredentialsException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

/**
 * An HttpClient authentication scheme that constructs
 * an Authorization Header with Kerberos tokens.  This uses the Java
 * Generic Security Services (GSS) to build the token.
 *
 */
public class KerberosScheme implements AuthScheme
{
	/** Authentication process complete flag */
	private boolean complete;

	/** The name of this authentication scheme */
	private String schemeName;

	/**
	 * schemeName is used only as the prefix of the header value that authenticate() returns.
	 */
	public KerberosScheme( String schemeName )
	{
		this.schemeName = schemeName;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#authenticate(org.apache.commons.httpclient.Credentials, org.apache.commons.httpclient.HttpMethod)
	 */
	public String authenticate( Credentials cred, HttpMethod httpMethod ) throws AuthenticationException
	{
		String principalName = "";

    	// Explicit support for HttpAuthCredentials
        if (cred instanceof HttpAuthCredentials)
        {
	    	HttpAuthCredentials kcreds = (HttpAuthCredentials)cred;

	    	// Set some usable variables
	    	String host = kcreds.getServiceHost();

	    	// Get the Subject so we can retrieve the user principal name
	    	Subject subject = kcreds.getAuthSubject();

	    	// A missing Subject and a Subject without a KerberosPrincipal both end in
	    	// CredentialsNotAvailableException.
	    	if (subject == null) {
	    		throw new CredentialsNotAvailableException();
			}

	    	// The first KerberosPrincipal wins when the Subject holds several.
	    	boolean foundPrincipal = false;

	    	// Retrieve the user principal name from the Subject
	    	for (Iterator iterator = subject.getPrincipals().iterator(); iterator.hasNext();) {
	    		Principal principal = (Principal)iterator.next();
				if (principal instanceof KerberosPrincipal) {
					principalName = principal.getName();
					foundPrincipal = true;
					break;
				}
	    	}

	    	// Throw an exception if we didn't find the user principal name
	    	if (!foundPrincipal) {
	    		throw new CredentialsNotAvailableException();
	    	}

	    	// The token is built inside Subject.doAs, so GSS draws on the Kerberos credentials
	    	// held in this Subject; the service name is "HTTP/" plus the service host.
	    	try
	    	{
	    		// Generate the Kerberos token using the Subject and the principal name
	    		// wrapped in a PrivilegedExceptionAction
	    		KerberosTokenAction action = new KerberosTokenAction( principalName, "HTTP/" + host );

	    		//return '<scheme> <token>'
	    		return schemeName + " " + Subject.doAs( subject, action );
	    	} catch (ClassCastException ex) {
            	// A ClassCastException raised while building the token is reported as unusable
            	// credentials.
            	throw new InvalidCredentialsException("Credentials cannot be used for Negotiate authentication: "
                    + cred.getClass().getName());
            } catch (Exception ex) {
            	// Any other failure, including GSS errors wrapped by doAs, is rethrown as an
            	// AuthenticationException.
            	ex.printStackTrace();
	    		throw new AuthenticationException("Kerberos token generation failed", ex);
	    	}
        }
    	else
        {
            throw new InvalidCredentialsException("Credentials cannot be used for Kerberos5 authentication: " + cred.getClass().getName());
        }
    }

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#processChallenge(java.lang.String)
	 */
	public void processChallenge( String challenge ) throws MalformedChallengeException
	{
		// The challenge text is ignored; the first call marks the scheme complete.
		complete = true; //only 1 "step" for Kerberos5
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#getSchemeName()
	 */
	public String getSchemeName()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#getParameter(java.lang.String)
	 */
	public String getParameter( String name )
	{
		// no parameters
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#getRealm()
	 */
	public String getRealm()
	{
		// no realm
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#getID()
	 */
	@Deprecated
	public String getID()
	{
		// no id
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#isConnectionBased()
	 */
	public boolean isConnectionBased()
	{
		// we only use Kerberos for request-level authentication
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#isComplete()
	 */
	public boolean isComplete()
	{
		// True from the first processChallenge() call onward; nothing resets it.
		return complete;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.auth.AuthScheme#authenticate(org.apache.commons.httpclient.Credentials, java.lang.String, java.lang.String)
	 */
	@Deprecated
	public String authenticate( Credentials credentials, String method, String uri ) throws AuthenticationException
	{
		// Deprecated method - not used
		return null;
	}
}
