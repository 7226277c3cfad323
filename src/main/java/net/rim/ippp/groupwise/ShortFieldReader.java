/*
 * Builds a 16-bit little-endian value from two bytes fed one at a time; the stored value is
 * unsigned, and toString gives the signed form.
 */
package net.rim.ippp.groupwise;

import java.io.IOException;

public class ShortFieldReader
  implements FieldReader
{
  public int value;
  public int bytesRead;

  private ShortFieldReader()
  {
    this.value = 0;
    this.bytesRead = 0;
  }

  public boolean isComplete() {
    return this.bytesRead == 2;
  }

  public void addByte(byte curByte)
    throws IOException
  {
    // For example, bytes 0xFE, 0xFF give 0xFFFE = 65534.
    this.value |= (curByte & 0xFF) << this.bytesRead * 8;
    this.bytesRead += 1;
  }

  public String toString()
  {
    int tempValue = this.value;
    // Values above 32767 get the upper 16 bits set, so 65534 prints as -2.
    if (tempValue > 32767)
    {
      tempValue |= -65536;
    }

    return Integer.toString(tempValue);
  }

  public int hashCode()
  {
    // Uses the unsigned stored value, so it can differ from the number toString prints.
    return this.value;
  }

  public ShortFieldReader(ConstructorTag tag)
  {
    this();
  }
}
