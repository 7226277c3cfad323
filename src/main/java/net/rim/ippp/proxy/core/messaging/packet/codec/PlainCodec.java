package net.rim.ippp.proxy.core.messaging.packet.codec;

/**
 * Leaves the payload unchanged apart from the four-byte header.
 */
public class PlainCodec
  implements PayloadCodec
{
  public PlainCodec()
  {
  }

  // Drops the four-byte header in front of the payload
  public byte[] decode(byte[] dek, byte[] body)
  {
    // A body shorter than four bytes gives a negative array size and throws.
    byte[] result = new byte[body.length - 4];
    System.arraycopy(body, 4, result, 0, result.length);
    return result;
  }

  // Reserves a zeroed four-byte header in front of the payload
  public byte[] encode(byte[] dek, byte[] body)
  {
    byte[] retVal = new byte[body.length + 4];
    System.arraycopy(body, 0, retVal, 4, body.length);
    return retVal;
  }

  public String getVersion()
  {
    return "0.0.0.0";
  }

  public boolean needsKey()
  {
    return false;
  }
}
