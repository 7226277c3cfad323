package net.rim.application.ipproxyservice.auth.negotiate;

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
 * Static utility class for managing Java Subjects and JAAS login.
 */
public final class KerberosSubjectUtil
{
    /**
     * Must be set before login(), otherwise login() returns without doing anything.
     */
    private static String loginModuleName;

    static
    {
        // Set JVM-wide once, when this class is initialized. JGSS may then obtain credentials by
        // itself instead of only from the current Subject.
        System.setProperty( "javax.security.auth.useSubjectCredsOnly", "false" );
    }

    /**
     * Applies to all later login() calls in this JVM.
     */
    public static void setLoginModuleName( final String loginModuleName )
    {
        KerberosSubjectUtil.loginModuleName = loginModuleName;
    }

    /**
     * Logs in through JAAS and moves the resulting principal and credentials into
     * the given subject.
     * 
     * @param subject The subject to update after a successful login.
     * @param user The username.
     * @param password The password.
     * @param realm The realm for the authenticating user.
     * @throws LoginException If the login fails for any reason.
     */
    public static void login( final Subject subject, final String user, final String password, final String realm ) throws LoginException
    {
        // nothing is done unless a subject and the login module name are defined
        if( subject == null || loginModuleName == null )
        {
            return;
        }

        // Throws LoginException if no JAAS configuration entry exists for loginModuleName, or if
        // authentication fails.
        final LoginContext context = new LoginContext( loginModuleName, new LoginCallbackHandler( user, password, realm ) );
        context.login();
        final Subject newSubject = context.getSubject();

        // synchronize on the subject while changing the credentials
        synchronized( subject )
        {
            // The lock is reentrant, so the nested synchronized block on the same subject does not
            // block.
            clearKerberosCredentials( subject );
            // pass on only the first principal and the first private credential
            subject.getPrincipals().add( newSubject.getPrincipals().toArray( new Principal[0] )[0] );
            subject.getPrivateCredentials().add( newSubject.getPrivateCredentials().toArray()[0] );
        }
    }

    /**
     * Removes only KerberosPrincipal and KerberosTicket entries. Other principals and credentials
     * stay. A null subject is ignored.
     */
    public static void clearKerberosCredentials( final Subject subject )
    {
        // remove any previous kerberos credentials
        if( subject == null )
        {
            return;
        }

        synchronized( subject )
        {
            // Matches are collected first and removed afterwards, because removing while iterating
            // would throw ConcurrentModificationException.
            final Set principalsToRemove = new HashSet();
            final Set principals = subject.getPrincipals();
            for( Iterator it = principals.iterator(); it.hasNext(); )
            {
                final Object element = it.next();
                if( element instanceof KerberosPrincipal )
                {
                    principalsToRemove.add( element );
                }
            }
            principals.removeAll( principalsToRemove );

            final Set credsToRemove = new HashSet();
            final Set privCreds = subject.getPrivateCredentials();
            for( Iterator it = privCreds.iterator(); it.hasNext(); )
            {
                final Object element = it.next();
                if( element instanceof KerberosTicket )
                {
                    credsToRemove.add( element );
                }
            }
            privCreds.removeAll( credsToRemove );
        }
    }
}
