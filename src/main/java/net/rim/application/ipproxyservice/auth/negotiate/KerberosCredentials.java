/*
 * Carries a JAAS Subject with a user name, host and realm as commons-httpclient Credentials, set
 * only by the constructor; KerberosScheme reads the Subject for its Kerberos principal and the
 * host to build the service name.
 */
package net.rim.application.ipproxyservice.auth.negotiate;

import javax.security.auth.Subject;

import org.apache.commons.httpclient.Credentials;

public class KerberosCredentials implements Credentials
{
    private Subject subject;
    private String  userName;
    private String  host;
    private String  realm;

    /**
     * No argument is checked here; a null subject makes KerberosScheme throw
     * CredentialsNotAvailableException when it authenticates.
     */
    public KerberosCredentials(Subject subject, String userName, String host, String realm)
    {
        this.subject = subject;
        this.userName = userName;
        this.host = host;
        this.realm = realm;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getRealm()
    {
        return realm;
    }

    public String getHost()
    {
        return host;
    }

    public Subject getSubject()
    {
        return subject;
    }

}
