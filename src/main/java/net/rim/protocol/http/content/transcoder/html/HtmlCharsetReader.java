package net.rim.protocol.http.content.transcoder.html;

import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for HTML charset handling
 * 
 */
public final class HtmlCharsetReader {

  /**
   * A Map of HTML charset aliases to Java encoding names.
   */
  private static final Map charsetAliases = new HashMap();

  static {

    // Maps the "-i"/"-e" and "visual" labels onto the base ISO charset name so that new String can
    // resolve them.
    charsetAliases.put( "iso-8859-8-i", "iso-8859-8" );
    charsetAliases.put( "iso_8859-8-i", "iso-8859-8" );
    charsetAliases.put( "iso-8859-8-e", "iso-8859-8" );
    charsetAliases.put( "iso_8859-8-e", "iso-8859-8" );
    charsetAliases.put( "iso-8859-6-i", "iso-8859-6" );
    charsetAliases.put( "iso_8859-6-i", "iso-8859-6" );
    charsetAliases.put( "iso-8859-6-e", "iso-8859-6" );
    charsetAliases.put( "iso_8859-6-e", "iso-8859-6" );

    charsetAliases.put( "iso-8859-8i", "iso-8859-8" );

    charsetAliases.put( "visual", "iso-8859-8" );
  }

  /** Standard constructor, not meant to be invoked. */
  private HtmlCharsetReader() {
  }

  /**
   * Decodes the bytes with the given charset, falling back to ISO-8859-1.
   * Returns null for empty input.
   */
  public static Reader decodeToReader( byte[] bytes, final String charsetName ) {
    Reader htmlReader = null;
    // Empty input returns null rather than an empty reader. A null array or charset name throws.
    if( bytes.length > 0 ) {
      String javaCharsetName = getJavaEncoding( charsetName );
      // us-ascii is widened to iso-8859-1, which maps every byte value to one character.
      if( javaCharsetName.equalsIgnoreCase( "us-ascii" ) ) {
        javaCharsetName = "iso-8859-1";
      }

      String htmlUnicode = null;
      try {
        htmlUnicode = new String( bytes, javaCharsetName );
      } catch( UnsupportedEncodingException uee ) {
        // If the charset is unknown, this tries iso-8859-1 and then the platform default, so
        // decoding never fails on the charset name.
        try {
          htmlUnicode = new String( bytes, "iso-8859-1" );
        } catch( UnsupportedEncodingException uee2 ) {
          htmlUnicode = new String( bytes );
        }
      }
      htmlReader = new CharsetFixingReader( new StringReader( htmlUnicode ) );
    }
    return htmlReader;
  }

  /**
   * Converts HTML charset name to Java encoding name.
   * If there is no alias, simply returns the input string.
   */
  private static String getJavaEncoding( final String charsetName ) {
    // Lookup is case-insensitive. Unlisted names pass through unchanged.
    String result = (String) charsetAliases.get( charsetName.toLowerCase() );
    if( result == null ) {
      result = charsetName;
    }
    return result;
  }

}
