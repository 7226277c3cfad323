/*
 * JAAS login module that reads a user name and a non-interactive password from the callback
 * handler and splits the name into user and domain. It then builds an NtlmPrivateCredential in
 * NTLMv2 or NTLMv1 form, depending on a proxy property. An optional preAuthentication option first
 * checks the password through NtSspi. commit then adds a user@domain StringPrincipal and the
 * credential to the subject, while logout and abort only return false.
 */
package net.rim.security.auth.module.ntlm;

import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.security.auth.StringPrincipal;
import net.rim.security.auth.module.LoginModuleBase;
import net.rim.security.auth.callback.RaNameCallback;
import net.rim.security.os.nt.NtSspi;
import net.rim.shared.SharedLogger;

/**
 * Login module that takes a user name (domain\\user or user@domain) and a
 * non-interactive password and stores an NTLM private credential.
 */
public class NtlmLoginModule
extends LoginModuleBase
{
    /**
     * Read once, when the class is initialized, and defaults to true.
     */
    private static final boolean ntlmv2Enabled = RimPublicProperties.getInstance().
                                                   getBooleanProperty( "application.handler.http.authentication.ntlmv2Enabled",
                                                                       true );
    NtlmPrivateCredential credential;
    String username;
    String user;
    String domain;
    /**
     * Used by commit only when the name carried no domain.
     */
    String defaultUserDomain;

    protected boolean loginSucceeded = false;
    protected boolean committed = false;

    private boolean preAuthentication = false;
    private NtSspi sspi;
    @Override
    public void initialize( Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options )
    {
        super.initialize( subject, callbackHandler, sharedState, options );
        sspi = NtSspi.getInstance();
        preAuthentication = getBooleanOption( "preAuthentication", preAuthentication );
        defaultUserDomain = getStringOption( "defaultUserDomain", defaultUserDomain );
    }
    @Override
    public boolean logout()
    {
        // Returns false and removes nothing that this module added to the subject.
        return false;
    }
    @Override
    public boolean login()
    throws LoginException
    {
        loginSucceeded = false;
        try
        {
            // This check sits inside the outer try, so its LoginException is wrapped again by the
            // closing catch-all.
            if( callbackHandler == null )
                throw new LoginException( SharedLogger.getResource( "NO_CALLBACKHANDLER" ) );

            final Callback[] callbacks = new Callback[]
            {
                new RaNameCallback(),
                new PasswordCallback( "non-interactive", false )
            };

            char[] password;
            try
            {
                callbackHandler.handle( callbacks );
                username = ((RaNameCallback)callbacks[0]).getName();
                password = ((PasswordCallback)callbacks[1]).getPassword();
                ((PasswordCallback)callbacks[1]).clearPassword();
                // A backslash wins over '@': "DOM\name" gives domain DOM and user name, and
                // "name@dom" gives user name and domain dom. With neither, only user is set and
                // domain keeps its earlier value, which is null on a fresh instance.
                int forwardSlashIndex = username.indexOf( '\\' );
                int backwardSlashIndex = username.indexOf( '@' );
                if( forwardSlashIndex != -1 )
                {
                    domain = username.substring( 0, forwardSlashIndex );
                    user = username.substring( forwardSlashIndex+1 );
                }
                else if( backwardSlashIndex != -1 )
                {
                    user = username.substring( 0, backwardSlashIndex );
                    domain = username.substring( backwardSlashIndex+1 );
                }
                else
                {
                    user = username;
                }
            }
            catch( final java.io.IOException e )
            {
                throw new LoginException( e.toString() );
            }
            catch( final UnsupportedCallbackException e )
            {
                throw new LoginException( SharedLogger.getResource( "ERROR" ) + ": " + e.getCallback().toString() + " " + SharedLogger.getResource( "GARNER_AUTH_INFO" ) );
            }

            // The password characters become accountName, the string passed to the credential.
            final String accountName = new String( password );

            if( preAuthentication )
            {
                // Only a null result fails the check, and the returned handle is dropped at once.
                byte[] credentials = sspi.acquireCredentialHandle( user, password, domain, "ntlm" );
                if( credentials == null )
                    throw new LoginException( SharedLogger.getResource( "AUTHENTICATION_FAILED" ) );
                credentials = null;
            }

            // NTLMv2 derives the credential from domain, user and password, while NTLMv1 uses the
            // password bytes in the platform default charset.
            if( ntlmv2Enabled )
            {
                credential = new NtlmPrivateCredential( domain, user, accountName );
            }
            else
            {
                credential = new NtlmPrivateCredential( accountName.getBytes() );
            }
            loginSucceeded = true;
        }
        catch( final Exception e )
        {
            // Every failure, including a LoginException thrown above, becomes a new LoginException
            // carrying e.toString().
            throw new LoginException( e.toString() );
        }
        return loginSucceeded;
    }

    @Override
    public boolean commit()
    {
        if( !loginSucceeded )
        {
            return false;
        }
        final Set principals = subject.getPrincipals();

        String fqd = null;

        // For example, user name with domain DOM yields "name@DOM"; with no domain, a
        // defaultUserDomain of dom2 gives "name@dom2", and otherwise just the user is used.
        if( domain != null && domain.length() > 0 )
        {
            fqd = user + "@" + domain;
        }
        else if( defaultUserDomain != null && defaultUserDomain.length() > 0 )
        {
            fqd = user + "@" + defaultUserDomain;
        }
        else
        {
            fqd = user;
        }

        StringPrincipal principal = new StringPrincipal( fqd );
        principals.add( principal );

        // The principal and credential are added only here, after a successful login.
        subject.getPrivateCredentials().add( credential );

        committed = true;
        return true;
    }
    @Override
    public boolean abort()
    {
      // Returns false without clearing loginSucceeded or the stored credential.
      return false;
    }
}
