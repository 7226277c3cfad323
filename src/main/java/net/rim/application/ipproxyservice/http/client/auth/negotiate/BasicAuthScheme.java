/*
 * Builds a Basic authorization header from the first String private credential of a
 * BasicCredentials subject, sending it as is without encoding it again; any other credential type
 * goes to the standard Basic scheme.
 */
package net.rim.application.ipproxyservice.http.client.auth.negotiate;

import java.util.Iterator;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.BasicScheme;

/**
 * Basic authentication with the credentials a subject holds; other credentials are handled as by
 * the plain Basic scheme.
 */
public class BasicAuthScheme extends BasicScheme {

    @Override
    public String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException {
        if (!(credentials instanceof BasicCredentials)) {
            return super.authenticate(credentials, method);
        }
        // With no String credential in the subject, the header is just "Basic " with nothing after
        // it.
        String encoded = "";
        Iterator it = ((BasicCredentials) credentials).getSubject().getPrivateCredentials(String.class).iterator();
        if (it.hasNext()) {
            encoded = (String) it.next();
        }
        return "Basic " + encoded;
    }
}
