/*
 * Accumulates bytes in an array that grows as needed, and returns an exact-length copy of whatever
 * has been written so far.
 */
package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

public final class ByteArrayBuilder
{
  private static final int INITIAL_CAPACITY = 15;
  private int capacity = INITIAL_CAPACITY;

  private byte[] buffer = new byte[capacity];
  private int _size = 0;

  public byte[] toByteArray()
  {
    byte[] output = new byte[_size];
    System.arraycopy(buffer, 0, output, 0, _size);
    return output;
  }

  public void write(byte[] bytes)
  {
    for (int i = 0; i < bytes.length; ++i)
    {
      writeByte(bytes[i]);
    }
  }

  public void writeByte(int value)
  {
    if (_size == capacity)
    {
      // Growth is linear, not doubling: the 16th byte raises capacity from 15 to 30 and the 31st
      // to 45, and each step copies every byte already stored.
      capacity += INITIAL_CAPACITY;
      byte[] update = new byte[capacity];
      System.arraycopy(buffer, 0, update, 0, _size);
      buffer = update;
    }

    buffer[_size] = (byte)value;
    ++_size;
  }
}
