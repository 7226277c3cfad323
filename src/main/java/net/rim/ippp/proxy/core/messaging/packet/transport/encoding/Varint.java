/*
 * Reads and writes unsigned big-endian integers of a fixed width, and writes variable-length
 * integers in 7-bit groups to a stream.
 */
package net.rim.ippp.proxy.core.messaging.packet.transport.encoding;

import java.io.IOException;
import java.io.OutputStream;

import net.rim.shared.SharedLogger;

public class Varint
{
  public Varint()
  {
  }

  public static int readBigEndian(byte[] res)
  {
    return readBigEndian(res, 0, res.length);
  }

  public static int readBigEndian(byte[] res, int ofs, int len)
  {
    int retVal = 0;
    int end = ofs + len;
    // Bytes fold in from high to low, so {0x01, 0x2C} gives 300.
    for (int i = ofs; i < end; i++)
      retVal = (retVal << 8) + (0xFF & res[i]);

    return retVal;
  }

  private static final int varintSize(int val)
  {
    int retVal = 0;
    if (val < 128)
      retVal = 1;
    else if (val < 16384)
      retVal = 2;
    else if (val < 2097152)
      retVal = 3;
    else if (val < 268435456)
      retVal = 4;
    else
      throw new RuntimeException(SharedLogger.getResource("DOES_NOT_SUPPORT_4BYTES"));
    return retVal;
  }

  public static byte[] toVarintBytes(int val)
  {
    // The width is chosen by the 7-bit thresholds, but the bytes written are plain big-endian: 300
    // becomes the two bytes 0x01, 0x2C.
    int size = varintSize(val);
    byte[] result = new byte[size];
    writeBigEndian(val, result, 0, size);
    return result;
  }

  public static void writeBigEndian(int val, byte[] dest, int ofs, int size)
  {
    for (int i = ofs + size - 1; i >= ofs; i--)
    {
      dest[i] = (byte)val;
      val >>>= 8;
    }
  }

  public static void writeVarint(OutputStream out, int val) throws IOException
  {
    int size = 5;

    // Leading 7-bit groups that are zero are not written
    for (int shift = 28; (shift > 0) && ((val >>> shift & 0x7F) == 0); shift -= 7)
      size--;

    for (int shift = size - 1; shift > 0; shift--)
    {
      int bitShift = shift * 7;
      out.write(0x80 | val >>> bitShift);
    }

    out.write(val & 0x7F);
  }
}
