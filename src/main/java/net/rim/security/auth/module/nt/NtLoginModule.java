/*
 * JAAS login module that gathers a user name, password and domain through the callback handler and
 * asks NtSspi for a credential handle under the configured mechanism, which is kerberos by
 * default. login stores the returned bytes, and commit adds them to the subject's private
 * credentials. abort and logout reset the loginSucceeded and committed flags that these steps
 * share. Options read in initialize can fix the domain and change the mechanism.
 */
package net.rim.security.auth.module.nt;

import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import net.rim.security.auth.module.LoginModuleBase;
import net.rim.security.os.nt.NtSspi;
import net.rim.shared.SharedLogger;

public class NtLoginModule
extends LoginModuleBase {
	private NtSspi sspi;
    private boolean returnNames = true;
    private boolean returnSIDs = true;
    private String defaultDomain = null;
    private String mechName = "kerberos";

    protected boolean loginSucceeded = false;
    protected boolean committed = false;

    private byte[] credentials;
    private java.util.Vector addedPrincipals;

    public void initialize( Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options ) {
        super.initialize( subject, callbackHandler, sharedState, options );
        // The options are read after super.initialize, which sets the options map that the getters
        // use.
        sspi = NtSspi.getInstance();
        returnNames = getBooleanOption( "returnNames", returnNames );
        returnSIDs = getBooleanOption( "returnSIDs", returnSIDs );
        defaultDomain = getStringOption( "defaultDomain", defaultDomain );
        mechName = getStringOption( "mechName", mechName );
    }

    public boolean login()
    throws LoginException {
        if( callbackHandler == null )
            throw new LoginException( SharedLogger.getResource( "NO_CALLBACKHANDLER" ) );

        // prompt for a username and password
        final Callback[] callbacks = new Callback[( defaultDomain==null )?3:2];
        // The domain prompt takes slot 2 only when no defaultDomain is configured, so the array
        // holds 3 callbacks in that case and 2 otherwise.
        callbacks[0] = new NameCallback( "Username: " );
        callbacks[1] = new PasswordCallback( "Password: ", false );
        if( defaultDomain == null )
            callbacks[2] = new TextInputCallback( "Domain: " );

        String username;
        char[] password;
        String domain;
        try {
            callbackHandler.handle( callbacks );
            username = ((NameCallback)callbacks[0]).getName();
            // getPassword hands back a copy, so clearing the callback wipes its own buffer while
            // this local array stays for the SSPI call.
            password = ((PasswordCallback)callbacks[1]).getPassword();
            ((PasswordCallback)callbacks[1]).clearPassword();
            if( defaultDomain == null ) {
                domain = ((TextInputCallback)callbacks[2]).getText();
            } else {
                domain = defaultDomain;
            }

            // An empty domain, whether typed or configured, is passed to SSPI as null.
            if( domain != null && domain.length() == 0 )
                domain = null;
        } catch( final java.io.IOException e ) {
            throw new LoginException( e.toString() );
        } catch( final UnsupportedCallbackException e ) {
            throw new LoginException(
                SharedLogger.getResource( "ERROR" ) + ": " +
                e.getCallback().toString() +
                " " + SharedLogger.getResource( "GARNER_AUTH_INFO" ) );
        }

        // The flag becomes true only after acquireCredentialHandle returns, so an exception from
        // that call leaves login marked as failed.
        loginSucceeded = false;

        new String( password );

        credentials = sspi.acquireCredentialHandle( username, password, domain, mechName );

        loginSucceeded = true;
        return true;
    }

    /**
     * commit creates addedPrincipals, which logout walks when commit has run.
     */
    public boolean commit() {
        if( !loginSucceeded ) {
            return false;
        } else {
            addedPrincipals = new java.util.Vector();
            final Set principals = subject.getPrincipals();

            // Stores the raw handle bytes from login as the private credential.
            subject.getPrivateCredentials().add( credentials );
            committed = true;
            return true;
        }
    }

    /**
     * There are three cases: with nothing to undo it returns false, after a login without commit
     * it just clears the flag, and committed work goes through logout.
     */
    public boolean abort() {
        if( !loginSucceeded ) {
            return false;
        } else if( loginSucceeded && !committed ) {
            loginSucceeded = false;
        } else {
            // succeeded and committed, call logout
            logout();
        }
        return true;
    }

    public boolean logout() {
        loginSucceeded = false;
        committed = false;

        final Set principals = subject.getPrincipals();
        // sz is 0 when commit never ran, so logout works before or without a commit.
        final int sz = ( addedPrincipals == null ) ? 0 : addedPrincipals.size();
        for( int s = 0; s < sz; ++s ) {
            principals.remove( addedPrincipals.get( s ) );
        }
        addedPrincipals = null;

        return true;
    }

    /**
     * Records p so that logout can remove it; addedPrincipals must already exist, which only
     * commit arranges.
     */
    private void addPrincipal( final Set set, final java.security.Principal p ) {
        set.add( p );
        addedPrincipals.add( p );
    }
}
