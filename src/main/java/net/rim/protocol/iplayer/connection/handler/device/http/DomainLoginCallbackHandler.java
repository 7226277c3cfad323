/*
 * Supplies a stored domain, user name and password to JAAS login modules through the callbacks
 * they pass in. The constructor only keeps the three values. handle fills each name callback with
 * name@domain; a plain NameCallback with no domain gets name@ the default Kerberos realm instead,
 * read once at class load from the MDS_Default configuration. Each password callback gets the
 * password.
 */
package net.rim.protocol.iplayer.connection.handler.device.http;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.security.auth.callback.RaNameCallback;

class DomainLoginCallbackHandler implements CallbackHandler {
   private transient String _domain;
   private transient String _name;
   private transient String _pwd;

   private static String _defaultKrbUserRealm;

   static {
      //read the default Kerberos user realm from the MDS_Default login configuration
      AppConfigurationEntry[] e = Configuration.getConfiguration().getAppConfigurationEntry("MDS_Default");
      // Takes defaultUserRealm from Krb5LoginModule entries; if several exist the last one wins,
      // and with none the realm stays null.
      for(int ii = 0; e != null && ii < e.length; ii ++) {
         if(e[ii].getLoginModuleName().equals("com.sun.security.auth.module.Krb5LoginModule"))
         {
            Map options = e[ii].getOptions();
            _defaultKrbUserRealm = (String)options.get("defaultUserRealm");
         }
      }
   }

   /**
    * @param domain
    * @param name
    * @param pwd
    */
   public DomainLoginCallbackHandler(String domain, String name, String pwd) {
      _domain = domain;
      _name = name;
      _pwd = pwd;
   }

   public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
      for (int i = 0; i < callbacks.length; i++) {
         if (callbacks[i] instanceof RaNameCallback) {
            RaNameCallback rnc = (RaNameCallback) callbacks[i];
            if (_domain != null && _domain.length() > 0)
               rnc.setName(_name + "@" + _domain);
            else
               rnc.setName(_name);
         }
         else if (callbacks[i] instanceof NameCallback) {
            NameCallback nc = (NameCallback) callbacks[i];
            if (_domain != null && _domain.length() > 0)
               nc.setName(_name + "@" + _domain);
            else if (_defaultKrbUserRealm != null && _defaultKrbUserRealm.length() > 0) {
               nc.setName(_name + "@" + _defaultKrbUserRealm);
            } else
               nc.setName(_name);

         } else if (callbacks[i] instanceof PasswordCallback) {
            PasswordCallback pc = (PasswordCallback) callbacks[i];
            // Each call hands the module a new char array built from the password string.
            pc.setPassword(_pwd.toCharArray());
         } else {
            // Any other callback type ends the loop and fails the handle call, so later callbacks
            // in the array are left unfilled.
            throw new UnsupportedCallbackException(callbacks[i], LogHelper.getResource("UNRECOGNIZED_CALLBACK"));
         }
      }
   }
}
