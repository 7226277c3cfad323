/*
 * Implements a JAAS login module for NTLM. login asks the callback handler for a user name and
 * password and splits out any domain. If enabled, it checks the credentials through NtSspi, then
 * derives an NTLM hash credential from the password. After a successful login, commit adds a user
 * principal and that credential to the subject; otherwise it returns false and changes nothing.
 * initialize must run first, because it sets the callback handler, the SSPI instance and both
 * options.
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

import net.rim.ippp.platform.core.security.auth.UserPrincipal;
import net.rim.ippp.platform.core.security.auth.callback.UserNameCallback;
import net.rim.security.auth.module.LoginModuleBase;
import net.rim.security.os.nt.NtSspi;
import net.rim.shared.SharedLogger;

public class NtlmLoginModule extends LoginModuleBase {

  public NtlmPrivateCredential credential;
  public String principalName;
  public String userName;
  public String domainName;
  public String defaultDomain;
  public boolean succeeded = false;
  public boolean committed = false;

  private boolean preAuthentication = false;
  private NtSspi sspi;

  public NtlmLoginModule() {
  }

  @Override
  public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
    super.initialize(subject, callbackHandler, sharedState, options);
    sspi = NtSspi.getInstance();
    // Reads the options preAuthentication and defaultUserDomain, passing the current field values
    // (false and null) as fallbacks.
    preAuthentication = getBooleanOption("preAuthentication", preAuthentication);
    defaultDomain = getStringOption("defaultUserDomain", defaultDomain);
  }

  public boolean logout() throws LoginException {
    return false;
  }

  public boolean login() throws LoginException {
    succeeded = false;
    char password[] = null;

    try {

      if (callbackHandler == null) {
        throw new LoginException(SharedLogger.getResource("NO_CALLBACKHANDLER"));
      }

      Callback callbacks[] = new Callback[2];
      callbacks[0] = new UserNameCallback();
      callbacks[1] = new PasswordCallback("non-interactive", false);

      try {

        callbackHandler.handle(callbacks);
        principalName = ((UserNameCallback)callbacks[0]).getName();
        password = ((PasswordCallback)callbacks[1]).getPassword();
        ((PasswordCallback)callbacks[1]).clearPassword();

        int a = principalName.indexOf('\\');
        int b = principalName.indexOf('@');

        if (a != -1) {
          domainName = principalName.substring(0, a);
          userName = principalName.substring(a + 1);
        }
        else if (b != -1) {
          userName = principalName.substring(0, b);
          domainName = principalName.substring(b + 1);
        }
        else {
          userName = principalName;
        }

      }
      catch (java.io.IOException ioe) {
        throw new LoginException(ioe.toString());
      }
      catch (UnsupportedCallbackException uce) {
        throw new LoginException(SharedLogger.getResource("ERROR") + ": " + uce.getCallback().toString() + " " +
            SharedLogger.getResource("GARNER_AUTH_INFO"));
      }

      // If the handler returned a null password, this throws, and the outer catch reports it as a
      // LoginException.
      String secret = new String(password);

      if (preAuthentication) {
        // With pre-authentication on, a null handle from NtSspi is treated as failed
        // authentication.
        if (sspi.acquireCredentialHandle(userName, password, domainName, "ntlm") == null) {
          throw new LoginException(SharedLogger.getResource("AUTHENTICATION_FAILED"));
        }
      }

      // The credential keeps only hashes derived from the password, encoded with the platform
      // default charset.
      credential = new NtlmPrivateCredential(secret.getBytes());
      succeeded = true;
    }
    catch (Exception e) {
      throw new LoginException(e.toString());
    }

    return succeeded;
  }

  public boolean commit() throws LoginException {
    if (!succeeded) {
      return false;
    }

    Set principals = subject.getPrincipals();
    UserPrincipal p = null;
    // Example: user alice with domain CORP becomes alice@CORP. With no parsed domain the
    // defaultUserDomain option is used, and with neither the bare name is used.
    if (domainName != null && domainName.length() > 0) {
      p = new UserPrincipal(userName + "@" + domainName);
    }
    else {
      if (defaultDomain != null && defaultDomain.length() > 0) {
        p = new UserPrincipal(userName + "@" + defaultDomain);
      }
      else {
        p = new UserPrincipal(userName);
      }
    }
    principals.add(p);
    Set creds = subject.getPrivateCredentials();
    creds.add(this.credential);
    committed = true;
    return true;
  }

  public boolean abort() throws LoginException {
    return false;
  }
}
