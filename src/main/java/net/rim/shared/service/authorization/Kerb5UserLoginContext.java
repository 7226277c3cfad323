/*
 * Keeps one process-wide Kerberos login in static fields behind a singleton. setCredentials stores
 * the KDC server, the domain, the user name and the password. init then passes the name and
 * password through decodeDelegationString, logs in through KerberosAuthenticator and keeps the
 * resulting LoginContext, whose Subject getSubject hands out.
 */
package net.rim.shared.service.authorization;

import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Provides a single user login context for Kerberos authentication. 
 * 
 * init() must be invoked before the login context is first used. A call to
 * init() performs a new login unless the last login attempt was made less
 * than ten seconds ago.
 * 
 *
 */
public class Kerb5UserLoginContext {

    private static LoginContext loginContext = null;
    
    private static KerberosAuthenticator authenticator; 
    
    /**
     * Time of the last login attempt in epoch milliseconds; zero lets the first init log in at
     * once.
     */
    private static long lastLoginTime = 0;
    
    private static String userName; 
    
    private static String password;
    
    private static Kerb5UserLoginContext INSTANCE = new Kerb5UserLoginContext();
    
    private Kerb5UserLoginContext() {
    }
    
    public static Kerb5UserLoginContext getInstance() {
        return INSTANCE;
    }
    
    /**
     * Must run before init, which uses the authenticator and credentials stored here. New
     * credentials take effect at the next init that passes the throttle.
     */
    public synchronized void setCredentials(String kdcServer, String domainName, String usrName, String passwd) {  
        authenticator = new KerberosAuthenticator(domainName, kdcServer);       
        userName = usrName;
        password = passwd;
    }
    
    public synchronized void init() {
        long currTime = System.currentTimeMillis();
        // Allows one attempt per ten seconds: after an attempt at t=0, a call at t=5000 does
        // nothing and a call at t=10001 logs in again.
        if ((currTime - lastLoginTime) > 10000) {
            try {
                // Set before the attempt, so a failed login also holds off retries for ten
                // seconds.
                lastLoginTime = currTime;
                                
                String decodedUserName = AuthorizationServiceImpl.decodeDelegationString(userName);
                String decodedPassword = AuthorizationServiceImpl.decodeDelegationString(password);
                
                HashMap runparams = new HashMap();
                runparams.put( KerberosAuthenticator.USERNAME_KEY, decodedUserName );                
                runparams.put( KerberosAuthenticator.PASSWORD_KEY, decodedPassword );
                               
                // When the authenticator signals failure by returning null, the previous context
                // is replaced by null and isInitialized turns false.
                loginContext = (LoginContext) authenticator.login(runparams);
            } catch (LoginException e) {
                SharedLogger.log( LogService.LEVEL_WARN, "Could not perform a Kerberos login; Exception=" + e.toString());
            }    
        }
    }
    
    public synchronized Subject getSubject() {
        if (loginContext != null)
            return loginContext.getSubject();
        else
            return null;
    }
    
    public boolean isInitialized() {
        return (loginContext != null);
    }
}
