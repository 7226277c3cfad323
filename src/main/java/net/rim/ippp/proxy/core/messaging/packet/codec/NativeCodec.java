/*
 * Compresses and decompresses payloads through CENative, framing them with a zeroed prefix and
 * needing no key.
 */
package net.rim.ippp.proxy.core.messaging.packet.codec;

import net.rim.protocol.gme.compressionencryption.CENative;

public class NativeCodec
  implements PayloadCodec
{
  public NativeCodec()
  {
    CENative.touch();
  }

  public byte[] decode(byte[] dek, byte[] body)
  {
    // Strips three leading bytes; a body under three bytes throws on the negative array size.
    byte[] input = new byte[body.length - 3];
    System.arraycopy(body, 3, input, 0, body.length - 3);
    return CENative.decompressData(input);
  }

  public byte[] encode(byte[] dek, byte[] body)
  {
    byte[] retVal = CENative.compressData(body);
    if (retVal == null)
      return null;
    byte[] packet;
    // Falls back to the uncompressed data when compression does not shrink it
    if (retVal.length >= body.length)
    {
      // With a 100-byte body, a 120-byte compression result gives a 104-byte packet holding the
      // raw body, while a 60-byte result gives a 63-byte packet.
      packet = new byte[body.length + 4];
      System.arraycopy(body, 0, packet, 4, body.length);
    }
    else
    {
      packet = new byte[retVal.length + 3];
      System.arraycopy(retVal, 0, packet, 3, retVal.length);
    }
    return packet;
  }

  public String getVersion()
  {
    return "0.0.0.16";
  }

  public boolean needsKey()
  {
    return false;
  }
}
