package net.rim.security.auth.module.ntlm;

import java.io.IOException;
import java.util.Map;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import net.rim.security.auth.module.LoginModuleBase;
import net.rim.security.os.nt.NtSspi;
import net.rim.shared.SharedLogger;

import torbeto.mirrim.protocol.NamedString;

/**
 * Garner's stock NTLM login module.
 *
 * Carries out standard NTLM authentication via login/commit phase.
 * <p />
 *
 * A logon name of the form "user@domain" is split into user and domain name.
 * <p />
 *
 * If the "preAuthentication" option is true (the default), the supplied credentials
 * will be verified (with the use of the local machine's SSPI) during the login phase
 * before passing the credentials along for future authentication attempts.
 */

public class NtlmLoginModule extends LoginModuleBase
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

	// the credential tha this login module is carrying
	NtlmCredential credential;
	
	// whether the credentials are verified through the SSPI during login
	private boolean preAuthEnabled = true;
	
	// the authentication SSPI connector.
	private NtSspi sspi;

	// whether commit has completed
	protected boolean committed = false;

	/**
	* Initialize this <code>NtlmLoginModule</code>.
	*
	* <p>
	*
	* @param subject The <code>Subject</code> that stores this module's
	* authentication/authorization decisions.
	*
	* @param handler A <code>CallbackHandler</code> that this module uses
	* to communicate with this user.
	*
	* @param state A <code>Map</code> used by this module to share state
	* with other modules.
	*
	* @param options The options specified in this section of the
	* JAAS configuration file.
	*/
	@Override
	public void initialize(Subject subject, CallbackHandler handler, Map state, Map options)
	{
		super.initialize(subject, handler, state, options);
		// The connector is taken once here, but login uses it only when pre-authentication is on.
		sspi = NtSspi.getInstance();
		
		// If the option is absent, the field initializer's true is kept.
		preAuthEnabled = getBooleanOption("preAuthentication", preAuthEnabled);
	}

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
	 * Carries out log on for this module based on username/password.
	 *
	 * <p>
	 *
	 * If login is invoked with the preAuthentication option,
	 * uses Windows' SSPI to verify the credentials. 
	 *
	 * <p>
	 *
	 * @exception LoginException On internal module failure or
	 * failed NTLM login.
	 */
	public boolean login() throws LoginException
	{
		// Reset first, so a login that throws leaves commit returning false.
		loginSucceeded = false;

		// Every exception below, including the LoginExceptions thrown inside, is caught at the end
		// and rethrown as a new LoginException carrying the original's toString.
		try
		{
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
	
			// get the password and handle our errors
			char[] passwd = null;
			
			try
			{
				// A handler that leaves the name null makes indexOf throw NullPointerException. A
				// null password makes new String fail the same way. Both end up wrapped by the
				// outer catch.
				callbackHandler.handle(callbacks);
	
				principalName = ((NameCallback) callbacks[0]).getName();
	
				// getPassword hands back a copy, so clearing the callback's copy leaves passwd
				// intact.
				passwd = ((PasswordCallback) callbacks[1]).getPassword();
				((PasswordCallback) callbacks[1]).clearPassword();
	
				// if the username has an '@', look for both the user and domain name
				if (principalName.indexOf('@') != -1)
				{
					// "alice@corp" gives userName "alice" and domain "corp". "alice@corp@x" drops
					// "x". "@corp" gives userName "corp", since StringTokenizer skips empty
					// tokens, and domain is left as it was.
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

			// The only String copy of the password is made here; it feeds the credential below.
			givenPassword = new String(passwd);
	
			// A null handle from the SSPI counts as rejected credentials. With the option off, any
			// password is accepted.
			if (preAuthEnabled)
			{
				// verify the credentials through the SSPI before accepting them
				if (sspi.acquireCredentialHandle(userName,
				                   passwd, domain, "ntlm") == null) throw new LoginException("authenticaion failed");
			}
	
			// String.getBytes() uses the platform default charset, so the stored bytes depend on
			// the host's encoding.
			this.credential = new NtlmCredential(givenPassword.getBytes());
	
			loginSucceeded = true;
		}
		catch (Exception e)
		{
			throw new LoginException(e.toString());
		}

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
		// Returns false rather than throwing when login did not succeed, so nothing is added to
		// the subject.
		if (loginSucceeded == false)
		{
			return false;
		}
		else
		{
			// domain starts null because defaultDomain is still null when the field initializer
			// runs. The principal is then "alice" unless a domain came from the logon name, giving
			// "alice@corp".
			NamedString pri = null;
			// we can log on
			if (domain != null)
			{
				pri = new NamedString(userName+"@"+domain);
			}
			else
			{
				pri = new NamedString(userName);
			}
			
			subject.getPrincipals().add(pri);
			
			// The password credential goes only into the private set, never the public one.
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
		// Returns false and keeps all login state; nothing is removed from the subject.
		return false;
	}

}
