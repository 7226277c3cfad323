package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.IOException;
import java.io.OutputStream;

import net.rim.device.api.util.server.DataBuffer;

/**
 * LZSS compression algorithm bit writer. Each token is a 1 bit flag followed by either an 8 bit literal, or a 12 bit window offset
 * and a 4 bit match length.
 */
public class LzssOutputStream extends OutputStream {

  private static final int LITERAL_BITS = 8;
  private static final int OFFSET_BITS = 12;
  private static final int LENGTH_BITS = 4;
  /**
   * A 4096-byte window, so any position fits in the 12-bit offset.
   */
  private static final int WINDOW_SIZE = 1 << OFFSET_BITS;
  private static final int HASH_SIZE = 1 << LENGTH_BITS;
  private static final int MAX_CHUNK = (1 << OFFSET_BITS) - (1 << LENGTH_BITS);

  private static final int FLAG_BITS = 1;

  private boolean closed;

  /** Sliding window of the most recently written bytes. */

  private byte[] window;

  // number of valid bytes in the window, and the next write position in it
  private int windowFill;
  private int windowPos;

  private int matchLength;
  private int matchOffset;

  private int bitBuffer;
  private int bitCount;

  private DataBuffer sink;

  /**
   * Creates a stream that writes the compressed bits into the given buffer.
   */
  public LzssOutputStream(DataBuffer sink) {
    this.sink = sink;
    this.window = new byte[WINDOW_SIZE];

  }

  /**
   * writeBytes takes an exclusive end index, hence offset plus length.
   */
  public void write(byte[] data, int offset, int length) {
    writeBytes(data, offset, offset + length);
  }

  /**
   * @see java.io.OutputStream#write(int)
   */
  public void write(int inputByte) {

    byte[] singleByteArray = new byte[] { (byte) inputByte };
    this.writeBytes(singleByteArray, 0, singleByteArray.length);
  }

  /**
   * A second close throws. Nothing is left buffered at this point, because writeBytes pads at the
   * end of every call.
   */
  public void close() throws IOException {
    if (this.closed) {
      throw new IOException("LZSSOutputStream allready closed");
    }
    flush();

    this.closed = true;
  }

  /**
   * Compresses the given bytes, then pads and writes out any bits left in the bit buffer.
   * 
   * @param newByteArray
   *          Incoming byte data
   * @param start
   *          First byte to process
   * @param end
   *          One more than index of last byte to process
   */
  private void writeBytes(byte[] newByteArray, int start, int end) {

    while (start < end) {
      // the length and offset of the best match are stored in fields
      findMatch(newByteArray, start, end);
      writeToken(newByteArray, start, end);

      // the appendToWindow method returns the byte index to continue the compression
      start = appendToWindow(newByteArray, start, end);
    }
    // push out the data that could be left in the bit buffer
    if (this.bitCount > 0) {
      // The last partial byte is padded with zero bits on every call, so each write ends
      // byte-aligned. A one-byte write() is 9 bits and costs 2 output bytes.
      sink.write(this.bitBuffer << (8 - this.bitCount));
      this.bitCount = 0;
      this.bitBuffer = 0;
    }
  }

  /**
   * Finds the longest match for the incoming bytes in the sliding window.
   * 
   * @param newByteArray
   *          The array of byte data that will be the incoming data.
   * @param start
   *          The index of the first byte to match.
   * @param end
   *          One more than the index of the last byte that may be matched.
   */
  private void findMatch(byte[] newByteArray, int start, int end) {

    int bestLength = 0;
    int bestStart = 0;

    // for each data byte in the sliding window
    for (int windowIndex = 1; windowIndex <= this.windowFill; windowIndex++) {
      // calculate the position in the circular buffer
      int windowStart = (this.windowPos - windowIndex + this.window.length) % this.window.length;
  
      // Positions whose first byte differs are skipped before the match is extended.
      if (this.window[windowStart] != newByteArray[start]) {
        continue;
      }
      // look for longest match
      int matchLength = 1;
      // Matches stop at end and at length 15, the largest value the 4-bit length field holds.
      for (; (start + matchLength < end) && (this.window[(this.windowPos - windowIndex + this.window.length + matchLength)
          % this.window.length] == (newByteArray[start + matchLength])) && matchLength <= 14; matchLength++)
        ;
      // The scan runs from the newest byte backwards, and the strict < keeps the most recent start
      // among matches of equal length.
      if (bestLength < matchLength) {
        bestLength = matchLength;
        bestStart = (this.windowPos - windowIndex + this.window.length) % this.window.length;
      }
    }
    // returns length and offset of the largest match
    this.matchLength = bestLength;
    // The offset is an absolute index into the circular window, not a distance back.
    this.matchOffset = bestStart;
  }

  /**
   * Appends the bytes covered by the current token to the sliding window.
   * 
   * @return the index of the next byte to process
   */
  private int appendToWindow(byte[] newByteArray, int start, int end) {
  
    // A literal consumes one byte; a match consumes matchLength bytes.
    int size = (this.matchLength > 1) ? this.matchLength : 1;
  
    for (int i = 0; i < size; i++) {
      this.window[this.windowPos] = newByteArray[start++];
      this.windowPos++;
      this.windowPos %= this.window.length;
  
      // windowFill follows windowPos on the first pass and stops growing once windowPos wraps to
      // 0.
      if (this.windowPos > this.windowFill) {
        this.windowFill++;
      }
    }
    return start;
  }

  /**
   * Appends bits to the bit buffer and writes out the oldest whole bytes while more than 8 bits are buffered.
   * 
   * @param word
   *          The bits to be written to the bit output stream.
   * @param length
   *          The number of bits to be written out to the bit output stream.
   */
  private void writeBits(int word, int length) {
    this.bitBuffer = this.bitBuffer << length;
    this.bitBuffer |= word;
    this.bitCount += length;

    // Using > rather than >= leaves up to 8 bits buffered for the next token or the final padding.
    while (this.bitCount > 8) {
      // write out oldest bits
      sink.write(this.bitBuffer >>> (this.bitCount - 8));
      this.bitCount -= 8;
    }
  }

  /**
   * Writes the token for the current match: a literal byte or an offset/length pair.
   * 
   * @param newByteArray
   *          Incoming byte data
   * @param start
   *          Index of the byte being encoded
   * @param end
   *          One more than index of last byte to process
   */
  private void writeToken(byte[] newByteArray, int start, int end) {
    // Lengths 0 and 1 are sent as a 9-bit literal, since a 17-bit match would cost more.
    if (this.matchLength <= 1) {
      // match length less than two, write as literal.
      writeBits(0, FLAG_BITS);
      writeBits(newByteArray[start] & 0xff, LITERAL_BITS);
    } else {
      writeBits(1, FLAG_BITS);
      // Example: a match of length 5 at window index 10 is sent as 1, 000000001010, 0101.
      writeBits(this.matchOffset, OFFSET_BITS);
      writeBits(this.matchLength, LENGTH_BITS);
    }
  }
}
