/*
 * Encodes the authentication string as UTF-8 bytes so that both sides derive the same HMAC-SHA1
 * key; a null string throws NullPointerException.
 */
package net.rim.protocol.srp.auth;

/**
 * Turns the SRP authentication string that the server and the relay share into the key of the
 * HMAC-SHA1 hashes of the SRP handshake.
 */
public class SrpKeyUtil
{
  /**
   * @return the bytes of the authentication string (UTF-8)
   */
  public static byte[] toKeyBytes(String keyString)
  {
    return keyString.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }
}
