/*
 * Plugs NTLM into commons-httpclient authentication: each AuthScheme method is passed unchanged to
 * a per-instance engine, which holds the challenge state and builds the responses. The only value
 * decided here is the scheme name, which is also handed to the engine when it is created.
 */
package net.rim.application.ipproxyservice.auth.negotiate;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

/**
 * NTLM authentication scheme for commons-httpclient; delegates all work to an
 * {@link NtlmEngine}.
 */
public class NtlmAuthScheme implements AuthScheme {

    /**
     * This field initializer calls getSchemeName() during construction, so an override in a
     * subclass would run before that subclass's own fields are set.
     */
    private NtlmEngine ntlmEngine = new NtlmEngine( getSchemeName() );

    public void processChallenge( final String challenge ) throws MalformedChallengeException
    {
        ntlmEngine.processChallenge( challenge );
    }

    public boolean isComplete()
    {
        return ntlmEngine.isComplete();
    }

    public String getSchemeName()
    {
        return "NTLM";
    }

    public String getRealm()
    {
        return ntlmEngine.getRealm();
    }

    public String getID()
    {
        return ntlmEngine.getID();
    }

    public String getParameter( final String name )
    {
        return ntlmEngine.getParameter( name );
    }

    public boolean isConnectionBased()
    {
        return ntlmEngine.isConnectionBased();
    }

    public String authenticate( final Credentials credentials, final HttpMethod method ) throws AuthenticationException
    {
        return ntlmEngine.authenticate( credentials, method );
    }

    /**
     * Both authenticate overloads forward the same way, so whichever one httpclient calls reaches
     * the engine.
     */
    public String authenticate( final Credentials credentials, final String method, final String param ) throws AuthenticationException
    {
        return ntlmEngine.authenticate( credentials, method, param );
    }
}
