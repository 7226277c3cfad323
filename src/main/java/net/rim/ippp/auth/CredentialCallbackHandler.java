/*
 * Supplies a fixed domain, user name and password to JAAS login modules by filling name and
 * password callbacks in handle. The static initializer reads the application's default login
 * configuration entry once, and if that entry lists the Kerberos login module, the module's
 * defaultUserRealm option becomes the realm added to a bare user name in a NameCallback. Names are
 * built as user@domain, and the domain given to the constructor wins over that realm.
 */
package net.rim.ippp.auth;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.principal.callback.PasswordPromptCallback;

/**
 * Answers JAAS callbacks from the credentials given at construction. Any other callback type fails
 * the whole handle call.
 */
public class CredentialCallbackHandler
        implements CallbackHandler {
    private transient String domain;
    private transient String username;
    private transient String password;
    private static String defaultRealm;

    static {
        // The Kerberos module's defaultUserRealm is read once at class load.
        AppConfigurationEntry[] entries = Configuration.getConfiguration().getAppConfigurationEntry("MDS_Default");

        // entries is null when the configuration has no such entry, and defaultRealm then stays
        // null. If several Kerberos entries match, the last one's option wins.
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i].getLoginModuleName().equals("com.sun.security.auth.module.Krb5LoginModule")) {
                // The option may be missing, so defaultRealm can be null. handle treats null and
                // empty the same way.
                defaultRealm = (String) entries[i].getOptions().get("defaultUserRealm");
            }
        }
    }

    public CredentialCallbackHandler(String domain, String username, String password) {
        this.domain = domain;
        this.username = username;
        this.password = password;
    }

    public void handle(Callback[] callbacks)
            throws IOException, UnsupportedCallbackException {
        // PasswordPromptCallback gets "user@domain" or the bare user. Unlike NameCallback, it
        // never falls back to defaultRealm.
        for (int i = 0; i < callbacks.length; i++)
            if ((callbacks[i] instanceof PasswordPromptCallback)) {
                PasswordPromptCallback promptCallback = (PasswordPromptCallback) callbacks[i];
                if ((this.domain != null) && (this.domain.length() > 0)) {
                    // Example: user jdoe with domain CORP gives jdoe@CORP, and an empty domain
                    // gives just jdoe.
                    promptCallback.setName(this.username + "@" + this.domain);

                } else
                    promptCallback.setName(this.username);
            } else if ((callbacks[i] instanceof NameCallback)) {
                NameCallback nameCallback = (NameCallback) callbacks[i];
                // A given domain takes precedence over defaultRealm, and an empty domain counts as
                // none.
                if ((this.domain != null) && (this.domain.length() > 0))
                    nameCallback.setName(this.username + "@" + this.domain);

                else if ((defaultRealm != null) && (defaultRealm.length() > 0))
                    nameCallback.setName(this.username + "@" + defaultRealm);

                else
                    nameCallback.setName(this.username);
            } else if ((callbacks[i] instanceof PasswordCallback)) {
                PasswordCallback passwordCallback = (PasswordCallback) callbacks[i];
                // Each PasswordCallback is given the constructor's password as a char array.
                passwordCallback.setPassword(this.password.toCharArray());
            } else {
                // Throwing here ends the loop. Callbacks after an unrecognised one are left unset,
                // and earlier ones keep the values already set.
                throw new UnsupportedCallbackException(callbacks[i], LogHelper.getResource("UNRECOGNIZED_CALLBACK"));
            }
    }
}
