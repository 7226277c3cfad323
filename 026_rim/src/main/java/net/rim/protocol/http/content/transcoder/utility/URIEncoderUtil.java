/*
 * Percent-encodes strings for URIs after trimming them. encode escapes only the characters in the
 * mark set. encodeNonUSASCII escapes spaces and turns every character above 127 into its UTF-8
 * bytes. writeByte writes each byte as %XX with uppercase hex.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.util.BitSet;

public class URIEncoderUtil {

  /**
   * Characters that encode escapes. Any character outside the set, including every character above
   * 255, is copied unchanged.
   */
  static final BitSet mark = new BitSet(256);
  static {
    mark.set('{');
    mark.set('}');
    mark.set('[');
    mark.set(']');
    mark.set('<');
    mark.set('>');
    mark.set('|');
    mark.set('~');
    mark.set('#');
    mark.set('^');
    mark.set(' ');
    mark.set('\\');
    mark.set('`');
    mark.set('\"');
  }
  
  public static String encode(String input) {
    // Null and empty input are returned as is. Otherwise surrounding whitespace is trimmed before
    // encoding, so " a b " becomes a%20b.
    if (input == null || input.length() == 0) return input;
    input = input.trim();
    final StringBuffer retValue = new StringBuffer(input.length());
    for (int i = 0; i < input.length(); i++) {
      final char ch = input.charAt(i);
      if (mark.get(ch)) {
        writeByte(retValue, ch);
      } else {
        retValue.append(ch);
      }
    }
    return retValue.toString();
  }
  
  public static String encodeNonUSASCII(String input) {
    if (input == null || input.length() == 0) return input;
    input = input.trim();
    
    final StringBuffer retValue = new StringBuffer(input.length());
    for (int i = 0; i < input.length(); i++) {
      final int ch = input.charAt(i);
      if (ch > 127) { // non-US ASCII char. Need to encode this char
        writeUTF8Char(retValue, ch);
      } else {
        // Space is the only ASCII character escaped here, so a quote or brace passes through raw.
        if (ch == 32) { // we only encode space in this function
          writeByte(retValue, ch);
        } else {
          retValue.append((char)ch);
        }
      }
    }
    return retValue.toString();
  }
  
  private static void writeByte(final StringBuffer buf, final int ret) {
    buf.append( '%' );
    // Writes the low eight bits as two hex digits; for example, 32 gives %20 and 123 gives %7B.
    buf.append( Character.toUpperCase( Character.forDigit( ( ret >> 4 ) & 0xf, 16 ) ) );
    buf.append( Character.toUpperCase( Character.forDigit( ret & 0xf, 16 ) ) );
  }
  
  private static void writeUTF8Char(final StringBuffer buf, final int ch) {
    if (ch <= 127) {
      writeByte(buf, ch);
      
    } else if (ch <= 0x07ff) {
      // Two-byte form: for example, 0xE9 gives 0xC3 then 0xA9, written as %C3%A9.
      writeByte(buf, 0xc0 | (ch >> 6));
      writeByte(buf, 0x80 | (0x3f & ch));
      
    } else if (ch <= 0xffff) {
      // Three-byte form: for example, 0x20AC gives %E2%82%AC.
      writeByte(buf, 0xe0 | (ch >> 12));
      writeByte(buf, 0x80 | (0x3f & (ch >> 6)));
      writeByte(buf, 0x80 | (0x3f & ch));
      
    } else { // four-byte sequence
      
      final int planeBits = (ch >> 16) + 1;
      writeByte( buf, 0xf0 | ( planeBits >> 2 ) );
      writeByte( buf, 0x80 | ( ( 0x03 & planeBits ) << 4 ) | ( ( ch >> 12 ) & 0x0f ) );
      writeByte( buf, 0x80 | ( ( ch >> 6) & 0x3f ) );
      writeByte( buf, 0x80 | ( ( ch ) & 0x3f ) );
    }
  }
}
