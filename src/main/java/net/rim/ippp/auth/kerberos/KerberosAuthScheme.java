/*
 * Adapts a KerberosScheme to the commons-httpclient AuthScheme interface. It answers getSchemeName
 * itself and forwards every other call, including challenge processing and authentication, to a
 * single delegate created in the constructor.
 */
package net.rim.ippp.auth.kerberos;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

/**
 * Kerberos authentication scheme that delegates to a {@link KerberosScheme}.
 */
public class KerberosAuthScheme implements AuthScheme {
    private KerberosScheme delegate;

    public KerberosAuthScheme() {
        // The delegate is built with the "Kerberos" name returned by getSchemeName, so changing
        // that return value also changes what the delegate receives.
        delegate = new KerberosScheme(getSchemeName());
    }

    public void processChallenge(final String s) throws MalformedChallengeException {
        // All challenge state lives in the delegate, and this object keeps nothing besides the
        // delegate reference.
        delegate.processChallenge(s);
    }

    public String getSchemeName() {
        return "Kerberos";
    }

    public String getParameter(final String s) {
        return delegate.getParameter(s);
    }

    public String getRealm() {
        return delegate.getRealm();
    }

    @Deprecated
    public String getID() {
        return delegate.getID();
    }

    public boolean isConnectionBased() {
        return delegate.isConnectionBased();
    }

    public boolean isComplete() {
        return delegate.isComplete();
    }

    @Deprecated
    public String authenticate(final Credentials credentials, final String s, final String s1) throws AuthenticationException {
        return delegate.authenticate(credentials, s, s1);
    }

    public String authenticate(final Credentials credentials, final HttpMethod httpMethod) throws AuthenticationException {
        // Whatever the delegate returns is passed back unchanged, null included, and its
        // AuthenticationException propagates as is.
        return delegate.authenticate(credentials, httpMethod);
    }
}
