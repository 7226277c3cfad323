/*
 * Builds an Authorization header value from a Kerberos Subject. authenticate picks the first
 * KerberosPrincipal in the Subject, runs a GssTokenAction for the service "HTTP/" plus the
 * credentials host under Subject.doAs, and prefixes the result with the scheme name given at
 * construction. processChallenge only records that a challenge arrived, which isComplete then
 * reports; the other queries and the three-argument authenticate return null or false.
 * NegotiateScheme drives this class and treats a null result or a thrown exception as the cue to
 * fall back.
 */
package net.rim.application.ipproxyservice.auth.negotiate;

import java.security.Principal;
import java.security.PrivilegedActionException;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.CredentialsNotAvailableException;
import org.apache.commons.httpclient.auth.InvalidCredentialsException;

class KerberosScheme implements AuthScheme
{
    /**
     * Set by processChallenge and never cleared, so isComplete stays true from the first challenge
     * on.
     */
    private boolean challengeReceived;
    /**
     * Prefix of the returned header value; NegotiateScheme passes "Negotiate".
     */
    private String schemeName;

    public KerberosScheme(String schemeName)
    {
        this.schemeName = schemeName;
    }

    public String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException
    {
        // An empty name never reaches GssTokenAction, because a Subject without a
        // KerberosPrincipal throws before the action is built.
        String userName = "";

        if (credentials instanceof KerberosCredentials)
        {
            KerberosCredentials cred = (KerberosCredentials) credentials;
            String host = cred.getHost();

            Subject subject = cred.getSubject();
            if (subject == null)
                throw new CredentialsNotAvailableException();

            Set principals = subject.getPrincipals();
            boolean found = false;
            // Only the first KerberosPrincipal found is used; principals of other types are
            // skipped.
            for (Iterator iterator = principals.iterator(); iterator.hasNext();)
            {
                Principal p = (Principal) iterator.next();

                if (p instanceof KerberosPrincipal)
                {
                    found = true;
                    userName = p.getName();
                    break;
                }
            }
            if (!found)
                throw new CredentialsNotAvailableException();

            try
            {
                // The target is "HTTP/" plus the credentials host, so a host value h gives the
                // service name "HTTP/h".
                GssTokenAction action = new GssTokenAction(userName, "HTTP/" + host);
                // doAs runs the action with the Subject's credentials, and its result follows the
                // scheme name and a space, e.g. "Negotiate <token>".
                return this.schemeName + " " + Subject.doAs(subject, action);
            }
            catch (ClassCastException e)
            {
                throw new InvalidCredentialsException("Credentials cannot be used for "
                        + "Negotiate authentication: "
                        + credentials.getClass().getName());
            }
            catch (PrivilegedActionException e)
            {
                throw new AuthenticationException("Kerberos authentication exception", e);
            }
            catch (Exception e)
            {
                // Any other failure is printed and the method falls through to return null, which
                // NegotiateScheme treats as a Kerberos failure.
                e.printStackTrace();
            }
        }
        else
        {
            // Only KerberosCredentials can carry the Subject this scheme needs, so any other type
            // is rejected.
            throw new InvalidCredentialsException("Credentials cannot be used for Kerberos5 authentication: " + credentials.getClass().getName());
        }
        return null;
    }

    public void processChallenge(String challenge)
    {
        // The challenge text is not parsed; only its arrival is recorded.
        challengeReceived = true;
    }

    public String getSchemeName()
    {
        return null;
    }

    public String getParameter(String name)
    {
        return null;
    }

    public String getRealm()
    {
        return null;
    }

    public String getID()
    {
        return null;
    }

    public boolean isConnectionBased()
    {
        return false;
    }

    public boolean isComplete()
    {
        return challengeReceived;
    }

    public String authenticate(Credentials credentials, String arg1, String arg2)
    {
        return null;
    }
}
