/*
 * Packs bit fields into a byte array, high bits first; reset zeroes the whole array and points the
 * first write at the given offset.
 */
package net.rim.protocol.http.content.transcoder.utility;

class BitWriter {
  private byte[] buffer;
  private int bitOffset;
  private int byteIndex;

  public BitWriter() {}

  public void reset(byte[] buffer, int offset) {
    this.buffer = buffer;
    for (int i = 0; i < this.buffer.length; i++) {
      this.buffer[i] = 0;
    }
    byteIndex = offset-1;
    bitOffset = 0;
  }

  public void writeBits(int data, int length) {
    this.bitOffset -= length;
    // A field too long for the bits left in a byte starts a new byte: for example, 3 bits and then
    // 6 bits use two bytes.
    if (bitOffset < 0) {
      bitOffset = 8 - length;
      byteIndex++;
    }
    buffer[byteIndex] |= data << bitOffset;
  }
}
