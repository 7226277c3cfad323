package net.rim.ippp.principal.callback;

import javax.security.auth.callback.NameCallback;

/**
 * A name callback with a fixed prompt.
 */
public class PasswordPromptCallback extends NameCallback
{
    public PasswordPromptCallback()
    {
        // NameCallback rejects a null or empty prompt, so a fixed one is passed.
        super("no");
    }
}
