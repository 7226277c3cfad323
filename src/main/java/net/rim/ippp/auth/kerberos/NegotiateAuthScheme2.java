/*
 * Implements the "Negotiate" scheme with a KerberosScheme and an NtlmScheme, both built under that
 * name, and feeds each challenge to both. The useFallback flag starts false and picks which scheme
 * answers the getter calls. The HttpMethod form of authenticate tries Kerberos first; on a null
 * result or any exception it sets the flag and answers with NTLM. No code clears the flag, so
 * later calls go straight to NTLM.
 */
package net.rim.ippp.auth.kerberos;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

/**
 * Implementation for Negotiate with a fallback implementation, which will attempt Kerberos
 * authentication and fall back to NTLM if Kerberos fails
 */
public class NegotiateAuthScheme2 implements AuthScheme {
    private AuthScheme kerberosScheme = null;
    private AuthScheme ntlmScheme = null;
    /**
     * Once true it stays true for this object's lifetime, and every getter then routes to
     * ntlmScheme.
     */
    private boolean useFallback = false;

    public NegotiateAuthScheme2() {
        kerberosScheme = new KerberosScheme(getSchemeName());
        ntlmScheme = new NtlmScheme(getSchemeName());
    }

    public void processChallenge(String authchallenge) throws MalformedChallengeException {
        kerberosScheme.processChallenge(authchallenge);
        // A MalformedChallengeException from the Kerberos scheme propagates before the NTLM scheme
        // sees the challenge.
        ntlmScheme.processChallenge(authchallenge);
    }

    public String getSchemeName() {
        return "Negotiate";
    }

    public String getParameter(String name) {
        if (useFallback) {
            return ntlmScheme.getParameter(name);
        } else {
            return kerberosScheme.getParameter(name);
        }
    }

    public String getRealm() {
        if (useFallback) {
            return ntlmScheme.getRealm();
        } else {
            return kerberosScheme.getRealm();
        }
    }

    @Deprecated
    public String getID() {
        if (useFallback) {
            return ntlmScheme.getID();
        } else {
            return kerberosScheme.getID();
        }
    }

    public boolean isConnectionBased() {
        if (useFallback) {
            return ntlmScheme.isConnectionBased();
        } else {
            return kerberosScheme.isConnectionBased();
        }
    }

    public boolean isComplete() {
        if (useFallback) {
            return ntlmScheme.isComplete();
        } else {
            return kerberosScheme.isComplete();
        }
    }

    @Deprecated
    public String authenticate(Credentials credentials, String method, String uri) throws AuthenticationException {
        // Only a null result falls back here, while a thrown AuthenticationException propagates.
        // The flag is left unchanged, so the getters still report the Kerberos scheme.
        String authString = kerberosScheme.authenticate(credentials, method, uri);
        // If Kerberos fails, try NTLM
        if (authString != null) {
            return authString;
        } else {
            return ntlmScheme.authenticate(credentials, method, uri);
        }
    }

    public String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException {
        if (!useFallback) {
            // Any Exception is caught, runtime ones included, and leads to the NTLM attempt.
            try {
                String authString = kerberosScheme.authenticate(credentials, method);
                if (authString != null) {
                    return authString;
                }
            } catch (Exception e) {
                // Will try fallback scheme
            }
        }
        // For example, when the first call gets null from Kerberos, the flag becomes true and NTLM
        // answers. A second call then skips Kerberos entirely.
        useFallback = true;
        return ntlmScheme.authenticate(credentials, method);
    }

    /**
     * Determines if the fallback scheme was used or not
     *
     * @return true if the fallback scheme was used, false otherwise
     */
    public boolean isUsingFallback() {
        // Reflects only the HttpMethod form of authenticate, because the deprecated form never
        // sets the flag.
        return useFallback;
    }
}
