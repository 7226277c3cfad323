package net.rim.ippp.auth.kerberos;

import java.security.Principal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Obtains Kerberos credentials for a subject from a user name and password, using the JAAS login
 * configuration entry whose name is set with the {@link #setLoginConfigName} method.
 */
public final class SubjectLogin {

    /**
     * Shared by every caller in the JVM. Until it is set, login() does nothing.
     */
    private static String loginConfigName;

    static {
        // Set the system property to instruct JAAS not to use the subject credentials.
        System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
    }

    /**
     * Sets the name of the login configuration entry that will be used.
     *
     * @param loginConfigName the name of the login configuration entry
     */
    public static void setLoginConfigName(String loginConfigName) {
        SubjectLogin.loginConfigName = loginConfigName;
    }

    /**
     * Method used to login a subject with Kerberos credentials.  Does nothing if the subject is null
     * or no login configuration name has been set.
     *
     * @param subject        the subject to which the credentials will be added (if the subject already
     *                       has Kerberos credentials the credentials are replaced)
     * @param userPrincipal  the user principal used to obtain the Kerberos credentials
     * @param userPassword   the password to authenticate the principal
     * @param serverPrincipal the server to which this subject will be authenticating
     * @exception LoginException         any Kerberos exceptions
     */
    public static void login(Subject subject, String userPrincipal, String userPassword,
                             String serverPrincipal) throws LoginException {
        if (subject != null && loginConfigName != null) {
            LoginContext lc = new LoginContext(loginConfigName, new LoginCallbackHandler(userPrincipal, userPassword, serverPrincipal));
            // Login runs before the subject is touched, so a failed login throws LoginException
            // and leaves the existing credentials in place.
            lc.login();
            Subject tempSubject = lc.getSubject();
            // The lock is on the subject itself, the same lock clearKerberosCredentials takes, so
            // a login and a clear on one subject never interleave.
            synchronized (subject) {
                // Clear the existing Kerberos credentials so we maintain a consistent state and
                // then add in the new ones
                clearKerberosCredentials(subject);
                // Only the first principal and the first private credential of the login subject
                // are copied, in array order. This assumes the login produced at least one of
                // each.
                subject.getPrincipals().add(tempSubject.getPrincipals().toArray(new Principal[0])[0]);
                subject.getPrivateCredentials().add(tempSubject.getPrivateCredentials().toArray()[0]);
            }
        }
    }

    /**
     * Remove all Kerberos credentials from the subject
     *
     * @param subject  the subject to clear
     */
    public static void clearKerberosCredentials(Subject subject) {
        if (subject != null) {
            synchronized (subject) {
                // Matches are collected first and removed after the loop, so neither set is
                // changed while it is being iterated.
                Set removeSet = new HashSet();
                Set principals = subject.getPrincipals();
                Iterator iter = principals.iterator();
                while (iter.hasNext()) {
                    Principal principal = (Principal) iter.next();
                    // Only Kerberos principals and tickets are removed. Other principals and
                    // credentials, such as a String used for Basic authentication, stay on the
                    // subject.
                    if (principal instanceof KerberosPrincipal) {
                        removeSet.add(principal);
                    }
                }
                principals.removeAll(removeSet);
                removeSet = new HashSet();
                Set privateCredentials = subject.getPrivateCredentials();
                iter = privateCredentials.iterator();
                while (iter.hasNext()) {
                    Object privateCredential = iter.next();
                    if (privateCredential instanceof KerberosTicket) {
                        removeSet.add(privateCredential);
                    }
                }
                privateCredentials.removeAll(removeSet);
            }
        }
    }

}
