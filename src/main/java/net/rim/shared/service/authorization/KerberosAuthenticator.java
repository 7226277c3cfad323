package net.rim.shared.service.authorization;

import java.util.Map;
import java.util.Properties;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * 
 * Performs a Kerberos login for a user name and password against the
 * configured realm and KDC server.
 * 
 */
public class KerberosAuthenticator
{
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";
    public static final String REALM_PROPERTY = "java.security.krb5.realm";
    public static final String KDC_PROPERTY = "java.security.krb5.kdc";
    public static final String LOGIN_CONTEXT_NAME = "HTTP_Negotiate";
    
    private String realm = null;
    private String kdc = null;

    /**
     * 
     * Constructor with The Kerberos realm name (domain) and KDC server
     * parameters.
     * 
     * @param pRealm
     *            The Kerberos realm name (domain)
     * @param pKdc
     *            The Kerberos KDC server
     */
    public KerberosAuthenticator( String pRealm, String pKdc )
    {
        // Realm and KDC are upper-cased, following the Kerberos convention of upper-case realm
        // names. A null argument leaves the field null.
        if (pRealm != null) 
            realm = pRealm.toUpperCase();
        if (pKdc != null)
            kdc = pKdc.toUpperCase();
    }

    /**
     * 
     * @param runParams
     *            A Map of runParam that at least has the username and password
     *            key. The value of the username key is the user name, the value
     *            of the password key is its associated password.
     * 
     * @return The javax.security.auth.login.LoginContext class, or null if the login failed.
     * @throws LoginException
     */
    public Object login(Object runParams) throws LoginException
    {
        Object result = null;
        // A null map or an empty user name is logged and returns null without touching system
        // properties.
        if (runParams == null)
        {
            SharedLogger.log( LogService.LEVEL_WARN, "No run parameters specified" );
        }
        else
        {
            // runParams must be a Map with String values under USERNAME_KEY and PASSWORD_KEY; any
            // other type throws ClassCastException.
            Map params = (Map) runParams;
            String username = (String) params.get( KerberosAuthenticator.USERNAME_KEY );
            String password = (String) params.get( KerberosAuthenticator.PASSWORD_KEY );

            if (username != null && username.length() != 0)
            {
                // Layers realm and KDC over the current system properties as defaults and installs
                // the result JVM-wide. The Kerberos login module reads java.security.krb5.realm
                // and .kdc from there, so the values affect every thread.
                if (realm != null && kdc != null)
                {
                    Properties properties = new Properties( System.getProperties() );
                    properties.setProperty( REALM_PROPERTY, realm );
                    properties.setProperty( KDC_PROPERTY, kdc );
                    System.setProperties( properties );
                }
    
                AuthCallbackHandler authCallbackHandler = new AuthCallbackHandler( username, password );
                // Looks up the "HTTP_Negotiate" entry in the JAAS login configuration. A missing
                // entry makes this constructor throw LoginException, which is not caught here and
                // reaches the caller.
                LoginContext loginContext = new LoginContext( LOGIN_CONTEXT_NAME, authCallbackHandler );
                try
                {
                    loginContext.login();
                    // Set only after login() succeeds; every failure path returns null.
                    result = loginContext;
                }
                catch (LoginException e)
                {
                    SharedLogger.log( LogService.LEVEL_WARN, "Could not perform a Kerberos login; Exception=" + e.toString() );
                }
            }
            else
            {
                SharedLogger.log( LogService.LEVEL_WARN, "No user name specified for KRB5 login" );
            }
        }
        return result;
    }
}
