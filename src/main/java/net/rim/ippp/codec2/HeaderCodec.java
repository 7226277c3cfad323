/*
 * Wraps payloads in a four-byte zero header and removes it again, leaving the content unchanged.
 */
package net.rim.ippp.codec2;

public class HeaderCodec implements PayloadCodec {

  public byte[] unwrap(byte[] messageId, byte[] payload) {

    // A payload shorter than four bytes gives a negative size and throws.
    byte[] buffer = new byte[payload.length - 4];
    System.arraycopy(payload, 4, buffer, 0, buffer.length);
    return buffer;
  }

  public byte[] wrap(byte[] messageId, byte[] payload) {

    byte[] buffer = new byte[payload.length + 4];
    System.arraycopy(payload, 0, buffer, 4, payload.length);
    return buffer;
  }

  public String getVersion() {
    return "0.0.0.0";

  }

}
