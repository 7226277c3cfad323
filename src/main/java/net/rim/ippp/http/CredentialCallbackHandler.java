/*
 * Fills JAAS login callbacks from credentials fixed at construction. handle walks the array in
 * order and sets names and passwords. For a NameCallback the domain is appended when set,
 * otherwise the realm read once at class load, otherwise nothing is appended. Any unrecognized
 * callback type throws.
 */
package net.rim.ippp.http;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import net.rim.ippp.auth.UserNameCallback;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;

public class CredentialCallbackHandler implements CallbackHandler {
  private transient String domain;
  private transient String userName;
  private transient String password;
  private static String defaultRealm;

  static {
    Configuration config = Configuration.getConfiguration();
    AppConfigurationEntry[] entries = config.getAppConfigurationEntry("MDS_Default");
    for (int i = 0; entries != null && i < entries.length; i++) {
      if (entries[i].getLoginModuleName().equals("com.sun.security.auth.module.Krb5LoginModule")) {
        // If several Krb5LoginModule entries exist, the last one's option wins; a missing option
        // leaves the realm null.
        defaultRealm = (String) entries[i].getOptions().get("defaultUserRealm");
      }
    }
  }

  public CredentialCallbackHandler(String domain, String userName, String password) {
    super();
    this.domain = domain;
    this.userName = userName;
    this.password = password;
  }

  public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
    // Callbacks before an unsupported one are already filled when the exception is thrown.
    for (int i = 0; i < callbacks.length; i++) {
      // Tested before NameCallback, so a UserNameCallback never uses the default realm, only the
      // domain.
      if (callbacks[i] instanceof UserNameCallback) {
        UserNameCallback callback = (UserNameCallback) callbacks[i];
        if (domain != null && domain.length() > 0) {
          callback.setName(userName + "@" + domain);
        } else {
          callback.setName(userName);
        }
      } else if (callbacks[i] instanceof NameCallback) {
        NameCallback callback = (NameCallback) callbacks[i];
        // if there is a domain specified in the auth header we use it here.
        if (domain != null && domain.length() > 0)
          callback.setName(userName + "@" + domain);
        // if there is no domain but there is a realm set in the JAAS config file use it here
        else if (defaultRealm != null && defaultRealm.length() > 0) {
          callback.setName(userName + "@" + defaultRealm);
        }
        // no realm here, the plain user name is passed on.
        else
          callback.setName(userName);
      } else if (callbacks[i] instanceof PasswordCallback) {
        PasswordCallback pCallback = (PasswordCallback) callbacks[i];
        // password must be non-null whenever a PasswordCallback is passed in.
        pCallback.setPassword(password.toCharArray());
      } else
        throw new UnsupportedCallbackException(callbacks[i], ProxyLogger.getResource("UNRECOGNIZED_CALLBACK"));
    }
  }

}
