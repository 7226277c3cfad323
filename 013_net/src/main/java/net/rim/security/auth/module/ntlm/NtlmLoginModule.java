/*
 * Authenticates a user for JAAS with a name and password gathered non-interactively, can check
 * them against the NT security layer, and records the result on a Subject. initialize reads the
 * options. login fills the account, domain and credential fields. commit reads those same fields
 * to add a principal and a private credential, so it only has an effect after a login that
 * succeeded. logout and abort leave the Subject untouched.
 */
package net.rim.security.auth.module.ntlm;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import net.rim.security.auth.module.LoginModuleBase;
import net.rim.security.os.nt.NtSspi;
import net.rim.shared.SharedLogger;

import torbeto.mirrim.database.DefaultNameCallback;
import torbeto.mirrim.database.NamedString;

public class NtlmLoginModule extends LoginModuleBase
{
	NtlmCredential ntlmCredential;
	String qualifiedName;
	String account;
	String domain;
	String defaultDomain;
	protected boolean loginSucceeded = false;
	protected boolean committed = false;
	private boolean preAuthentication = false;
	private NtSspi ntSspi;

	public NtlmLoginModule() { }

	public void initialize(Subject subject, CallbackHandler callbackhandler, Map map, Map map1)
	{
		super.initialize(subject, callbackhandler, map, map1);

		ntSspi = NtSspi.getInstance();
		// Both options fall back to the field's current value, so preAuthentication stays false
		// and defaultDomain stays null when the option is absent.
		preAuthentication = getBooleanOption("preAuthentication", preAuthentication);

		defaultDomain = getStringOption("defaultUserDomain", defaultDomain);

	}

	public boolean logout() throws LoginException
	{
		// Returns false without removing anything from the Subject, so principals and credentials
		// added by commit stay in place.
		return false;
	}

	public boolean login() throws LoginException {
        // Cleared first so that a failed attempt makes commit return false, even after an earlier
        // success.
        loginSucceeded = false;
        
        // perform the authentication; every failure is reported as a LoginException
		try
		{
        // Only if a callback handler exists
        if(callbackHandler == null)
            throw new LoginException(SharedLogger.getResource("NO_CALLBACKHANDLER"));
       
        // get name and password
        Callback callbacks[] = new Callback[2];
        // The name callback comes first and the password second; the casts after handle depend on
        // this order.
        callbacks[0] = (Callback) new DefaultNameCallback();
        callbacks[1] = new PasswordCallback("non-interactive", false);
        char[] password;
        try {

            callbackHandler.handle(callbacks);

            qualifiedName = ((DefaultNameCallback) callbacks[0]).getName();
            password = ((PasswordCallback) callbacks[1]).getPassword();

            ((PasswordCallback) callbacks[1]).clearPassword();

            // separate qualifiedName into domain and account names
            int i = qualifiedName.indexOf('\\');
            // A backslash takes priority over an at sign: "CORP\bob" gives domain "CORP" and
            // account "bob"; "bob@CORP" gives account "bob" and domain "CORP"; a bare "bob" sets
            // only the account.
            int j = qualifiedName.indexOf('@');
            if(i != -1) {
                domain = qualifiedName.substring(0,i);
                account = qualifiedName.substring(i+1);
            }
            else if(j != -1) {
                account = qualifiedName.substring(0,j);
                domain = qualifiedName.substring(j+1);
            }
            else
                account = qualifiedName;

        } catch(IOException ioexception) {
            throw new LoginException(ioexception.toString());
        } catch(UnsupportedCallbackException unsupportedcallbackexception) {
            throw new LoginException((new StringBuffer()).append(SharedLogger.getResource("ERROR")).append(": ").append(unsupportedcallbackexception.getCallback().toString()).append(" ").append(SharedLogger.getResource("GARNER_AUTH_INFO")).toString());
        }

       // convert password from char[] to string
        String pw = new String(password);
        
			// perform the preauthentication
        	if(preAuthentication) {
        		// The credential handle is requested only as a check: a null result is treated as
        		// a failed login, and a non-null handle is not kept.
        		Object credentialHandleId = ntSspi.acquireCredentialHandle(account, password, domain,"ntlm");
        		if(credentialHandleId == null) {
            		throw new LoginException(SharedLogger.getResource("AUTHENTICATION_FAILED"));
            	}
                
        	}
        	
        	// create a private credential
        	ntlmCredential = new NtlmCredential(pw.getBytes());
		}
		catch(Exception ex) {
			// Every exception raised in the block, including the LoginExceptions thrown above, is
			// rethrown as a new LoginException whose message is the original's toString.
			throw new LoginException(ex.toString());
		}
		
        loginSucceeded = true;
        return loginSucceeded;
	}

	public boolean commit() throws LoginException
	{
		if(!loginSucceeded)
			return false;
		else
		{
			// add the NTLM credentials
			// get the principals appending the domain name if it exists
        	Set setPrincipals = subject.getPrincipals();
			
        	NamedString principal = null;
        	// The domain from the entered name wins over the configured default. For example,
        	// account "bob" with no domain and defaultUserDomain "CORP" becomes principal
        	// "bob@CORP".
        	if(domain != null && domain.length() > 0)
        		principal = new NamedString(account + "@" + domain);
        	else if(defaultDomain != null && defaultDomain.length() > 0)
        		principal = new NamedString(account + "@" + defaultDomain);
			else
        		principal = new NamedString(account);

        	setPrincipals.add(principal);

        	subject.getPrivateCredentials().add(ntlmCredential);

			committed = true;
            return true;
		}
	}

	public boolean abort() throws LoginException
	{
		// Returns false and leaves the fields as login set them; nothing is rolled back here.
		return false;
	}
}
