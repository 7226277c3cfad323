/*
 * Converts between bytes and Base64 text that uses the '+' and '/' alphabet with '=' padding. A
 * static table maps each character code to its 6-bit value. decode uses the table to size its
 * output and then packs 6 bits at a time into bytes. encode turns each 3-byte group into 4
 * characters, and the String overloads wrap the array forms and map null to "".
 */
package net.rim.web.utilities.base64;

import net.rim.shared.SharedLogger;

public class Base64
{
  protected static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
  /**
   * Indexed by character code 0..255; any entry not set in the static block stays -1, including
   * '=' and whitespace.
   */
  private static byte[] DECODE_TABLE;

  static
  {
    DECODE_TABLE = new byte[256];
    for (int i = 0; i < 256; i++)
    {
      DECODE_TABLE[i] = -1;
    }
    for (int i = 65; i <= 90; i++)
    {
      DECODE_TABLE[i] = (byte)(i - 65);
    }
    for (int i = 97; i <= 122; i++)
    {
      DECODE_TABLE[i] = (byte)(26 + i - 97);
    }
    for (int i = 48; i <= 57; i++)
    {
      DECODE_TABLE[i] = (byte)(52 + i - 48);
    }
    // '+' and '/' take the last two digit values, 62 and 63.
    DECODE_TABLE[43] = 62;
    DECODE_TABLE[47] = 63;
  }

  public static byte[] decode(char[] encodedString)
  {
    int lengthWithoutPadding = encodedString.length;
    // Characters above 0xFF or mapped to -1 are not counted, so padding and stray characters do
    // not affect the size.
    for (int i = 0; i < encodedString.length; i++)
    {
      if ((encodedString[i] > '\u00ff') || (DECODE_TABLE[encodedString[i]] < 0))
      {
        lengthWithoutPadding--;
      }
    }
    // Every 4 digits give 3 bytes, a leftover 3 gives 2 bytes and a leftover 2 gives 1, while a
    // single leftover digit has under 8 bits and gives none; "TWE=" has 3 digits, so 2 bytes.
    int bytesNeeded = lengthWithoutPadding / 4 * 3;
    if (lengthWithoutPadding % 4 == 3)
    {
      bytesNeeded += 2;
    }
    if (lengthWithoutPadding % 4 == 2)
    {
      bytesNeeded++;
    }
    byte[] decodedBytes = new byte[bytesNeeded];
    int outIndex = 0;
    int shift = 0;
    int currentByte = 0;
    // Bits pile up in currentByte and the top 8 are emitted whenever 8 or more are pending; for 3
    // digits shift goes 6, then 12 to 4 with a byte, then 10 to 2 with a byte.
    for (int i = 0; i < encodedString.length; i++)
    {
      byte value = encodedString[i] > '\u00ff' ? -1 : DECODE_TABLE[encodedString[i]];
      if (value >= 0)
      {
        shift += 6;
        currentByte <<= 6;
        currentByte |= value;
        if (shift >= 8)
        {
          shift -= 8;
          decodedBytes[(outIndex++)] = ((byte)(currentByte >> shift & 0xFF));
        }
      }
    }
    // A count that differs from the precomputed length raises an Error rather than returning a
    // partly filled array.
    if (outIndex != decodedBytes.length)
    {
      throw new Error(SharedLogger.getResource("MISCALCULATED_LENGTH_1") + " " + outIndex + " " + SharedLogger.getResource("MISCALCULATED_LENGTH_2") + " " + decodedBytes.length + ")");
    }
    return decodedBytes;
  }

  public static char[] encode(byte[] bytesToEncode)
  {
    // Rounds up to whole 4-character groups, so 4 bytes give (4+2)/3*4 = 8 characters.
    int encodeLength = (bytesToEncode.length + 2) / 3 * 4;
    char[] encodedString = new char[encodeLength];
    int j = 0;
    for (int i = 0; i < bytesToEncode.length; i += 3)
    {
      // smallPadding is true when a second byte exists and largePadding when a third does; a false
      // flag puts '=' in its slot, so 1 trailing byte ends in "==" and 2 end in "=".
      boolean smallPadding = false;
      boolean largePadding = false;
      int currentTriplet = (0xFF & bytesToEncode[i]) << 8;
      if (i + 1 < bytesToEncode.length)
      {
        currentTriplet |= 0xFF & bytesToEncode[(i + 1)];
        smallPadding = true;
      }
      currentTriplet <<= 8;
      if (i + 2 < bytesToEncode.length)
      {
        currentTriplet |= 0xFF & bytesToEncode[(i + 2)];
        largePadding = true;
      }
      // index 64 of the alphabet is the padding character
      encodedString[(j + 3)] = ALPHABET[(largePadding ? (currentTriplet & 0x3F) : 64)];
      currentTriplet >>= 6;
      encodedString[(j + 2)] = ALPHABET[(smallPadding ? (currentTriplet & 0x3F) : 64)];
      currentTriplet >>= 6;
      encodedString[(j + 1)] = ALPHABET[(currentTriplet & 0x3F)];
      currentTriplet >>= 6;
      encodedString[j] = ALPHABET[(currentTriplet & 0x3F)];

      j += 4;
    }
    return encodedString;
  }

  public static String decode(String s)
  {
    if (s == null) {
      return "";
    }
    return new String(decode(s.toCharArray()));
  }

  public static String encode(String s)
  {
    if (s == null) {
      return "";
    }
    // getBytes here and new String in decode use the platform default charset, so non-ASCII round
    // trips depend on it.
    return new String(encode(s.getBytes()));
  }
}
