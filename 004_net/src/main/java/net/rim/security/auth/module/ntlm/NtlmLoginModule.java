/*
 * Authenticates a user by reading a name and password from the callback handler and, if the
 * preAuthentication option is on, checking them with the platform's NTLM security package. The
 * password is kept as an NtlmCredential. The caller must run initialize, then login, then commit.
 * Login leaves the parsed user and domain in fields, and commit reads them to build a user@domain
 * principal, using defaultDomain when the name carried no domain.
 */
package net.rim.security.auth.module.ntlm;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import net.rim.security.auth.module.LoginModuleBase;
import net.rim.security.os.nt.NtSspi;
import net.rim.shared.SharedLogger;

import torbeto.mirrim.gateway.EmptyNameCallback;
import torbeto.mirrim.gateway.NamedValue;

/** 
 * An NTLM-based authentication module.
 */
public class NtlmLoginModule extends LoginModuleBase {
/** The credential. */
    NtlmCredential credential;
    
/** The full name. */
    String fullName;
    
/** The domain name. */
    String domainName;
    
/** The default domain. */
    String defaultDomain;
    
/** The log in succeeded. */
    protected boolean loginSucceeded = false;
    
/** The committed. */
    protected boolean committed = false;
    
/** The pre authentication. */
    private boolean preAuthentication = false;
    
/** The native auth. */
    private NtSspi nativeAuth;
    String userName;

    /*
     * (non-Javadoc)
     * 
     * @see javax.security.auth.spi.LoginModule#initialize(Subject, CallbackHandler, Map, Map)
     */
    /**
     * Initializes the module.
     *
     * @param subject the subject
     * @param handler the handler
     * @param sharedState the shared state
     * @param options the options
     * @see javax.security.auth.spi.LoginModule#initialize(javax.security.auth.Subject, javax.security.auth.callback.CallbackHandler, java.util.Map, java.util.Map)
     */
    public void initialize(Subject subject,
			   CallbackHandler handler,
			   Map sharedState,
			   Map options) {
	// Runs before the option lookups below. Each lookup passes the field's current value (false or
	// null) as its second argument.
	super.initialize(subject, handler, sharedState, options);

	nativeAuth = NtSspi.getInstance();
	preAuthentication = getBooleanOption("preAuthentication", preAuthentication);

	defaultDomain = getStringOption("defaultUserDomain", defaultDomain);
    }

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
	loginSucceeded = false;

	char[] password = null;

	try {
	    // This check sits inside the try, so the catch at the end rewraps this LoginException too.
	    if (callbackHandler == null) {
		throw new LoginException(SharedLogger
					     .getResource("NO_CALLBACKHANDLER"));
	    }

	    // The handler fills these by position, and the casts below depend on this order: the name
	    // is at index 0 and the password at index 1.
	    Callback[] callbacks = {
		new EmptyNameCallback(), new PasswordCallback("non-interactive", false)
	    };

	    try {
		callbackHandler.handle(callbacks);
		fullName = ((EmptyNameCallback)callbacks[0]).getName();
		// The local array keeps the password after clearPassword wipes the callback's own copy.
		password = ((PasswordCallback)callbacks[1]).getPassword();
		((PasswordCallback)callbacks[1]).clearPassword();

		// Splits "domain\name" or "name@domain" into user and domain.
		int separatorIndex = fullName.indexOf('\\');
		int domainIndex = fullName.indexOf('@');
		if (separatorIndex != -1) {
		    domainName = fullName.substring(0, separatorIndex);
		    userName = fullName.substring(separatorIndex + 1);
		} else if (domainIndex != -1) {
		    userName = fullName.substring(0, domainIndex);
		    domainName = fullName.substring(domainIndex + 1);
		} else {
		    userName = fullName;
		}
	    } catch (IOException e) {
		throw new LoginException(e.toString());
	    } catch (UnsupportedCallbackException e) {
		throw new LoginException(SharedLogger.getResource("ERROR")
					 + ": " + e.getCallback().toString()
					 + " "
					 + SharedLogger
					     .getResource("GARNER_AUTH_INFO"));
	    }

	    // Throws NullPointerException if the handler supplied no password; the outer catch turns
	    // it into a LoginException.
	    String pwd = new String(password);

	    if (preAuthentication) {
		String packageName = "ntlm";
		// A null handle means the native package rejected the name, password and domain, so login
		// fails before any credential is stored.
		Object handle = nativeAuth.acquireCredentialHandle(userName, password,
								 domainName, packageName);
		if (handle == null) {
		    throw new LoginException(SharedLogger
						 .getResource("AUTHENTICATION_FAILED"));
		}
	    }

	    // getBytes uses the platform default charset, so the credential's bytes depend on where
	    // this runs.
	    credential = new NtlmCredential(pwd.getBytes());
	    loginSucceeded = true;
	} catch (Exception ex) {
	    throw new LoginException(ex.toString());
	}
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
	// Returns false when login has not succeeded, and adds nothing to the subject in that case.
	if (!loginSucceeded) {
	    return false;
	} else {
	    NamedValue principal;
	    // A domain taken from the name wins over defaultDomain. For example, "CORP\alice" gives
	    // "alice@CORP", and "alice" with defaultUserDomain "EXAMPLE" gives "alice@EXAMPLE".
	    if (domainName != null && domainName.length() > 0) {
		principal = new NamedValue(userName + "@" + domainName);
	    } else if (defaultDomain != null && defaultDomain.length() > 0) {
		principal = new NamedValue(userName + "@" + defaultDomain);
	    } else {
		principal = new NamedValue(userName);
	    }
	    subject.getPrincipals().add(principal);
	    subject.getPrivateCredentials().add(credential);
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
	// Always returns false and resets none of the state that login or commit set.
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
