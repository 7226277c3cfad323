package torbeto.mirrim.gateway;

import javax.security.auth.callback.NameCallback;

/**
 * Name callback with an empty prompt.
 */

public class EmptyNameCallback extends NameCallback {
  public EmptyNameCallback() {
    super("");
  }
}
