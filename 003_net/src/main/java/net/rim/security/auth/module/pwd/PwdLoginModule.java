package net.rim.security.auth.module.pwd;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import net.rim.security.auth.module.LoginModuleBase;
import net.rim.shared.SharedLogger;

import torbeto.mirrim.protocol.NamedString;

/** 
 * Simple password based login module.  Returns a pwd credential with a
 * cleartextified password.
 *
 * <p />
 *
 * A logon name of the form "user@domain" is split into user and domain name.
 */

public class PwdLoginModule extends LoginModuleBase
{
	// success or failure of the login
	protected boolean loginSucceeded = false;
	// our principal name from the callback handler
	String principalName;

	// the domain and user name we assume after parsing
	String userName;

	// the domain assumed when the principal name carries none
	String defaultDomain;

	// if tokenizing is performed here, this is the domain name we will assume
	String domain = defaultDomain;

	// the credential that this login module is carrying
	PasswordCredential credential;

	// whether commit has completed
	protected boolean committed = false;

	/**
	 * <b>Not Implemented</b><br>
	 *
	 * Always returns false.
	 */
	public boolean logout() throws LoginException
	{
		return false;
	}

	/** 
	 * Logs on to the system based on the given password/user name.
	 *
	 * <p>
	 *
	 * @exception LoginException On internal module failure or
	 * failed login.
	 */
	public boolean login() throws LoginException
	{
		// Reset first, so an exception thrown below leaves commit returning false.
		loginSucceeded = false;

		// we need a callback handler at this point.
		if (callbackHandler == null)
		{
			throw new LoginException(SharedLogger.getResource("NO_CALLBACKHANDLER"));
		}

		Callback[] callbacks = new Callback[2];
		callbacks[0] = new NameCallback("non-interactive");
		callbacks[1] = new PasswordCallback("non-interactive", false);

		// we have to log on to the system.
		String givenPassword = null;

		char[] passwd = null;

		// get the password and handle our errors
		try
		{
			// Unlike the NTLM module, exceptions other than IOException and
			// UnsupportedCallbackException are not wrapped. A null name throws
			// NullPointerException at indexOf.
			callbackHandler.handle(callbacks);

			principalName = ((NameCallback) callbacks[0]).getName();

			// getPassword returns a copy, so the clearPassword call below does not empty passwd.
			passwd = ((PasswordCallback) callbacks[1]).getPassword();

			((PasswordCallback) callbacks[1]).clearPassword();

			// if the username has an '@', look for both the user and domain name
			if (principalName.indexOf('@') != -1)
			{
				// "bob@corp" gives userName "bob" and domain "corp". Empty tokens are skipped, so
				// "@corp" yields userName "corp" with domain unchanged.
				StringTokenizer st = new StringTokenizer(principalName, "@");
				// assign our name and if possible, give us our domain
				if (st.hasMoreTokens())
					userName = st.nextToken();
				if (st.hasMoreTokens())
					domain = st.nextToken();
			}
			else
				userName = principalName;

		}
		catch (IOException ioe)
		{
			throw new LoginException(ioe.toString());
		}
		catch (UnsupportedCallbackException uce)
		{
			throw new LoginException("Error: " + uce.getCallback().toString() + " " +
									 SharedLogger.getResource("GARNER_AUTH_INFO"));
		}

		// A null password from the handler throws NullPointerException here.
		givenPassword = new String(passwd);

		// success
		this.credential = new PasswordCredential(givenPassword);

		// No check of the password is made; any name and password the handler supplies reach this
		// point.
		loginSucceeded = true;

		return loginSucceeded;
	}

	/**
	 * Adds principals from log in to this mod's <code>Subject</code>.
	 *
	 * <p>
	 *
	 * @exception LoginException On failed commit. Or if login has failed.
	 */
	public boolean commit() throws LoginException
	{
		if (loginSucceeded == false)
		{
			return false;
		}
		else
		{
			// we can log on
			if (domain != null)
			{
				// domain is null unless the logon name carried one, since defaultDomain is null
				// when domain is initialized.
				subject.getPrincipals().add(new NamedString(userName + "@" + domain));
			}
			else
			{
				subject.getPrincipals().add(new NamedString(userName));
			}
			// The cleartext password credential is placed in the private set only.
			subject.getPrivateCredentials().add(credential);

			committed = true;
			return true;
		}
	}

	/**
	 * <b>Not Implemented</b><br>
	 *
	 * Not implemented.
	 */
	public boolean abort() throws LoginException
	{
		// Returns false and leaves the subject and login state untouched.
		return false;
	}

}
