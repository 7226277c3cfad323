/*
 * Runs the client side of the NTLM handshake as a small state machine. processChallenge reads each
 * challenge value and moves the state; authenticate then takes the user name and password from the
 * Subject in HttpAuthCredentials and asks NtlmEngine for the matching message. A bare scheme
 * challenge leads to a type 1 message, and a challenge carrying data leads to a type 3 message
 * built from it, which ends the handshake.
 */
package net.rim.ippp.auth.kerberos;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthChallengeParser;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.InvalidCredentialsException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * NTLM authorization scheme.
 */
public class NtlmScheme implements AuthScheme
{
    /** Log object for this class. */
    private static final Log LOG = LogFactory.getLog(NtlmScheme.class);

    /** NTLM challenge string. */
    private String challenge = null;

    /** Authentication process state */
    private int state;

    /** Schema name */
    private String schemeName;

    /**
     * States run in this order; STATE_FAILED is outside the sequence but isComplete counts it as
     * finished.
     */
    private static final int STATE_UNINITIATED = 0;
    private static final int STATE_INITIAL = 1;
    private static final int STATE_TYPE1_SENT = 2;
    private static final int STATE_TYPE2_RECEIVED = 3;
    private static final int STATE_COMPLETED = 4;
    private static final int STATE_FAILED = Integer.MAX_VALUE;

    public NtlmScheme(String schemeName)
    {
    	state = STATE_UNINITIATED;
    	this.schemeName = schemeName;
    }

    public void processChallenge( String authHeader ) throws MalformedChallengeException
    {
        // The challenge's scheme must equal schemeName, ignoring case, so a scheme named "NTLM"
        // refuses, for example, "Basic realm=x".
        if (!AuthChallengeParser.extractScheme(authHeader).equalsIgnoreCase(getSchemeName())) {
            throw new MalformedChallengeException("Invalid NTLM challenge: " + authHeader);
        }

        int i = authHeader.indexOf(' ');

        // A bare scheme name starts the handshake only the first time; a repeated bare challenge
        // marks it failed.
        if (i == -1) {
            challenge = "";

            if (state == STATE_UNINITIATED)
                state = STATE_INITIAL;
            else {
                state = STATE_FAILED;
            }
        } else {
            // Text after the first space, trimmed, is kept as the encoded type 2 message: "NTLM
            // abc" stores "abc".
            challenge = authHeader.substring(i, authHeader.length()).trim();
            state = STATE_TYPE2_RECEIVED;
        }
    }

    public boolean isComplete()
    {
        return state == STATE_COMPLETED || state == STATE_FAILED;
    }

    public String getSchemeName()
    {
        return schemeName;
    }

    public String getRealm()
    {
        return null;
    }

    public String getID()
    {
        return null;
    }

    public String getParameter( String name )
    {
        // Null names are refused; any other name gets null, as there are no parameters.
        if (name == null) {
            throw new IllegalArgumentException("Parameter name may not be null");
        }

        return null;
    }

    public String authenticate( Credentials credentials, HttpMethod httpMethod ) throws AuthenticationException
    {
        LOG.trace("enter NTLMScheme.authenticate(Credentials, HttpMethod)");

        // 0 is STATE_UNINITIATED, so processChallenge must have run first.
        if (state == 0) {
            throw new IllegalStateException("NTLM authentication process has not been initiated");
        }
        
        String principalName = "";
        byte[] password = null;

        if(credentials instanceof HttpAuthCredentials)
        {
        	HttpAuthCredentials ntlmcreds = (HttpAuthCredentials)credentials;
        	Subject subject = ntlmcreds.getAuthSubject();
        	// The first NtlmPrincipal gives the user name; with none, the name stays empty.
        	for(Iterator iterator = subject.getPrincipals().iterator(); iterator.hasNext();)
        	{
        		Principal principal = (Principal)iterator.next();
                if(principal instanceof NtlmPrincipal)
                {
                	principalName = principal.getName();
                	break;
                }
        	}

        	// The first byte[] private credential is the password; with none, null is passed on.
        	for(Iterator iterator1 = subject.getPrivateCredentials().iterator(); iterator1.hasNext();)
        	{
        		Object credential = iterator1.next();
                if(credential instanceof byte[])
                {
                	password = (byte[])credential;
                	break;
                }
        	}

        	String domain = ntlmcreds.getDomain();

        	String host = ntlmcreds.getHost();
            // Create an NtlmEngine that builds the NTLM messages
            NtlmEngine smbEngine = new NtlmEngine();

            // Without a method the engine's credential charset is left unchanged.
            if (httpMethod != null) {
            	smbEngine.setCredentialCharset(httpMethod.getParams().getCredentialCharset());
            }
            String responseType1 = null;
            String responseType3 = null;

            // After the opening challenge or a failure, a type 1 message starts a new round.
            if (state == STATE_INITIAL || state == STATE_FAILED) {
                responseType1 = smbEngine.getType1Message();
                state = STATE_TYPE1_SENT;
                responseType3 = responseType1;
            } else {
            	// In any other state the stored challenge is parsed as type 2 and answered with
            	// type 3.
            	byte[] type2Message = smbEngine.parseType2Message(challenge);
                responseType3 = smbEngine.getType3Message(principalName, password, domain, host, type2Message);
                state = STATE_COMPLETED;
            }

            // For example, challenges "NTLM" then "NTLM abc" give "NTLM <type 1>" then "NTLM <type
            // 3 for abc>".
            return schemeName + " " + responseType3;
        } else {
            throw new InvalidCredentialsException("Credentials cannot be used for NTLM authentication: "
                                                  + credentials.getClass().getName());
        }
    }

    public boolean isConnectionBased()
    {
        // True, since NTLM authenticates the connection rather than one request.
        return true;
    }

	@Deprecated
	public String authenticate( Credentials credentials, String method, String uri ) throws AuthenticationException
	{
		// This form builds nothing and returns null.
		return null;
	}

}
