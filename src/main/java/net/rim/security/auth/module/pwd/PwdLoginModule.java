/*
 * Implements a JAAS login module. login asks the inherited callbackHandler for a name and a
 * password, derives loginName, and keeps the password as a PwdPrivateCredential. commit then adds
 * a principal and that credential to the inherited subject. commit acts only after a login that
 * set authenticated; logout and abort return false and change nothing.
 */
package net.rim.security.auth.module.pwd;

import java.io.IOException;
import java.util.Set;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import net.rim.security.auth.StringPrincipal;
import net.rim.security.auth.callback.RaNameCallback;
import net.rim.security.auth.module.LoginModuleBase;
import net.rim.shared.SharedLogger;

/**
 * Login module for username/password credentials.
 *
 */
public class PwdLoginModule extends LoginModuleBase {

  /** Secret password */
  PwdPrivateCredential  credential;

  /** Inputed user name. */
  String                userName;

  /** Login name. */
  String                loginName;

  /** Inputed user name domain, if any. */
  String                _domain;

  /** <code>true</code> only if the driver has successfully authenticated a user. */
  protected boolean     authenticated = false;

  /** <code>true</code> only if the driver has run the commit phase. */
  protected boolean     committed     = false;

  /* (non-Javadoc)
   * @see javax.security.auth.spi.LoginModule#logout()
   */
  public boolean logout() {
    return false;
  }

  /* (non-Javadoc)
   * @see javax.security.auth.spi.LoginModule#login()
   */
  public boolean login() throws LoginException {
    authenticated = false;

    String password = null;

    if (callbackHandler == null) {
      throw new LoginException(SharedLogger.getResource("NO_CALLBACKHANDLER"));
    }

    // The handler fills both callbacks in one handle call, and the results are read back by index,
    // name from 0 and password from 1, so the array order matters.
    Callback[] callbacks = new Callback[2];
    callbacks[0] = new RaNameCallback();
    callbacks[1] = new PasswordCallback("non-interactive", false);

    try {
      callbackHandler.handle(callbacks);
      userName = ((RaNameCallback) callbacks[0]).getName();
      // The password is copied into a String before clearPassword wipes the callback's own copy; a
      // null password would make this String constructor throw.
      password = new String(((PasswordCallback) callbacks[1]).getPassword());
      ((PasswordCallback) callbacks[1]).clearPassword();

      // look for user domain
      int at = userName.indexOf('@');
      // The name is split at the first '@'. For "alice@corp", at is 5, so loginName becomes
      // "alice", _domain "corp", and loginName finally corp\alice. Without an '@' the name is used
      // unchanged.
      if (at != -1) {
        // prefix the login name with the domain
        loginName = userName.substring(0, at);
        _domain = userName.substring(at + 1);
        loginName = _domain + "\\" + loginName;
      } else {
        loginName = userName;
      }
      // _domain is cleared on both paths, so after login it is always null and commit builds the
      // principal from loginName alone.
      _domain = null;
    } catch (java.io.IOException ioe) {
      throw new LoginException(ioe.toString());
    } catch (UnsupportedCallbackException uce) {
      throw new LoginException(SharedLogger.getResource("ERROR") + ": " + uce.getCallback().toString() + " "
                               + SharedLogger.getResource("GARNER_AUTH_INFO"));
    }

    credential = new PwdPrivateCredential(password);
    authenticated = true;

    return authenticated;
  }

  /* (non-Javadoc)
   * @see javax.security.auth.spi.LoginModule#commit()
   */
  public boolean commit() {
    if (authenticated == false) {
      return false;
    }

    Set principals = subject.getPrincipals();
    StringPrincipal principal = null;
    if (_domain != null) {
      principal = new StringPrincipal(loginName + "@" + _domain);
    } else {
      principal = new StringPrincipal(loginName);
    }
    principal.flagged = true;
    principals.add(principal);
    subject.getPrivateCredentials().add(credential);

    committed = true;
    return true;
  }

  /* (non-Javadoc)
   * @see javax.security.auth.spi.LoginModule#abort()
   */
  public boolean abort() {
    return false;
  }

}
