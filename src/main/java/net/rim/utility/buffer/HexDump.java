package net.rim.utility.buffer;

/**
 * An expandable buffer which can format its contents as a hexadecimal string,
 * also capable of dumping byte arrays into hexadecimal strings.
 * 
 * @see HexBuffer
 */
public class HexDump extends ExpandableBuffer {

	private static final String SEPARATOR = " ";

	private static final String NEWLINE = "\n";

  /**
   * Equivalent to {@link #formatHex(byte[], int, int)} with
   * {@code countBytes} of 1 and no {@code maxLineLength}.
   */
  public static String toHexString(byte[] bytes) {
    // A maxLineLength of -1 disables newlines.
    return formatHex(bytes, 1, -1);
  }

  /**
   * Options for dumping the {@code bytes} into a {@link String}
   * @param bytes The bytes to dump into a {@link String}
   * @param countBytes Controls how often spaces are printed. If {@code <= 0}, then no spaces will be printed
   * @param maxLineLength Controls how often newlines are printed. If {@code <= 0}, then no newlines will be printed
   * @return The bytes as a hexadecimal {@link String}, separated into lines and groups
   */
  public static String formatHex(byte[] bytes, int countBytes, int maxLineLength) {
    HexDump dump = new HexDump();
    dump.write(bytes);
    return dump.format(countBytes, maxLineLength);
  }

  public String toSpacedHex() {
    return format(1, -1);
  }

  public String format(int countBytes, int maxLineLength) {
    StringBuilder out = new StringBuilder();
    int currCount = 0;
    int currLine = 0;
    // The reader shares the internal array, so no copy is made.
    MarkableByteSource bufSrc = toBlock(false);
    while (bufSrc.remaining() > 0) {
      String chunk = Integer.toHexString(bufSrc.readUnsignedByte());
      // Integer.toHexString adds no leading zero, so 0x0a gives "a", which is padded to "0a".
      if (chunk.length() < 2) {
        out.append(0); // Pad to two digits
      }
      out.append(chunk);
      currCount++;
      // The separator follows after countBytes bytes. Example: countBytes 1 turns 01 02 03 into
      // "01 02 03".
      if (countBytes > 0 && currCount >= countBytes) {
        currCount = 0;
        out.append(SEPARATOR);
        currLine++;
      }
      // currLine counts separators, not bytes.
      if (maxLineLength > 0 && currLine > maxLineLength) {
        currLine = 0;
        out.append(NEWLINE);
      }
    }

    // trim drops a trailing separator or newline.
    return out.toString().trim();
  }

}
