/*
 * Shared base for JAAS login modules. initialize stores the subject, callback handler, shared
 * state and options. The option helpers then read typed values from that options map and fall back
 * to a given default.
 */
package net.rim.security.auth.module;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.spi.LoginModule;

public abstract class LoginModuleBase
implements LoginModule {
    protected Subject subject;
    protected CallbackHandler callbackHandler;
    protected Map sharedState;
    protected Map options;
    protected boolean debug = false;

    public void initialize( Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options ) {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;
        debug = getBooleanOption( "debug", debug );
    }

    protected boolean getBooleanOption( final String name, boolean defaultValue ) {
        // options must be set by initialize first, and a value that is not a String fails the
        // cast.
        final String option = (String)options.get( name );
        if( option == null )
            return defaultValue;
        // Trims the value and matches true/yes/1 or false/no/0, ignoring case on the words; for
        // example " Yes " gives true, while "maybe" returns defaultValue.
        String s = option.trim();
        if( s.equalsIgnoreCase( "true" ) || s.equalsIgnoreCase( "yes" ) || s.equals( "1" ) )
            return true;
        if( s.equalsIgnoreCase( "false" ) || s.equalsIgnoreCase( "no" ) || s.equals( "0" ) )
            return false;
        return defaultValue;
    }

    protected int getIntOption( final String name, int defaultValue ) {
        final String option = (String)options.get( name );
        if( option == null )
            return defaultValue;
        try {
            // There is no trimming here, so " 5" or a value beyond int range fails to parse, and
            // the caught exception leaves defaultValue in place.
            defaultValue = Integer.parseInt( option );
        } catch( final Exception e ) {
        }
        return defaultValue;
    }

    protected String getStringOption( final String name, final String defaultValue ) {
        final String option = (String)options.get( name );
        return ( option == null ) ? defaultValue : option;
    }
}
