/*
 * Compresses bytes with an LZSS scheme into a DataBuffer sink. Each token is either a 0 flag bit
 * and a literal byte, or a 1 flag bit, a 12-bit window index and a 4-bit length. Matches are
 * looked up in a 4096-byte ring window that persists across writes, so later writes can refer to
 * earlier ones. Each write call pads its last partial byte, so every write ends byte-aligned in
 * the sink.
 */
package net.rim.ippp.html.handler.rewrite;

import java.io.IOException;
import java.io.OutputStream;

import net.rim.device.api.util.server.DataBuffer;

public class LzssOutputStream extends OutputStream {

  private final static int BYTE_BITS = 8;
  private final static int OFFSET_BITS = 12;
  private final static int LENGTH_BITS = 4;
  private final static int WINDOW_SIZE = 1 << 12; // 4096
  private final static int MAX_MATCH = 1 << 4; // 16
  private final static int WINDOW_LIMIT = WINDOW_SIZE - MAX_MATCH;
  private static final int MIN_MATCH = 1;
  private byte[] window;
  /**
   * Count of valid window bytes, growing up to 4095.
   */
  private int windowFill;
  private int windowPos;
  private int matchLength;
  private int matchOffset;
  private int bitBuffer;
  private int bitCount;
  private DataBuffer sink;
  private boolean closed;

  public LzssOutputStream(DataBuffer sink) {
    this.sink = sink;
    window = new byte[WINDOW_SIZE];
  }

  public void write(byte[] data, int off, int len) throws IOException {
    encode(data, off, off + len);
  }

  public void write(int b) throws IOException {
    encode(new byte[]{(byte) b}, 0, 1);
  }

  public void close() throws IOException {
    if (closed)
      throw new IOException("LZSSOutputStream allready closed");
    flush();
    closed = true;
  }

  private void encode(byte[] data, int start, int end) {
    while (start < end) {
      findLongestMatch(data, start, end);
      emitToken(data, start, end);
      start = appendToWindow(data, start, end);
    }
    if (bitCount > 0) {
      // Left-aligns the leftover bits in one final byte, padding with zeros.
      sink.write(bitBuffer << (BYTE_BITS - bitCount));
      bitCount = 0;
      bitBuffer = 0;
    }
  }

  /**
   * Finds the longest match in the window and sets matchLength and matchOffset accordingly
   */
  private void findLongestMatch(byte[] data, int offset, int end) {
    int maxLength = 0;
    matchLength = 0;
    matchOffset = 0;
    
    // Scans every filled distance back from windowPos; on ties the nearest match is kept, because
    // only a strictly longer one replaces it.
    for (int offsetTmp = 1; offsetTmp <= windowFill; offsetTmp++) {
      int aitmp = windowPos - offsetTmp;
      int c = window[(aitmp + window.length) % window.length];
      if (c == data[offset]) {
        int i = 1;
        while (i + offset < end && (window[(aitmp + i + window.length) % window.length] == data[i + offset])) {
          i++;
          // Lengths stop at 15, so they fit the 4-bit length field.
          if (i > MAX_MATCH - 2) 
            break;
        }
        if (matchLength < i) {
          matchLength = i;
          // The stored offset is an absolute window index, not a distance.
          matchOffset = (aitmp + window.length) % window.length;
        }
      }
    }
  }

  /**
   * Appends bytes to the rolling window buffer
   */
  private int appendToWindow(byte[] data, int offset, int end) {
    // A length of one was sent as a literal, so one byte is consumed either way.
    int length = matchLength <= 1 ? 1 : matchLength;
    for (int j = 0; j < length; j++) {
      window[windowPos] = data[offset++];
      windowPos++;
      windowPos = windowPos % window.length;
      if (windowPos > windowFill) {
        windowFill++;
      }
    }
    return offset;
  }
  
  /**
   * Appends bits to the bit buffer, and writes those bits to sink
   */
  private void writeBits(int value, int numBits) {
    bitBuffer <<= numBits;
    bitBuffer |= value;
    bitCount += numBits;

    while (bitCount > BYTE_BITS) {
      sink.write(bitBuffer >>> (bitCount - BYTE_BITS));
      bitCount -= BYTE_BITS;
    }
  }

  /**
   * Emits the bit encoded sequence to sink
   */
  private void emitToken(byte[] data, int start, int end) {
    // For abab the first two bytes go out as 9-bit literals and the rest as one 17-bit match with
    // index 0 and length 2; 35 bits plus padding make five bytes.
    if (matchLength <= 1) {
      // literal: flag bit 0 followed by the byte
      writeBits(0, 1);
      writeBits(data[start] & 0xff, BYTE_BITS);
    } else {
      // match: flag bit 1, 12-bit window offset, 4-bit length
      writeBits(1, 1);
      writeBits(matchOffset, OFFSET_BITS);
      writeBits(matchLength, LENGTH_BITS);
    }
  }
}
