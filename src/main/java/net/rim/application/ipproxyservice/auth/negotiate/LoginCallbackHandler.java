/*
 * Feeds fixed credentials to a JAAS login. Each name callback gets the user, qualified with the
 * realm when one is set, and each password callback gets the password as a char array; a null
 * password is sent as an empty array. Any other callback type aborts the login.
 */
package net.rim.application.ipproxyservice.auth.negotiate;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers the JAAS login with the given user, password and realm: the name is "user@realm" when a
 * realm is given.
 */
final class LoginCallbackHandler implements CallbackHandler
{
    private final String user;
    private final String password;
    private final String realm;

    LoginCallbackHandler( final String user, final String password, final String realm )
    {
        this.user = user;
        this.password = password;
        this.realm = realm;
    }

    @Override
    public void handle( final Callback[] callbacks ) throws IOException, UnsupportedCallbackException
    {
        for( int i = 0; i < callbacks.length; i++ )
        {
            // An empty realm counts as none, so user "bob" with realm "" gives the name "bob",
            // while realm "CORP" gives "bob@CORP".
            if( callbacks[i] instanceof NameCallback )
            {
                ((NameCallback) callbacks[i]).setName( realm != null && realm.length() > 0 ? user + "@" + realm : user );
            }
            else if( callbacks[i] instanceof PasswordCallback )
            {
                ((PasswordCallback) callbacks[i]).setPassword( password != null ? password.toCharArray() : new char[0] );
            }
            else
            {
                // The loop stops at the first callback it cannot answer, so the callbacks before
                // it are already filled in when the exception leaves.
                throw new UnsupportedCallbackException( callbacks[i] );
            }
        }
    }
}
