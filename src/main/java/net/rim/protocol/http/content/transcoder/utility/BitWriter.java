package net.rim.protocol.http.content.transcoder.utility;

/**
 * Packs values of a given bit width into a byte buffer, most significant bits first.
 *
 */
class BitWriter {

  private byte[] buffer;

  private int byteIndex;

  private int bitOffset;

  public BitWriter() {
  }

  public void reset(byte[] buffer, int start) {
    this.buffer = buffer;
    for (int index = 0; index < this.buffer.length; index++) {
      this.buffer[index] = 0;
    }
    // The first write then advances to buffer[start].
    this.byteIndex = start - 1;
    this.bitOffset = 0;
  }

  /**
   * value must fit in bitCount bits, and bitCount is 1, 2, 4 or 8, so a value never spans two
   * bytes.
   */
  public void writeBits(int value, int bitCount) {
    bitOffset -= bitCount;
    if (bitOffset < 0) {
      bitOffset = 8 - bitCount;
      byteIndex++;
    }
    buffer[byteIndex] |= (value << bitOffset);
  }
}
