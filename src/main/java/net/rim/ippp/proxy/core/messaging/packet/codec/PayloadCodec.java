/*
 * Codec contract: encode or decode a body, report its version and whether it needs a key.
 */
package net.rim.ippp.proxy.core.messaging.packet.codec;

public abstract interface PayloadCodec
{
  public abstract byte[] decode(byte[] dek, byte[] body);

  public abstract byte[] encode(byte[] dek, byte[] body);

  public abstract String getVersion();

  public abstract boolean needsKey();
}
