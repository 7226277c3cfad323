package net.rim.protocol.http.content.transcoder.html;

import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides a mapping from encodings which are something other than raw mappings
 * to Java encodings to use when converting them to a string.
 */
public final class RawContentReader {

   private RawContentReader() {
      // prevent construction
   }

   // a list of oddball encodings which need to map to Java encodings with a
   // different name
   private static final Map ENCODING_MAP = new HashMap();
   static {
      // Keys must be lower-case because getJavaEncoding lowers the charset before lookup.
      ENCODING_MAP.put("iso-8859-8-i", "iso-8859-8");
      ENCODING_MAP.put("iso_8859-8-i", "iso-8859-8");
      ENCODING_MAP.put("iso-8859-8-e", "iso-8859-8");
      ENCODING_MAP.put("iso_8859-8-e", "iso-8859-8");

      ENCODING_MAP.put("iso-8859-6-i", "iso-8859-6");
      ENCODING_MAP.put("iso_8859-6-i", "iso-8859-6");
      ENCODING_MAP.put("iso-8859-6-e", "iso-8859-6");
      ENCODING_MAP.put("iso_8859-6-e", "iso-8859-6");

      ENCODING_MAP.put("iso-8859-8i", "iso-8859-8");

      ENCODING_MAP.put("visual", "iso-8859-8");
   }

   /**
    * Returns a Reader over the raw contents decoded with the given charset, falling back
    * to iso-8859-1 and then the platform default, or null if the contents are empty.
    */
   public static Reader getReader(byte[] contents, String charset) {

      // Empty contents give null rather than an empty reader. charset must not be null because its
      // name is lowered for the lookup.
      if (contents.length > 0) {

         String encoding = getJavaEncoding(charset);
         // ISO-8859-1 maps every byte to a character, so bytes above 0x7F in content labelled
         // US-ASCII survive decoding.
         if (encoding.equalsIgnoreCase("us-ascii")) {
            encoding = "iso-8859-1";
         }

         String bytesAsString = null;
         try {
            bytesAsString = new String(contents, encoding);
         } catch (UnsupportedEncodingException e) {
            try {
               // An unsupported charset name falls back to iso-8859-1, and failing that, to the
               // platform default.
               bytesAsString = new String(contents, "iso-8859-1");
            } catch (UnsupportedEncodingException e2) {

               bytesAsString = new String(contents);
            }
         }

         return new WindowsCompatibleReader(new StringReader(bytesAsString));

      } else {
         // the original content was empty
      }

      return null;
   }

   private static String getJavaEncoding(String meaningDistinctionEncoding) {
      String convertedEncoding = (String) ENCODING_MAP.get(meaningDistinctionEncoding.toLowerCase());

      if (convertedEncoding == null) {
         return meaningDistinctionEncoding;
      } else {
         return convertedEncoding;
      }
   } // getJavaEncoding

}
