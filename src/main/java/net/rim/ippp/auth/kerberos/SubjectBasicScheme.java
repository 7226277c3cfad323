package net.rim.ippp.auth.kerberos;

import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.BasicScheme;
import org.apache.commons.httpclient.auth.InvalidCredentialsException;

/**
 * Implementation of basic authentication that uses a JAAS Subject to extract credentials that can
 * be used by the scheme.  The credentials are expected to be readable using the Subject's private
 * credentials.
 */
public class SubjectBasicScheme extends BasicScheme {
    /**
     * Uses the first String among the subject's private credentials, in the set's iteration order,
     * as the credential text. It is appended as it stands and is not encoded here.
     */
    public String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException {
        if (credentials instanceof SubjectCredentials) {
            String encodedCredentials = "";
            Subject subject = ((SubjectCredentials) credentials).getSubject();
            Set privateCredentials = subject.getPrivateCredentials();
            Iterator iter = privateCredentials.iterator();
            while (iter.hasNext()) {
                Object credential = iter.next();
                if (credential instanceof String) {
                    encodedCredentials = (String) credential;
                    break;
                }
            }
            // With no String credential the header is just "Basic " followed by nothing.
            return "Basic " + encodedCredentials;
        } else {
            // A null argument also lands here and throws NullPointerException while building this
            // message.
            throw new InvalidCredentialsException("Credentials cannot be used for Basic authentication: "
                                                  + credentials.getClass().getName());
        }
    }
}
