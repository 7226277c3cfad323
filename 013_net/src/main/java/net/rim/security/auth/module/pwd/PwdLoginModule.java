/*
 * Gathers a name and password through the callback handler without checking them anywhere and
 * stores the password as a private credential on the Subject. login turns the name into a single
 * account string and builds the credential. commit acts only after a successful login and adds an
 * enabled principal and that credential. logout and abort return false and change nothing.
 */
package net.rim.security.auth.module.pwd;

import java.io.IOException;
import java.util.Set;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import net.rim.security.auth.module.LoginModuleBase;
import net.rim.shared.SharedLogger;

import torbeto.mirrim.database.DefaultNameCallback;
import torbeto.mirrim.database.NamedString;

public class PwdLoginModule extends LoginModuleBase
{
	PasswordCredential passwordCredential;
	String qualifiedName;
	String account;
	String domain;
	protected boolean loginSucceeded = false;
	protected boolean committed = false;

	public PwdLoginModule() { }

	public boolean logout() throws LoginException
	{
		return false;
	}

	public boolean login() throws LoginException {
        // Reset first so that commit adds nothing unless this login reaches its end.
        loginSucceeded = false;
        
        // Only if a callback handler exists
        if(callbackHandler == null)
            throw new LoginException(SharedLogger.getResource("NO_CALLBACKHANDLER"));
       
        // get name and password
        Callback callbacks[] = new Callback[2];
        // Order matters: the casts after handle read the name from index 0 and the password from
        // index 1.
        callbacks[0] = (Callback) new DefaultNameCallback();
        callbacks[1] = new PasswordCallback("non-interactive", false);
        
        char[] password;
        try {

        	callbackHandler.handle(callbacks);

            qualifiedName = ((DefaultNameCallback) callbacks[0]).getName();
            password = ((PasswordCallback) callbacks[1]).getPassword();

            ((PasswordCallback) callbacks[1]).clearPassword();

            // separate qualifiedName into domain and account names
            int j = qualifiedName.indexOf('@');
            // A name with an at sign is rewritten into backslash form, so "bob@CORP" becomes
            // account "CORP\bob".
            if(j != -1) {
                account = qualifiedName.substring(0,j);
                domain = qualifiedName.substring(j+1);
                account = domain+"\\"+account;
            }
            else
                account = qualifiedName;
            // This runs after both branches, so domain is always null after the parse and commit
            // builds the principal from the account alone.
            domain=null;
        } catch(IOException ioexception) {
            throw new LoginException(ioexception.toString());
        } catch(UnsupportedCallbackException unsupportedcallbackexception) {
            throw new LoginException((new StringBuffer()).append(SharedLogger.getResource("ERROR")).append(": ").append(unsupportedcallbackexception.getCallback().toString()).append(" ").append(SharedLogger.getResource("GARNER_AUTH_INFO")).toString());
        }

        String value = new String(password);
        
        // No validation happens here; any name and password supplied by the handler give a
        // successful login.
        passwordCredential = new PasswordCredential(value);
        
        loginSucceeded = true;
        return loginSucceeded;
	}

	public boolean commit() throws LoginException
	{
		if(!loginSucceeded)
			return false;
		else
		{
			// add the password credentials
			// get the principals appending the domain name if it exists
        	Set setPrincipals = subject.getPrincipals();
			
        	NamedString principal = null;
        	if(domain != null)
        		principal = new NamedString(account + "@" + domain);
			else
        		principal = new NamedString(account);

        	// The principal is marked enabled before it goes into the Subject's principal set.
        	principal.enabled = true;
        	setPrincipals.add(principal);
        	subject.getPrivateCredentials().add(passwordCredential);

			committed = true;
            return true;
		}
	}

	public boolean abort() throws LoginException
	{
		return false;
	}
}
