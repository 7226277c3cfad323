/*
 * Collects bytes written one at a time into an internal array and returns a copy trimmed to
 * exactly the bytes written so far.
 */
package net.rim.ippp.wml.transcode;

public final class ByteArrayBuilder {

  public ByteArrayBuilder() {
    this.data = new byte[initialSize];
    this.size = 0;
  }


  public byte[] toByteArray() {
    byte[] copy = new byte[size];
    System.arraycopy(data, 0, copy, 0, size);
    return copy;
  }


  public void writeBytes(byte[] bytes) {
    for (int i=0; i<bytes.length; i++) {
      writeByte(bytes[i]);
    }
  }

  public void writeByte(int b) {
    if (size == capacity) {
      // Capacity grows linearly by 15, not by doubling: the 16th byte grows it to 30 and the 31st
      // to 45.
      capacity += initialSize;
      byte[] array = new byte[capacity];
      System.arraycopy(data, 0, array, 0, size);
      data = array;
    }
    data[size] = (byte)b;
    size++;
  }


  private static final int initialSize = 15;

  private int capacity = initialSize;
  private int      size;
  private byte[] data;

}
