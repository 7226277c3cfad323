/*
 * Fills JAAS callbacks from a user name and password fixed at construction: the name prompt gets
 * the user name and the password prompt gets the password as characters. Any other kind of
 * callback stops the handling with UnsupportedCallbackException.
 */
package net.rim.shared.service.authorization;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers a JAAS login's name and password prompts with the given credentials.
 */
class AuthCallbackHandler implements CallbackHandler
{
    private final String username;

    private final String password;

    AuthCallbackHandler( String username, String password )
    {
        this.username = username;
        this.password = password;
    }

    @Override
    public void handle( Callback[] callbacks ) throws UnsupportedCallbackException
    {
        // Callbacks are filled in order, so any that come before an unsupported one have already
        // been answered when the exception is thrown.
        for( int i = 0; i < callbacks.length; i++ )
        {
            if( callbacks[i] instanceof NameCallback )
            {
                ((NameCallback) callbacks[i]).setName( username );
            }
            else if( callbacks[i] instanceof PasswordCallback )
            {
                ((PasswordCallback) callbacks[i]).setPassword( password == null ? null : password.toCharArray() );
            }
            else
            {
                // Thrown for the first callback that is neither a name nor a password prompt, such
                // as a text output prompt.
                throw new UnsupportedCallbackException( callbacks[i] );
            }
        }
    }
}
