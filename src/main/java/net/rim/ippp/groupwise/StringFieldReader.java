/*
 * Reads a length-prefixed string one byte at a time: four little-endian length bytes, then exactly
 * that many data bytes, decoded as UTF-8 with one trailing zero byte dropped. For example, bytes
 * 03 00 00 00 'h' 'i' 00 complete after seven bytes and yield hi.
 */
package net.rim.ippp.groupwise;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class StringFieldReader
  implements FieldReader
{
  public int lengthBytesRead = 0;
  public int length = 0;
  /**
   * Created only once the four length bytes are in, so toString needs those bytes to have been
   * read first.
   */
  public ByteArrayOutputStream buffer;

  private StringFieldReader()
  {
  }

  public boolean isComplete() {
    // The length-count check comes first, so this returns false without touching buffer before it
    // exists; a length of 0 is complete right after the fourth byte.
    return (this.lengthBytesRead == 4) && (this.buffer.size() == this.length);
  }

  public void addByte(byte curByte)
    throws IOException
  {
    if (this.lengthBytesRead < 4) {
      this.length |= (curByte & 0xFF) << this.lengthBytesRead * 8;
      this.lengthBytesRead += 1;
      if (this.lengthBytesRead == 4) {
        // A length with the top bit set is negative and is rejected with NMERR_PROTOCOL.
        if (this.length < 0) {
          throw new IOException("NMERR_PROTOCOL");
        }
        // Only the initial capacity is capped at MAX_VALUE_LENGTH; the length itself is not
        // limited here, and the buffer grows as needed.
        this.buffer = new ByteArrayOutputStream(Math.min(this.length, ProtocolAttribute.MAX_VALUE_LENGTH));
      }
    }
    else {
      // Feeding a byte beyond the declared length throws IOException.
      if (this.buffer.size() >= this.length) {
        throw new IOException("Too many bytes written");
      }

      this.buffer.write(curByte);
    }
  }

  public String toString()
  {
    byte[] retData = this.buffer.toByteArray();

    int length = retData.length;

    // Drops one trailing zero byte, if present.
    if ((length > 0) && (retData[(length - 1)] == 0))
      length--;
    try {
      return new String(retData, 0, length, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
    }

    return "";
  }

  public int hashCode()
  {
    // Hashes the decoded text, so readers holding equal strings hash alike.
    return toString().hashCode();
  }

  public StringFieldReader(ConstructorTag tag)
  {
    this();
  }
}
