/*
 * Supplies the name and password that a JAAS login asks for, built from a domain, user and
 * password given once at construction. A static initializer reads a fallback realm from the
 * "MDS_Default" login configuration. handle then fills each callback in turn and rejects any type
 * it does not know.
 */
package net.rim.protocol.iplayer.connection.handler.device.http;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import net.rim.protocol.iplayer.logging.IPLayerLogger;

import torbeto.mirrim.gateway.EmptyNameCallback;

class DomainLoginCallbackHandler implements CallbackHandler
{
  private transient String domain;
  private transient String user;
  private transient String password;
  /**
   * Shared by every instance and set once when the class loads; it stays null when no Kerberos
   * entry with a "defaultUserRealm" option exists.
   */
  private static String defaultRealm;
    
  /**
   * Looks for the Krb5LoginModule entry under "MDS_Default" and takes its "defaultUserRealm"
   * option as the fallback realm.
   */
  static
  {
    AppConfigurationEntry[] entries =
      Configuration.getConfiguration().getAppConfigurationEntry
      ("MDS_Default");
    
    // The null check covers a missing "MDS_Default" entry; if several Kerberos entries match, the
    // last one read wins.
    for (int i = 0; entries != null && i < entries.length; i++)
      if (entries[i].getLoginModuleName().equals
        ("com.sun.security.auth.module.Krb5LoginModule"))
        defaultRealm = (String)(entries[i].getOptions().get
        ("defaultUserRealm"));
  }
    
  public DomainLoginCallbackHandler(String domain, String user, String password)
  {
    this.domain = domain;
    this.user = user;
    this.password = password;
  }

  /**
   * Fills the callbacks in array order; the first unknown type stops the loop with
   * UnsupportedCallbackException.
   */
  public void handle(Callback[] callbacks)
    throws IOException, UnsupportedCallbackException
  {
    for (int i = 0; i < callbacks.length; i++)
    {
      // Tested before NameCallback; this branch never adds the default realm, so it gives
      // "user@domain" or the bare user.
      if (callbacks[i] instanceof EmptyNameCallback)
      {
        EmptyNameCallback ecb = (EmptyNameCallback)callbacks[i];
        // we were receiving an empty NameCallback
        // and have to append domain if any
        // i.e.
        // we want to authorize with fullName = user@domain
        if (this.domain != null && this.domain.length() > 0)
          ecb.setName(this.user + "@" + this.domain);
        else
          ecb.setName(this.user);
      }
      else if (callbacks[i] instanceof NameCallback)
      {
        // The domain takes precedence over the realm. For example, user "u1" with an empty domain
        // and a realm of "R" gives "u1@R".
        NameCallback nc = (NameCallback)callbacks[i];
        // append the domain if any, otherwise the default realm if any,
        // i.e. fullName = user@domain or user@defaultRealm
        if (this.domain != null && this.domain.length() > 0)
          nc.setName(this.user + "@" + this.domain);
        else if (defaultRealm != null && defaultRealm.length() > 0)
          nc.setName(this.user + "@" + defaultRealm);
        else
          nc.setName(this.user);
      }
      else if (callbacks[i] instanceof PasswordCallback)
      {
        PasswordCallback pc = (PasswordCallback)callbacks[i];
        // Needs a non-null password by the time a PasswordCallback arrives.
        pc.setPassword(this.password.toCharArray());
      }
      else throw new UnsupportedCallbackException
        (callbacks[i], IPLayerLogger.getResource("UNRECOGNIZED_CALLBACK"));
    }
  }
}
