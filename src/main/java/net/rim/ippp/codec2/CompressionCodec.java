/*
 * Compresses outgoing payloads in native code behind a three-byte zero header, and strips that
 * header before decompressing incoming ones.
 */
package net.rim.ippp.codec2;

import net.rim.protocol.gme.compressionencryption.CENative;

public class CompressionCodec implements PayloadCodec {

  public CompressionCodec() {
    // The native library must be loaded before Compress or Decompress can run.
    CENative.ensureLoaded();
  }

  public byte[] unwrap(byte[] messageId, byte[] payload) {

    byte[] payload2 = null;

    // A payload shorter than three bytes gives a negative array size and throws.
    byte[] payload3 = new byte[payload.length - 3];
    System.arraycopy(payload, 3, payload3, 0, payload.length - 3);
    payload2 = CENative.Decompress(payload3);
    
    return payload2;
  }

  public byte[] wrap(byte[] messageId, byte[] payload) {

    byte[] payload2 = CENative.Compress(payload);
    
    // A null from Compress is returned as it is, without a header.
    if (payload2 == null) {
      return payload2;
    }
    byte[] payload3 = new byte[payload2.length + 3];

    System.arraycopy(payload2, 0, payload3, 3, payload2.length);

    return payload3;
  }
  
  public String getVersion() {
    return "0.0.0.16";
  }

}
