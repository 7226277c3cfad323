/*
 * Holds a byte payload of any length as a wire element: encode and writeTo emit a type byte, a
 * four-byte big-endian length and the bytes, while readFrom reads only the length and the bytes,
 * because Element2.readElement has already consumed the type byte. The length field follows the
 * data length after setData or a read, and isValid checks that the two still agree.
 */
package net.rim.ippp.srp.element;

import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import net.rim.ippp.a.b.g.M.log.Log;

public class ByteArrayElement extends Element2 {
  private int length;
  private byte[] data;

  public ByteArrayElement() {
  }

  public ByteArrayElement(byte[] data) {
    setData(data);
  }

  // type code, big-endian length, then the bytes
  @Override
  public byte[] encode() {
    // Example: 3 bytes of data give an 8-byte array whose bytes 1 to 4 are 0, 0, 0, 3.
    byte[] array = new byte[5 + data.length];
    array[0] = getTypeCode();
    array[4] = (byte) (length & 0xFF);
    array[3] = (byte) (length >> 8 & 0xFF);
    array[2] = (byte) (length >> 16 & 0xFF);
    array[1] = (byte) (length >> 24 & 0xFF);
    System.arraycopy(data, 0, array, 5, data.length);
    return array;
  }

  @Override
  public byte[] getData() {
    return data;
  }

  @Override
  public String getTypeName() {
    return "ByteArray";
  }

  @Override
  public byte getTypeCode() {
    return 83;
  }

  private boolean isSized(byte[] data) {
    return (data != null) && (data.length == length);
  }

  @Override
  public boolean isValid() {
    return isSized(getData());
  }

  @Override
  public int getSize() {
    return data.length + 5;
  }

  @Override
  public void setData(byte[] data) {
    // Rejects null so that encode and getSize can rely on data; an element made with the
    // no-argument constructor has no data until setData or readPayload runs.
    if (data != null) {
      length = data.length;
      this.data = data;
    } else {
      throw new NullPointerException(" "
          + Log.getResource("BYTEARRAY_NULL") + " ");
    }
  }

  @Override
  public void readPayload(DataInputStream in) throws IOException {
    int l = in.readInt();
    // A negative length from the stream is rejected before anything is allocated.
    if (l < 0) {
      throw new IOException("Invalid ByteArray element length: " + l);
    }
    data = readBytes(in, l);
    length = l;
  }

  // reads exactly count bytes, growing the buffer only as data arrives
  private static byte[] readBytes(DataInputStream in, int count)
      throws IOException {
    // Example: a count of 20000 is read in pieces of at most 8192 bytes; a count of 0 returns an
    // empty array without reading, and a stream that ends early gives EOFException.
    int chunk = Math.min(count, 8192);
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
    byte[] buf = new byte[chunk];
    int remaining = count;
    while (remaining > 0) {
      int n = in.read(buf, 0, Math.min(remaining, buf.length));
      if (n < 0) {
        throw new EOFException();
      }
      out.write(buf, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  @Override
  public void readFrom(DataInputStream in) throws IOException {
    readPayload(in);
  }

  @Override
  public void writeTo(DataOutputStream out) throws IOException {
    out.write(encode());
  }
}
