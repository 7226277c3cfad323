/*
 * Holds a password as a private credential: the constructor copies the given string into a
 * StringBuffer, and getPassword returns a new String with its current contents.
 */
package net.rim.security.auth.module.pwd;

import net.rim.security.auth.AuthCredential;

/**
 * Authentication credential for username/password authentication
 *
 */
public class PwdPrivateCredential extends AuthCredential {
  /**
   * Buffer for the secret password
   */
  private transient StringBuffer  secret;

  /**
   * Constructor
   *
   * @param key the password
   */
  public PwdPrivateCredential(String key) {
    secret = new StringBuffer(key);
  }

  /**
   * Gets the password string stored in this credential
   *
   * @return the password
   */
  public String getPassword() {
    return secret.toString();
  }
}
