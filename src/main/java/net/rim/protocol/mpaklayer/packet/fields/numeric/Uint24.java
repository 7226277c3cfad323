/*
 * Holds a 24-bit unsigned number as three big-endian bytes, read from or written to a stream
 * exactly three bytes at a time.
 */
package net.rim.protocol.mpaklayer.packet.fields.numeric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Uint24
{
  private byte[] bytes;

  /**
   * The empty array must be replaced by readFromStream or another constructor before
   * writeToStream, which always writes three bytes.
   */
  public Uint24()
  {
    setBytes(new byte[0]);
  }

  public Uint24(byte[] source) throws IOException {
    this(new ByteArrayInputStream(source));
  }

  /**
   * Bits above the lowest 24 are dropped; for example, 70000 (0x011170) becomes 0x01, 0x11, 0x70.
   */
  public Uint24(int value) {
    // big-endian, lowest three bytes of the value
    byte[] encoded = new byte[3];
    encoded[0] = ((byte)(value >>> 16 & 0xFF));
    encoded[1] = ((byte)(value >>> 8 & 0xFF));
    encoded[2] = ((byte)(value >>> 0 & 0xFF));
    setBytes(encoded);
  }

  public Uint24(InputStream in) throws IOException {
    readFromStream(in);
  }

  public byte[] asByteArray()
    throws IOException
  {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    writeToStream(buffer);
    try {
      return buffer.toByteArray();
    } finally {
      buffer.close();
    }
  }

  protected byte[] getBytes()
  {
    return this.bytes;
  }

  public void readFromStream(InputStream in)
    throws IOException
  {
    DataInputStream dataIn = new DataInputStream(in);
    setBytes(new byte[3]);
    // readFully blocks until three bytes arrive and throws EOFException if the stream ends first.
    dataIn.readFully(getBytes());
  }

  protected void setBytes(byte[] bytes)
  {
    this.bytes = bytes;
  }

  public String toString()
  {
    return "";
  }

  public void writeToStream(OutputStream out)
    throws IOException
  {
    out.write(getBytes(), 0, 3);
  }
}
