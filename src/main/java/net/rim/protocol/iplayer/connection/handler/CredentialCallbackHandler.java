/*
 * Fills JAAS callbacks with the name, domain and password given to the constructor. A static block
 * runs once when the class loads and reads the "defaultUserRealm" option of the Kerberos module
 * entry under "MDS_Default". handle() then sets each name callback to name@domain and each
 * password callback to the password. Only a plain NameCallback falls back to that realm when no
 * domain was passed.
 */
package net.rim.protocol.iplayer.connection.handler;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.security.auth.callback.RaNameCallback;

class CredentialCallbackHandler implements CallbackHandler {

    private transient String _domain;
    private transient String _name;
    private transient String password;
    private static String defaultRealm;

    static {
        // Retrieve defaultRealm from the JAAS login configuration set for
        // MDS_Default ("defaultUserRealm" option).
        AppConfigurationEntry[] jaasEntries = Configuration.getConfiguration().getAppConfigurationEntry("MDS_Default");
        if (jaasEntries != null) {
            for (int i = 0; i < jaasEntries.length; i++) {
                // We are only interested in the Kerberos entry.
                if (jaasEntries[i].getLoginModuleName().equals("com.sun.security.auth.module.Krb5LoginModule")) {
                    // When several Kerberos entries exist, the last one's option wins. A missing
                    // option leaves null, which handle() treats as no realm.
                    defaultRealm = (String) jaasEntries[i].getOptions().get("defaultUserRealm");
                }
            }
        }
    }

    public CredentialCallbackHandler(String domain, String name, String password) {
        _domain = domain;
        _name = name;
        this.password = password;
    }

    @Override
    public void handle(Callback callbacks[]) throws UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            // RaNameCallback is tested before NameCallback and never gets the default realm; only
            // the passed domain is appended.
            if (callbacks[i] instanceof RaNameCallback) {
                RaNameCallback nc = (RaNameCallback) callbacks[i];
                // A null or empty domain counts as none, so name "user" with domain "CORP" gives
                // "user@CORP", and with "" gives "user".
                if (_domain != null && _domain.length() > 0) {
                    nc.setName(_name + "@" + _domain);
                } else {
                    nc.setName(_name);
                }
            } else if (callbacks[i] instanceof NameCallback) {
                NameCallback nc = (NameCallback) callbacks[i];
                if (_domain != null && _domain.length() > 0) {
                    nc.setName(_name + "@" + _domain);
                } else {
                    // Didn't get a domain from upstream
                    if (defaultRealm != null && defaultRealm.length() > 0) {
                        nc.setName(_name + "@" + defaultRealm); // We have a default realm, use it.
                    } else {
                        nc.setName(_name); // No default realm configured.
                    }
                }
            } else if (callbacks[i] instanceof PasswordCallback) {
                PasswordCallback pc = (PasswordCallback) callbacks[i];
                // toCharArray builds a new array on each call.
                pc.setPassword(password.toCharArray());
            } else {
                // Throwing ends the loop, so callbacks after an unsupported one stay unfilled.
                throw new UnsupportedCallbackException(callbacks[i], LogHelper.getResource("UNRECOGNIZED_CALLBACK"));
            }
        }
    }
}
