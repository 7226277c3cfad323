/*
 * Wraps a JAAS subject as httpclient credentials, so BasicAuthScheme can read the already-encoded
 * user and password from the subject's private credentials.
 */
package net.rim.application.ipproxyservice.http.client.auth.negotiate;

import javax.security.auth.Subject;

import org.apache.commons.httpclient.Credentials;

/**
 * Basic credentials held by a subject: its String private credential is the Base64 user and
 * password.
 */
public class BasicCredentials implements Credentials {

    private final Subject subject;

    public BasicCredentials(Subject subject) {
        this.subject = subject;
    }

    public Subject getSubject() {
        return subject;
    }
}
