/*
 * Encodes and decodes Base64 as raw bytes, padding with 0x3d. encode sizes its output with
 * encodedLength and fills it with encodeBlock. decode sizes its output with decodedLength and
 * returns null when decodeBlock rejects the input. The block methods take offsets and counts, so
 * callers such as PgpArmorDecoder can work on part of an array.
 */
package net.rim.ippp.platform.server.gateway.engine.runtime.service.security.pgp;

public final class Base64Codec {
  public static byte[] encode(byte[] s) {
    byte[] d = new byte[encodedLength(s, 0, s.length)];
    encodeBlock(s, 0, s.length, d, 0);
    return d;
  }
  
  /**
   * Rounds up to whole 4-byte groups: n=4 gives 16/3=5, plus 4-1, so 8; n=6 gives exactly 8. The s
   * and p arguments are not read.
   */
  public static int encodedLength(byte[] s, int p, int n) {
    if (n % 3 != 0) return n * 4 / 3 + 4 - n % 3;
    else return n * 4 / 3;
  }
  
  /**
   * Each 3 input bytes become four 6-bit indexes into alphabet. A 2-byte tail is padded with one
   * 0x3d byte and a 1-byte tail with two, so d needs encodedLength bytes from pd.
   */
  public static void encodeBlock(byte[] s, int ps, int ns, byte[] d, int pd) {
    for (int ss = ns; ss > 0; ) {
      if (ss >= 3) {
        d[pd++] = alphabet[(s[ps] & 0xfc) >>> 2];
        d[pd++] = alphabet[((s[ps] & 0x03) << 4) | ((s[ps + 1] & 0xf0) >>> 4)];
        d[pd++] = alphabet[((s[ps + 1] & 0x0f) << 2) | ((s[ps + 2] & 0xc0) >>> 6)];
        d[pd++] = alphabet[s[ps + 2] & 0x3f];
        ss -= 3;
        ps += 3;
      } else if (ss == 2) {
        d[pd++] = alphabet[(s[ps] & 0xfc) >>> 2];
        d[pd++] = alphabet[((s[ps] & 0x03) << 4) | ((s[ps + 1] & 0xf0) >>> 4)];
        d[pd++] = alphabet[(s[ps + 1] & 0x0f) << 2];
        d[pd++] = 0x3d;
        ss -= 2;
      } else if (ss == 1) {
        d[pd++] = alphabet[(s[ps] & 0xfc) >>> 2];
        d[pd++] = alphabet[(s[ps] & 0x03) << 4];
        d[pd++] = 0x3d;
        d[pd++] = 0x3d;
        ss--;
      }
    }
  }
  
  public static byte[] decode(byte[] s) {
    byte[] d = new byte[decodedLength(s, 0, s.length)];
    if (decodeBlock(s, 0, s.length, d, 0)) return d;
    else return null;
  }
  
  /**
   * Gives three bytes per 4 characters, less one per trailing pad byte: 8 characters ending in two
   * pads give 6-2=4. When the count is not divisible by 4, the remainder is added instead.
   */
  public static int decodedLength(byte[] s, int p, int n) {
    int l = 3 * n / 4;
    if (n % 4 != 0) l += n % 4;
    else if (n > 0 && s[p + n - 1] == 0x3d) {
      if (n > 1 && s[p + n - 2] == 0x3d) l -= 2;
      else l--;
    }
    return l;
  }
  
  private static int decodeChar(byte c) {
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    if (c == '+') return 62;
    if (c == '/') return 63;
    if (c == 0x3d) return 64;
    return -1;
  }
  
  /**
   * Returns false for a group shorter than 4 characters, for any byte decodeChar does not know, or
   * for a pad in third place without one in fourth. Decoding stops after the first padded group,
   * so any later characters are ignored.
   */
  public static boolean decodeBlock(byte[] s, int ps, int ns, byte[] d, int pd) {
    for (int ss = ns; ss > 0; ss -= 4) {
      if (ss < 4) return false;
      for (int i = 0; i < 4; i++) {
        if (decodeChar(s[ps + i]) == -1) return false;
      }
      d[pd++] = (byte) (((decodeChar(s[ps]) & 0x3f) << 2) | ((decodeChar(s[ps + 1]) & 0x30) >>> 4));
      if (s[ps + 2] == 0x3d) {
        if (s[ps + 3] == 0x3d) break;
        else return false;
      }
      d[pd++] = (byte) (((decodeChar(s[ps + 1]) & 0x0f) << 4) | ((decodeChar(s[ps + 2]) & 0x3c) >>> 2));
      if (s[ps + 3] == 0x3d) break;
      d[pd++] = (byte) (((decodeChar(s[ps + 2]) & 0x03) << 6) | (decodeChar(s[ps + 3]) & 0x3f));
      ps += 4;
    }
    return true;
  }
  
  private static final byte[] alphabet =
    {
      0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
      0x49, 0x4a, 0x4b, 0x4c, 0x4d, 0x4e, 0x4f, 0x50,
      0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58,
      0x59, 0x5a, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66,
      0x67, 0x68, 0x69, 0x6a, 0x6b, 0x6c, 0x6d, 0x6e,
      0x6f, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76,
      0x77, 0x78, 0x79, 0x7a, 0x30, 0x31, 0x32, 0x33,
      0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x2b, 0x2f
    };
}
