/*
 * Runs a two-step NTLM exchange as a commons-httpclient scheme, keeping the handshake state on the
 * object between calls. processChallenge parses each server header. A bare scheme name resets the
 * state, so the next authenticate sends Type 1; a header with a token stores it as the Type 2
 * challenge. The following authenticate builds the Type 3 answer from that challenge and the
 * subject's user and password, then marks the scheme complete. Only KerberosCredentials are
 * accepted; their realm and host fill the Type 1 message and serve as the default domain.
 */
package net.rim.application.ipproxyservice.auth.negotiate;

import java.io.IOException;
import java.util.Base64;
import java.util.Iterator;

import javax.security.auth.Subject;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.CredentialsNotAvailableException;
import org.apache.commons.httpclient.auth.InvalidCredentialsException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

/**
 * NTLM handshake for an HTTP authentication scheme of the given name ("NTLM" or "Negotiate"): the
 * first answer is a Type 1 message, the answer to the server's Type 2 challenge a Type 3 message
 * (NTLM messages from jcifs). The user and password are the subject's password entry, the Base64
 * of "[domain\]user:password".
 */
class NtlmEngine implements AuthScheme
{
    private final String schemeName;
    /**
     * The Base64 token of the last challenge, or null when the server sent only the scheme name;
     * it is also what getID() returns.
     */
    private String challenge;
    /**
     * Set once a Type 1 message has been produced, so that a following challenge token is answered
     * with Type 3 rather than a fresh Type 1.
     */
    private boolean type1Sent;
    private boolean complete;

    NtlmEngine( final String schemeName )
    {
        this.schemeName = schemeName;
    }

    @Override
    public void processChallenge( final String header ) throws MalformedChallengeException
    {
        String value = header == null ? "" : header.trim();
        int space = value.indexOf( ' ' );
        // "NTLM" alone asks for a Type 1 message; "NTLM <base64>" carries the Type 2 challenge
        challenge = space < 0 ? null : value.substring( space + 1 ).trim();
        // A bare challenge means the server is starting over, so both flags are cleared and the
        // next authenticate sends Type 1 again.
        if( challenge == null )
        {
            type1Sent = false;
            complete = false;
        }
    }

    @Override
    public String getSchemeName()
    {
        return schemeName;
    }

    @Override
    public String getParameter( final String name )
    {
        return null;
    }

    @Override
    public String getRealm()
    {
        return null;
    }

    @Override
    public String getID()
    {
        return challenge;
    }

    @Override
    public boolean isConnectionBased()
    {
        // NTLM authenticates the connection rather than each request, so the client has to keep
        // the same connection through the whole handshake.
        return true;
    }

    @Override
    public boolean isComplete()
    {
        return complete;
    }

    @Override
    public String authenticate( final Credentials credentials, final String method, final String uri ) throws AuthenticationException
    {
        return authenticate( credentials, (HttpMethod) null );
    }

    @Override
    public String authenticate( final Credentials credentials, final HttpMethod method ) throws AuthenticationException
    {
        if( !(credentials instanceof KerberosCredentials) )
        {
            throw new InvalidCredentialsException( "Credentials cannot be used for NTLM authentication: "
                    + (credentials == null ? null : credentials.getClass().getName()) );
        }
        KerberosCredentials cred = (KerberosCredentials) credentials;
        // Type 1 goes out on the first call, and also whenever no challenge token is held, even if
        // Type 1 was sent before.
        if( !type1Sent || challenge == null )
        {
            type1Sent = true;
            Type1Message type1 = new Type1Message( Type1Message.getDefaultFlags(), cred.getRealm(), cred.getHost() );
            return schemeName + " " + Base64.getEncoder().encodeToString( type1.toByteArray() );
        }
        String[] userPassword = passwordEntry( cred.getSubject() );
        if( userPassword == null )
        {
            throw new CredentialsNotAvailableException( "No password for NTLM authentication" );
        }
        try
        {
            Type2Message type2 = new Type2Message( Base64.getDecoder().decode( challenge ) );
            String user = userPassword[0];
            String domain = cred.getRealm();
            // A user written as "CORP\bob" overrides the credentials' realm: the domain becomes
            // "CORP" and the user "bob", while a plain "bob" keeps the realm as the domain.
            int slash = user.indexOf( '\\' );
            if( slash >= 0 )
            {
                domain = user.substring( 0, slash );
                user = user.substring( slash + 1 );
            }
            Type3Message type3 = new Type3Message( type2, userPassword[1], domain, user, cred.getHost(), 0 );
            // The Type 3 message is the last step, so isComplete() turns true as soon as this
            // header is built.
            complete = true;
            return schemeName + " " + Base64.getEncoder().encodeToString( type3.toByteArray() );
        }
        catch( IOException e )
        {
            throw new AuthenticationException( "Bad NTLM challenge", e );
        }
        catch( IllegalArgumentException e )
        {
            throw new AuthenticationException( "Bad NTLM challenge", e );
        }
    }

    /**
     * @return user and password of the subject's first password entry, or null
     */
    private static String[] passwordEntry( final Subject subject )
    {
        if( subject == null )
        {
            return null;
        }
        // Only the String private credentials are examined, in the set's iteration order; the
        // first one that decodes to text with a colon past index 0 wins, and the others are
        // skipped.
        for( Iterator it = subject.getPrivateCredentials( String.class ).iterator(); it.hasNext(); )
        {
            try
            {
                String text = new String( Base64.getDecoder().decode( (String) it.next() ), "ISO-8859-1" );
                int colon = text.indexOf( ':' );
                // colon > 0 requires a non-empty user, and the split is at the first colon, so
                // "bob:pa:ss" gives user "bob" and password "pa:ss".
                if( colon > 0 )
                {
                    return new String[] { text.substring( 0, colon ), text.substring( colon + 1 ) };
                }
            }
            catch( IllegalArgumentException e )
            {
                // not a password entry
            }
            catch( java.io.UnsupportedEncodingException e )
            {
                // ISO-8859-1 is always there
            }
        }
        return null;
    }
}
