/*
 * Supplies a user name and password to JAAS login callbacks. A static block reads the
 * "defaultUserRealm" option of the Krb5LoginModule entry under "MDS_Default" once, when the class
 * loads. handle() then walks the callbacks in order and answers each one from the stored domain,
 * username and password. DefaultNameCallback is tested before NameCallback, so an object matching
 * both types never gets the realm fallback.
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

import torbeto.mirrim.database.DefaultNameCallback;

/**
 * An implementation of the <code>CallbackHandler</code> interface. This callback handler
 * returns the appropriate user name according to the domain that was passed to it.
 */
class DomainLoginCallbackHandler implements CallbackHandler {
    private transient String domain;
    private transient String username;
    private transient String password;

    /**
     * Stays null when there is no "MDS_Default" entry or no Krb5LoginModule within it; if several
     * entries match, the last one read wins.
     */
    private static String defaultUserRealm;

    static {
        // extract the default realm from the JAAS config
        AppConfigurationEntry[] configurationEntries =
            Configuration.getConfiguration().getAppConfigurationEntry("MDS_Default");
        for (int i = 0; configurationEntries != null && i < configurationEntries.length; i++) {
            if (configurationEntries[i].getLoginModuleName().equals("com.sun.security.auth.module.Krb5LoginModule")) {
                defaultUserRealm = (String) configurationEntries[i].getOptions().get("defaultUserRealm");
            }
        }
    }

    /**
     * Create a new DomainLoginCallbackHandler.
     *
     * @param domain the domain used to fully qualify the user
     * @param username the username to fully qualify
     * @param password the password
     */
    public DomainLoginCallbackHandler(String domain, String username, String password) {
        this.domain = domain;
        this.username = username;
        this.password = password;
    }

    /**
     * {@inheritDoc}
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof DefaultNameCallback) {
                DefaultNameCallback nc = (DefaultNameCallback) callbacks[i];
                // With username "jdoe" and domain "corp" the name becomes "jdoe@corp"; a null or
                // empty domain leaves the bare username, with no realm fallback here.
                if (domain != null && domain.length() > 0) {
                    nc.setName(new StringBuffer().append(username).append("@").append(domain).toString());
                } else {
                    nc.setName(username);
                }
            } else if (callbacks[i] instanceof NameCallback) {
                NameCallback nc = (NameCallback) callbacks[i];
                if (domain != null && domain.length() > 0) {
                    nc.setName(new StringBuffer().append(username).append("@").append(domain).toString());
                } else if (defaultUserRealm != null && defaultUserRealm.length() > 0) {
                    nc.setName(new StringBuffer().append(username).append("@").append(defaultUserRealm).toString());
                } else {
                    nc.setName(username);
                }
            } else if (callbacks[i] instanceof PasswordCallback) {
                PasswordCallback pc = (PasswordCallback) callbacks[i];
                // The password must not be null, or this call throws NullPointerException;
                // toCharArray builds a fresh array each time.
                pc.setPassword(password.toCharArray());
            } else {
                // Any other callback type ends the whole batch, so callbacks after it in the array
                // are left unanswered.
                throw new UnsupportedCallbackException(callbacks[i], IPLayerLogger.getResource("UNRECOGNIZED_CALLBACK"));
            }
        }
    }
}
