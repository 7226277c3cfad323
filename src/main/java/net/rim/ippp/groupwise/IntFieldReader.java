/*
 * Builds a 32-bit little-endian integer from four bytes fed one at a time; the field is complete
 * once four bytes have arrived.
 */
package net.rim.ippp.groupwise;

import java.io.IOException;

public class IntFieldReader
  implements FieldReader
{
  public int value;
  public int bytesRead;

  private IntFieldReader()
  {
    this.value = 0;
    this.bytesRead = 0;
  }

  public boolean isComplete() {
    return this.bytesRead == 4;
  }

  public void addByte(byte curByte)
    throws IOException
  {
    // Masking with 0xFF stops negative bytes from sign-extending; bytes 0x01, 0x02, 0x00, 0x00
    // give 1 | 0x200 = 513.
    this.value |= (curByte & 0xFF) << this.bytesRead * 8;
    this.bytesRead += 1;
  }

  public String toString()
  {
    return Integer.toString(this.value);
  }

  public int hashCode()
  {
    return this.value;
  }

  public IntFieldReader(ConstructorTag tag)
  {
    this();
  }
}
