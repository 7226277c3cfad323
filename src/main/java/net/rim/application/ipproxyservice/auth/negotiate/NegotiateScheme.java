/*
 * Implements the Negotiate scheme by delegating to two inner schemes built with the name
 * "Negotiate": KerberosScheme is tried first and NtlmEngine is the fallback. Every challenge goes
 * to both. Once a Kerberos authenticate with an HttpMethod returns null or throws, fallbackActive
 * is set and stays set, and from then on that authenticate and all the query methods answer from
 * the NTLM scheme.
 */
package net.rim.application.ipproxyservice.auth.negotiate;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

public class NegotiateScheme implements AuthScheme
{
    private AuthScheme  kerberosScheme = null;
    private AuthScheme  ntlmScheme     = null;
    /**
     * Selects which delegate answers the getters; set in authenticate(Credentials, HttpMethod) and
     * never reset.
     */
    private boolean     fallbackActive = false;

    public NegotiateScheme()
    {
        // Both delegates receive the constant name "Negotiate" from getSchemeName.
        this.kerberosScheme = new KerberosScheme(getSchemeName());
        this.ntlmScheme = new NtlmEngine(getSchemeName());
    }

    public void processChallenge(String challenge) throws MalformedChallengeException
    {
        // Both delegates see every challenge, so whichever one ends up answering has seen it.
        this.kerberosScheme.processChallenge(challenge);
        this.ntlmScheme.processChallenge(challenge);
    }

    public String getSchemeName()
    {
        return "Negotiate";
    }

    public String getParameter(String name)
    {
        return (fallbackActive ? ntlmScheme.getParameter(name) : kerberosScheme.getParameter(name));
    }

    public String getRealm()
    {
        return (fallbackActive ? ntlmScheme.getRealm() : kerberosScheme.getRealm());
    }

    public String getID()
    {
        return (fallbackActive ? ntlmScheme.getID() : kerberosScheme.getID());
    }

    public boolean isConnectionBased()
    {
        return (fallbackActive ? ntlmScheme.isConnectionBased() : kerberosScheme.isConnectionBased());
    }

    public boolean isComplete()
    {
        return (fallbackActive ? ntlmScheme.isComplete() : kerberosScheme.isComplete());
    }

    public String authenticate(Credentials credentials, String method, String uri) throws AuthenticationException
    {
        // This overload leaves fallbackActive untouched; KerberosScheme's version always returns
        // null, so the call always goes on to the NTLM scheme.
        String r = kerberosScheme.authenticate(credentials, method, uri);

        if (r != null)
            return r;
        else
            return ntlmScheme.authenticate(credentials, method, uri);

    }

    public String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException
    {
        // Kerberos is tried first; once it fails the fallback scheme is used from then on
        if (!fallbackActive)
        {
            // Exceptions from Kerberos, such as missing or unusable credentials, are swallowed and
            // handled like a null result.
            try {
                String r = kerberosScheme.authenticate(credentials, method);
                if (r != null) return r;
            } catch (Exception e) {
            }

        }

        // Set before the NTLM call, so the fallback stays on even if NTLM also fails.
        fallbackActive = true;
        return ntlmScheme.authenticate(credentials, method);
    }

    public boolean isFallbackActive()
    {
        return fallbackActive;
    }

}
