/*
 * Authenticates a user from a name and password supplied by a CallbackHandler, as one step in a
 * two-phase login. login() fetches both values, splits a name of the form user@realm and builds a
 * PasswordCredential. commit() then adds a UserPrincipal and that credential to the Subject, but
 * only if the last login() succeeded. The succeeded flag is the only link between the two calls,
 * so login() must run before commit(). abort() and logout() change nothing.
 */
package net.rim.security.auth.module.pwd;

import java.io.IOException;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import net.rim.security.auth.module.LoginModuleBase;
import net.rim.shared.SharedLogger;

import auth.principal.user.UserPrincipal;

/**
 * Login module that receives the username and password through the
 * non-interactive NameCallback/PasswordCallback. A username of the form
 * user@realm is split into user and realm.
 * 
 */
public class PwdLoginModule extends LoginModuleBase {
    /**
     * The password credential.
     */
    PasswordCredential cred;

    /**
     * Username obtained from the callback handler.
     */
    String user;

    /**
     * Username and realm obtained from the callback handler.
     */
    String username;

    /**
     * Realm obtained from the callback handler.
     */
    String realm;

    /**
     * Default realm.
     */
    String defaultRealm;
    protected boolean succeeded = false;
    protected boolean committed = false;

    /**
     * Class constructor.
     */
    public PwdLoginModule() {
        // realm takes the value defaultRealm holds at construction; a later change to defaultRealm
        // does not reach realm.
        realm = defaultRealm;
    }

    /**
     * Method to perform login operations. Obtains the username and password
     * from the callback handler and creates the credential.
     * 
     * @return A boolean indicating success or failure.
     * @exception LoginException
     *                if there is no callback handler or the callbacks fail
     */
    public boolean login() throws LoginException {
        // Cleared first so that a login() that throws part-way never leaves an earlier success in
        // place for commit() to act on.
        succeeded = false;
        char password[];

        if (callbackHandler == null) {
            throw new LoginException(SharedLogger.getResource("NO_CALLBACKHANDLER"));
        }

        // Both values come from one handle() call; a handler that does not support either callback
        // type ends in the UnsupportedCallbackException branch.
        Callback callbacks[] = new Callback[2];
        callbacks[0] = new NameCallback("non-interactive");
        callbacks[1] = new PasswordCallback("non-interactive", false);

        // Obtain name and password
        try {
            callbackHandler.handle(callbacks);
            username = ((NameCallback)callbacks[0]).getName();
            password = ((PasswordCallback)callbacks[1]).getPassword();
            ((PasswordCallback)callbacks[1]).clearPassword();
            // StringTokenizer drops empty tokens: "ops@lab" gives user "ops" and realm "lab",
            // "ops@lab@x" ignores "x", and "@lab" gives user "lab" with realm left as before.
            if (username.indexOf('@') != -1) {
                StringTokenizer st = new StringTokenizer(username, "@");
                if (st.hasMoreTokens()) {
                    user = st.nextToken();
                }
                if (st.hasMoreTokens()) {
                    realm = st.nextToken();
                }
            } else {
                // With no '@' the realm is not reset, so it keeps the constructor value or one
                // from an earlier login() on this instance.
                user = username;
            }
        } catch (IOException ioe) {
            // Handler I/O failures become a LoginException carrying only the original exception's
            // text.
            throw new LoginException(ioe.toString());
        } catch (UnsupportedCallbackException e) {
            throw new LoginException("Error: " + e.getCallback().toString() + " "
                    + SharedLogger.getResource("GARNER_AUTH_INFO"));
        }
        // Create the credential for the username and password
        cred = new PasswordCredential(new String(password));
        // Only reached once both callbacks have been read and the credential built.
        succeeded = true;
        return succeeded;
    }

    /**
     * Method to commit the authentication process. Adds the principal and the
     * credential to the Subject when login succeeded.
     * 
     * @return A boolean indicating commit success or failure.
     * @exception LoginException
     */
    public boolean commit() throws LoginException {
        // A failed or missing login() leaves the Subject untouched.
        if (succeeded == false) {
            return false;
        } else {
            Set ps = subject.getPrincipals();
            UserPrincipal p;
            // The principal name is rebuilt from its parts: "ops@lab" yields "ops@lab", while
            // "ops" with no realm yields "ops".
            if (realm != null) {
                p = new UserPrincipal(user + "@" + realm);
            } else {
                p = new UserPrincipal(user);
            }
            ps.add(p);
            // The password credential goes into the private set, apart from the public principals.
            subject.getPrivateCredentials().add(cred);
            committed = true;
            return true;
        }
    }

    /**
     * Method to abort the authentication process.
     * 
     * @return Always false.
     * @exception LoginException
     */
    public boolean abort() throws LoginException {
        // Leaves succeeded, committed, the stored fields and the Subject as they are.
        return false;
    }

    /**
     * Log-out the current user.
     * 
     * @return Always false.
     * @exception LoginException
     */
    public boolean logout() throws LoginException {
        // Leaves the Subject's principals and credentials as they are.
        return false;
    }
}
