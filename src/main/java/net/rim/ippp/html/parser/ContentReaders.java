package net.rim.ippp.html.parser;

import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides utility/helper methods related to reading and decoding HTTP
 * responses.
 */
public final class ContentReaders {

  /**
   * prevent instantiation of this class
   */
  private ContentReaders() {
  }
  /*
   * Charset aliases that are mapped to the charset used for decoding.
   */
  private static final Map CHARSET_ALIASES;
  static {
    // Keys are lowercase because resolveCharset lowercases the name before the lookup. The values
    // must be names that the String(byte[], String) constructor accepts.
    CHARSET_ALIASES = new HashMap();
    CHARSET_ALIASES.put("iso-8859-8-i", "iso-8859-8");
    CHARSET_ALIASES.put("iso_8859-8-i", "iso-8859-8");
    CHARSET_ALIASES.put("iso-8859-8-e", "iso-8859-8");
    CHARSET_ALIASES.put("iso_8859-8-e", "iso-8859-8");
    CHARSET_ALIASES.put("iso-8859-6-i", "iso-8859-6");
    CHARSET_ALIASES.put("iso_8859-6-i", "iso-8859-6");
    CHARSET_ALIASES.put("iso-8859-6-e", "iso-8859-6");
    CHARSET_ALIASES.put("iso_8859-6-e", "iso-8859-6");
    CHARSET_ALIASES.put("iso-8859-8i", "iso-8859-8");
    CHARSET_ALIASES.put("visual", "iso-8859-8");
  }

  /**
   * Decodes a byte array into an HTML reader using the given encoding.
   *
   * @param bodyBytes    byte array contents encoded as 8859_1 or similar
   * @param encoding     the encoding
   *
   * @return             the HTML reader, or null if there are no bytes
   */
  public static Reader decodeBytes(byte[] bodyBytes, String encoding) {
    // An empty array returns null rather than an empty reader. A null array throws
    // NullPointerException.
    if (bodyBytes.length > 0) {
      String charset = resolveCharset(encoding);
      // us-ascii is decoded as iso-8859-1
      if (charset.equalsIgnoreCase("us-ascii"))
        charset = "iso-8859-1";
      String resultBody = null;
      try {
        resultBody = new String(bodyBytes, charset);
      } catch (UnsupportedEncodingException ueex) {
        // in case the charset wasn't understood, fall back to iso-8859-1
        try {
          resultBody = new String(bodyBytes, "iso-8859-1");
        } catch (UnsupportedEncodingException subEx) {
          // last resort: the platform default charset
          resultBody = new String(bodyBytes);
        }
      }
      StringReader strReader = new StringReader(resultBody);
      return new HtmlReader(strReader);
    }

    return null;
  }

  private static String resolveCharset(String charset) {
    // The encoding must not be null. Names with no alias are returned unchanged, in their original
    // case.
    String charsetOverride = (String) CHARSET_ALIASES.get(charset.toLowerCase());
    if (charsetOverride != null) {
      return charsetOverride;
    }
    return charset;
  }

}
