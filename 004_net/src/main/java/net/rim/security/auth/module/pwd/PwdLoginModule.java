/*
 * Reads a name and password from the callback handler and, on commit, adds a principal and a
 * PasswordCredential holding the password to the subject. No check is made against any authority,
 * so login succeeds whenever the handler supplies both callbacks. A "name@domain" entry is
 * rewritten to the "domain\name" form before commit builds the principal from it.
 */
package net.rim.security.auth.module.pwd;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import net.rim.security.auth.module.LoginModuleBase;
import net.rim.shared.SharedLogger;

import torbeto.mirrim.gateway.EmptyNameCallback;
import torbeto.mirrim.gateway.NamedValue;

/** 
 * A password-based authentication module that keeps the password
 * as a private credential of the subject.
 */
public class PwdLoginModule extends LoginModuleBase {
/** The password credential. */
    PasswordCredential passwordCredential;
    
/** The full name. */
    String fullName;
    
/** The domain name. */
    String domainName;
    
/** The log in succeeded. */
    protected boolean loginSucceeded = false;
    
/** The committed. */
    protected boolean committed = false;
    String userName;

    /*
     * (non-Javadoc)
     * 
     * @see javax.security.auth.spi.LoginModule#login()
     */
    /**
     * Login.
     *
     * @return true, if successful
     * @throws LoginException the login exception
     */
    public boolean login() throws LoginException {
	// Resetting this first means a later commit sees false if this call throws.
	loginSucceeded = false;
	
	if (callbackHandler == null) {
	    throw new LoginException(SharedLogger
					 .getResource("NO_CALLBACKHANDLER"));
	}

	// The handler fills these by position, and the casts below depend on the name being at index 0
	// and the password at index 1.
	Callback[] callbacks = {
	    new EmptyNameCallback(), new PasswordCallback("non-interactive", false)
	};

	try {
	    callbackHandler.handle(callbacks);
	    fullName = ((EmptyNameCallback)callbacks[0]).getName();
	    char[] password = ((PasswordCallback)callbacks[1]).getPassword();
	    ((PasswordCallback)callbacks[1]).clearPassword();

	    // Rewrites "name@domain" as "domain\name".
	    int domainIndex = fullName.indexOf('@');
	    if (domainIndex != -1) {
		userName = fullName.substring(0, domainIndex);
		domainName = fullName.substring(domainIndex + 1);
		// Example: "alice@corp" gives "corp\alice". The separate domain is then discarded on the
		// next step.
		userName = domainName + "\\" + userName;
	    } else {
		userName = fullName;
	    }
	    // Cleared on every path, so after a login from this method commit builds the principal
	    // from userName alone.
	    domainName = null;

	    // A null password from the handler makes this throw NullPointerException. Unlike the NTLM
	    // module, that exception is not caught and rewrapped.
	    passwordCredential = new PasswordCredential(new String(password));
	} catch (IOException e) {
	    throw new LoginException(e.toString());
	} catch (UnsupportedCallbackException e) {
	    throw new LoginException(SharedLogger.getResource("ERROR")
				     + ": " + e.getCallback().toString()
				     + " "
				     + SharedLogger
					 .getResource("GARNER_AUTH_INFO"));
	}

	loginSucceeded = true;
	return loginSucceeded;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.security.auth.spi.LoginModule#commit()
     */
    /**
     * Commit.
     *
     * @return true, if successful
     * @throws LoginException the login exception
     */
    public boolean commit() throws LoginException {
	if (!loginSucceeded) {
	    return false;
	} else {
	    NamedValue principal;
	    if (domainName != null) {
		principal = new NamedValue(userName + "@" + domainName);
	    } else {
		principal = new NamedValue(userName);
	    }
	    // Unlike the NTLM module, this one sets the principal's enabled flag before adding it.
	    principal.enabled = true;
	    subject.getPrincipals().add(principal);
	    subject.getPrivateCredentials().add(passwordCredential);
	    committed = true;
	    return true;
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.security.auth.spi.LoginModule#abort()
     */
    /**
     * Abort.
     *
     * @return true, if successful
     * @throws LoginException the login exception
     */
    public boolean abort() throws LoginException {
	// Always returns false and leaves the stored credential and name fields as they are.
	return false;
    }

    /* (non-Javadoc)
     * @see javax.security.auth.spi.LoginModule#logout()
     */
    /**
     * Logout.
     *
     * @return true, if successful
     * @throws LoginException the login exception
     */
    public boolean logout() throws LoginException {
	return false;
    }
}
