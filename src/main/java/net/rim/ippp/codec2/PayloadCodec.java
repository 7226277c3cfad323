package net.rim.ippp.codec2;

/**
 * Contract for codecs that add or remove framing around payload bytes.
 */
public interface PayloadCodec {

  public byte[] unwrap(byte[] messageId, byte[] payload);

  public byte[] wrap(byte[] messageId, byte[] payload);
  
  public String getVersion();
}
