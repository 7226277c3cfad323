package net.rim.security.auth.callback;

import javax.security.auth.callback.NameCallback;

/**
 * Name callback with the prompt "no"
 */   

public class RaNameCallback extends NameCallback {

    public RaNameCallback()
    {
      // The prompt is fixed. NameCallback rejects a null or empty prompt.
      super("no");
    }

}
