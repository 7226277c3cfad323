/*
 * Implements a JAAS login module for NTLM-style accounts. login() gets a name and password through
 * the callback handler and splits the name into user and domain. When the preAuthentication option
 * is set, it checks the password through NtSspi, then stores the password bytes as an
 * NtlmPrivateCredential. commit() acts only if login() succeeded: it adds a principal and that
 * credential to the Subject. initialize() must run first, because it supplies the handler, the
 * SSPI instance and the options.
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

import net.rim.ippp.principal.NamedPrincipal;
import net.rim.ippp.principal.callback.PasswordPromptCallback;
import net.rim.security.auth.module.LoginModuleBase;
import net.rim.security.os.nt.NtSspi;
import net.rim.shared.SharedLogger;

public class NtlmLoginModule extends LoginModuleBase {
  /**
   * Built by login() from the password bytes and added to the Subject's private credentials by
   * commit().
   */
  public NtlmPrivateCredential credential;
  public String userName;                   // as supplied by the client
  /**
   * The account part of userName, without any domain.
   */
  public String user;
  public String domain;
  public String defaultDomain;              // used when no domain is supplied

  /**
   * Set true only as the last step of a successful login(); commit() does nothing unless it is
   * true.
   */
  public boolean succeeded = false;
  public boolean committed = false;
  private boolean preAuthentication = false;

  private NtSspi sspi;

  @Override
  public void initialize(Subject subject, CallbackHandler handler, Map state, Map options) {
    super.initialize(subject, handler, state, options);

    sspi = NtSspi.getInstance();
    // Each option falls back to the field's current value when it is absent.
    preAuthentication = getBooleanOption("preAuthentication", preAuthentication);
    defaultDomain = getStringOption("defaultUserDomain", defaultDomain);
  }

  public boolean logout() throws javax.security.auth.login.LoginException {
    return false;
  }

  public boolean login() throws javax.security.auth.login.LoginException {
    // Reset first, so that a failed attempt cannot let commit() go ahead on an earlier success.
    succeeded = false;

    Object context = null;
    try {
      if(callbackHandler == null) {
        throw new LoginException(SharedLogger.getResource("NO_CALLBACKHANDLER"));
      }
      // get the user name
      PasswordPromptCallback systemCB = new PasswordPromptCallback();
      PasswordCallback passwordCB = new PasswordCallback("non-interactive", false);
      Callback[] callbacks = {systemCB, passwordCB};

      char[] password = null;
      try {
        callbackHandler.handle(callbacks);

        userName = systemCB.getName();
        // PasswordCallback.getPassword returns a copy, so clearPassword wipes only the callback's
        // array, not the local one.
        password = passwordCB.getPassword();
        passwordCB.clearPassword();

        // accepts DOMAIN\\user or user@domain
        int x = userName.indexOf('\\');
        int at = userName.indexOf('@');
        if(x != -1) {
          domain = userName.substring(0, x);
          user = userName.substring(x + 1);
        } else if(at != -1) {
          // assume Windows domain user with dns-style id
          user = userName.substring(0, at);
          domain = userName.substring(at + 1);
        } else {
          user = userName;
        }
      } catch(java.io.IOException ioe) {
        throw new LoginException(ioe.toString());
      } catch(UnsupportedCallbackException uce) {
        throw new LoginException(SharedLogger.getResource("ERROR") + ": " + uce.getCallback().toString()
          + " " + SharedLogger.getResource("GARNER_AUTH_INFO"));
      }

      String pw = new String(password);
      context = null;
      // do whatever is required to verify the identity of user
      if(preAuthentication) {
        // The handle is requested for the "ntlm" package; a null handle rejects the login, and a
        // non-null one is dropped once it has served as the check.
        Object cred = sspi.acquireCredentialHandle(user, password, domain, "ntlm");
        if(cred == null) {
          throw new LoginException(SharedLogger.getResource("AUTHENTICATION_FAILED"));
        }
        cred = null;
      }

      // String.getBytes() encodes with the platform default charset.
      credential = new NtlmPrivateCredential(pw.getBytes());

      succeeded = true;
    } catch(Exception e) {
      // Every exception, including the LoginExceptions thrown above, is rewrapped with its
      // toString() as the message.
      throw new LoginException(e.toString());
    }

    return succeeded;
  }

  public boolean commit() throws javax.security.auth.login.LoginException {
    if(succeeded == false) {
      return false;
    }

    Set principalSet = subject.getPrincipals();
    NamedPrincipal principal;
    Object context = null;

    // make a nice principal
    if(domain != null && domain.length() > 0) {
      // An explicit domain wins over the default: "CORP\jdoe" gives "jdoe@CORP", while a bare
      // "jdoe" with defaultUserDomain "EXAMPLE" gives "jdoe@EXAMPLE".
      principal = new NamedPrincipal(user + "@" + domain);
    } else if(defaultDomain != null && defaultDomain.length() > 0) {
      principal = new NamedPrincipal(user + "@" + defaultDomain);
    } else {
      principal = new NamedPrincipal(user);
    }
    principalSet.add(principal);

    subject.getPrivateCredentials().add(credential);
    committed = true;

    return true;

  }

  public boolean abort() throws javax.security.auth.login.LoginException {
    return false;
  }
}
