package net.rim.utility.buffer;

import java.nio.ByteBuffer;
import java.util.StringTokenizer;

/**
 * A read-only {@link ByteBufferReader} which generates bytes from a set of hexadecimal values
 * separated by spaces in an encoded string.
 * <p>
 * Note that the length of sections between spaces must be a multiple of two.
 * The following will fail: {@code new HexBuffer("1 2 3");}
 */
public class HexBuffer extends ByteBufferReader {
  
  private static final int RADIX = 16;
  
  private static final String SEPARATOR = " ";
  
  /**
   * Parses the given hexadecimal string separated by spaces into an array of bytes.
   * This is the same as calling {@link #parseHexWithDelimiters(String, String)} with {@link #SEPARATOR}.
   */
  public static byte[] parseHex(String toParse) {
    return parseHexWithDelimiters(toParse, SEPARATOR);
  }
  
  /**
   * Parses the given hexadecimal string separated by the delimiters into an array of bytes.
   */
  public static byte[] parseHexWithDelimiters(String toParse, String delimiters) {
    StringTokenizer tkz = new StringTokenizer(toParse, delimiters);
    
    int tokenCount = tkz.countTokens();
    // Each nonempty token yields at least one byte, so the token count is the smallest possible
    // size. Example: "0a0b 0c" has 2 tokens and gives 3 bytes.
    ExpandableBuffer out = new ExpandableBuffer(tokenCount);
    
    while (tkz.hasMoreTokens()) {
      String token = tkz.nextToken();
      // An odd-length token is rejected before any of its bytes are written.
      if (token.length() % 2 != 0) {
        throw new IllegalArgumentException("Malformed hex string: " + toParse);
      }
      //write all character pairs
      for (int i = 0, end = token.length(); i < end; i += 2) {
        // Character.digit returns -1 for a character that is not a hex digit.
        int hi = Character.digit(token.charAt(i), RADIX);
        int lo = Character.digit(token.charAt(i + 1), RADIX);
        if (hi < 0 || lo < 0) {
          throw new IllegalArgumentException("Malformed hex string: " + toParse);
        }
        hi = (hi & 0x0F) << 4; 
        lo = lo & 0x0F;
        // Per its javadoc, writeShort writes only the low byte, so each character pair becomes one
        // byte.
        out.writeShort((short) (hi | lo));
      }
    }
    // If every token was one byte, the array never grew and is exactly full, so it is returned
    // without copying. Otherwise a trimmed copy is returned.
    return tokenCount == out.size() ? out.array() : out.asByteArray();
  }

  private final ByteBuffer buffer;
  
  /**
   * Construct with a string containing sequences of hexadecimal values
   * @param toParse The hex string to parse
   */
  public HexBuffer(String toParse) {
    buffer = ByteBuffer.wrap(parseHex(toParse));
  }

  @Override
  protected ByteBuffer buf() {
    return buffer;
  }
}
