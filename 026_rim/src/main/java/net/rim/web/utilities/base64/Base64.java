package net.rim.web.utilities.base64;

import net.rim.shared.SharedLogger;

/**
 * Generic implementation of the Base64 encoding.
 */
public class Base64 {

  /** Carries the alphabet used during encoding. */
  protected static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
      .toCharArray();

  /**
   * Maps each 8-bit character to its 6-bit value. Every entry is first set to -1, so '=' and any
   * character outside the alphabet are skipped during decoding.
   */
  private static byte[] decodeTable = new byte[256];

  static {
    for (int i = 0; i < 256; i++) {
      decodeTable[i] = (byte) -1;
    }

    for (int i = 'A'; i <= 'Z'; i++) {
      decodeTable[i] = (byte) (0 + (i - 'A'));
    }

    for (int i = 'a'; i <= 'z'; i++) {
      decodeTable[i] = (byte) (26 + (i - 'a'));
    }

    for (int i = '0'; i <= '9'; i++) {
      decodeTable[i] = (byte) (52 + (i - '0'));
    }

    decodeTable['+'] = 62;
    decodeTable['/'] = 63;
  }

  /**
   * Decodes a Base64 string of characters into a String
   * @param encoded The String to decode.
   * @return The decoded String.
   */
  public static String decode(String encoded) {
    if (encoded == null) {
      return "";
    }
    // The bytes become a String in the platform default charset. Encoding and decoding only
    // round-trip when both sides use the same default.
    return new String(decode(encoded.toCharArray()));
  }

  /**
   * Decodes an array of characters encoded with Base64 into their corresponding characters from the
   * alphabet.
   * @param encoded The characters to decode.
   * @return The decoded characters.
   */
  public static byte[] decode(char[] encoded) {

    // ignore trailing '='s

    int length = encoded.length;

    for (int i = 0; i < encoded.length; i++) {

      // The 0xFF check must come first; a wider char would index past the 256-entry table.
      if ((encoded[i] > 0xFF) || (decodeTable[encoded[i]] < 0)) {
        length--;
      }
    }

    // 3 bytes per four encoded characters, no padding

    int dataLength = (3 * (length / 4));

    // add two bytes if need padding

    if ((length % 4) == 3) {
      // The length counts valid characters only, e.g. "TWE=" has 3, giving 0 + 2 = 2 bytes. A
      // remainder of 1 adds nothing because 6 bits cannot form a byte.
      dataLength += 2;
    }

    // add one byte if need padding

    if ((length % 4) == 2) {
      dataLength += 1;
    }

    byte[] decoded = new byte[dataLength];

    int bits = 0;
    int accum = 0;

    int index = 0;

    for (int i = 0; i < encoded.length; i++) {

      // skip any characters outside of the 0-255 range or not in the
      // Base64 alphabet

      byte sixBits = (encoded[i] > 0xFF) ? (byte) -1 : decodeTable[encoded[i]];

      if (sixBits >= 0) {

        // accum is never masked. Old bits shift off the top of the int, which is harmless because
        // only the lowest bits+8 bits are read.
        accum <<= 6;
        bits += 6;
        accum |= sixBits;

        if (bits >= 8) {

          bits -= 8;

          decoded[index++] = (byte) ((accum >> bits) & 0xFF);
        }
      }
    }

    // Both passes skip the same characters, so the count should always match the precomputed
    // length.
    if (index != decoded.length) {

      throw new Error(SharedLogger.getResource("MISCALCULATED_LENGTH_1") + " " + index + " "
          + SharedLogger.getResource("MISCALCULATED_LENGTH_2") + " " + decoded.length + ")");
    }

    return decoded;
  }

  /**
   * Encodes a String into Base64 encoding.
   * @param data Data to encode.
   * @return The encoded String.
   */
  public static String encode(String data) {

    if (data == null) {
      return "";
    }

    // getBytes uses the platform default charset.
    char[] charData = encode(data.getBytes());
    return new String(charData);
  }

  /**
   * Encodes a String using the incompatabile MAC version of Base64 encoding.
   * @param data Data to encode.
   * @return The encoded String.
   */
  public static String encodeMac64(final byte[] data) {
    char[] encode = encode(data);

    int encodeLen = encode.length;
    for (int i = 0; i < encodeLen; i++) {
      switch (encode[i]) {
      case '+':
        encode[i] = '.';
        break;
      case '/':
        encode[i] = '_';
        break;
      case '=':
        encode[i] = '-';
        break;
      }
    }
    return new String(encode);
  }

  /**
   * Encodes an array three bytes at a time into the Base64 alphabet.
   * @param raw The array of raw bytes.
   * @return An array of characters that have been encoded with the Base64 encoding.
   */
  public static char[] encode(byte[] raw) {

    // Each 3 input bytes, including a partial last group, become 4 characters. For example, 4
    // bytes give ((4+2)/3)*4 = 8 characters, and empty input gives an empty array.
    char[] encoded = new char[((raw.length + 2) / 3) * 4];

    int index = 0;

    for (int i = 0; i < raw.length; i += 3) {

      int value = (0xFF & (int) raw[i]) << 8;
      boolean haveTwo = false;

      if ((i + 1) < raw.length) {

        value |= (0xFF & (int) raw[i + 1]);
        haveTwo = true;
      }

      value <<= 8;

      boolean haveThree = false;

      if ((i + 2) < raw.length) {

        value |= (0xFF & (int) raw[i + 2]);
        haveThree = true;
      }

      // Index 64 is '=', the padding character for a missing second or third byte.
      encoded[index + 3] = alphabet[(haveThree ? (value & 0x3F) : 64)];

      value >>= 6;

      encoded[index + 2] = alphabet[(haveTwo ? (value & 0x3F) : 64)];

      value >>= 6;

      encoded[index + 1] = alphabet[(value & 0x3F)];

      value >>= 6;

      encoded[index + 0] = alphabet[(value & 0x3F)];

      index += 4;
    }

    return encoded;
  }
}
