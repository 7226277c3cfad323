/*
 * Guesses the character encoding of raw bytes. A recognized byte-order mark decides at once.
 * Otherwise the ICU CharsetDetector is called by reflection when it is on the classpath, and
 * failing that the caller's default or ISO-8859-1 is returned. getOffsetAfterBOM repeats the same
 * mark checks to report how many leading bytes to skip, so the two methods must be changed
 * together.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.lang.reflect.Method;

/**
 * Helper utility to determine a byte array's content
 * encoding.
 */
public final class RawContentEncoding {

  /**
   * <p>Guesses the encoding of a byte array, falling back to ISO-8859-1.</p>
   */
  public static String guessEncoding(final byte[] rawContent) {
    return guessEncoding(rawContent, DEFAULT_ENCODING);
  }

  /**
   * <p>Checks for a known byte-order mark, then uses the ICU charset detector
   * if it is available.</p>
   *
   * @param rawContent
   *          Content to measure
   * @param defaultEncoding
   *          Encoding Type to use when no others can be established
   * @return Measured Encoding Type
   */
  public static String guessEncoding(final byte[] rawContent, final String defaultEncoding) {
    // check for known byte-order mark identifiers on the first four bytes of the content
    if ((rawContent != null ? rawContent.length : 0) >= 4) {
      // Marks are checked only when at least four bytes exist, so two- or three-byte input goes
      // straight to detection. A null array counts as length zero.
      if (((rawContent[0]) & 0xff) == 0x00 && ((rawContent[1]) & 0xff) == 0x00 && ((rawContent[2]) & 0xff) == 0xfe && ((rawContent[3]) & 0xff) == 0xff) {
        return UTF32BE;
      } else if (((rawContent[0]) & 0xff) == 0xff && ((rawContent[1]) & 0xff) == 0xfe) {
        // The UTF-32LE mark begins with the UTF-16LE mark, so the two trailing zero bytes are
        // tested first. For example, FF FE 41 00 has no such zeros and gives UTF-16LE.
        if (((rawContent[2]) & 0xff) == 0x00 && ((rawContent[3]) & 0xff) == 0x00) {
          return UTF32LE;
        }
        return UTF16LE;
      } else if (((rawContent[0]) & 0xff) == 0xfe && ((rawContent[1]) & 0xff) == 0xff) {
        return UTF16BE;
      } else if (((rawContent[0]) & 0xff) == 0xef && ((rawContent[1]) & 0xff) == 0xbb && ((rawContent[2]) & 0xff) == 0xbf) {
        return UTF8;
      } else if (((rawContent[0]) & 0xff) == 0x0e && ((rawContent[1]) & 0xff) == 0xfe && ((rawContent[2]) & 0xff) == 0xff) {
        return SCSU;
      }
    }

    try {
      // use the ICU charset detector if it is on the classpath
      final Class charsetDetector = Class.forName("com.ibm.icu.text.CharsetDetector");
      if (rawContent != null && charsetDetector != null) {
        Object detectorInstance = charsetDetector.newInstance();
        // Methods are looked up by name so this class compiles without ICU. setText takes the byte
        // array, detect returns the best match, and getName gives that match's charset name.
        Method setTextMethod = charsetDetector.getMethod("setText", rawContent.getClass());
        setTextMethod.invoke(detectorInstance, new Object[] {rawContent});
        Method detectMethod = charsetDetector.getMethod("detect");
        // If detect returns null, the getClass call on the next line throws and the default is
        // used.
        Object detectedMatch = detectMethod.invoke(detectorInstance);
        Method getNameMethod = detectedMatch.getClass().getMethod("getName");
        return (String) getNameMethod.invoke(detectedMatch);
      }
    } catch (Exception e) {
      // Swallow errors
    }

    // A null caller default falls back to ISO-8859-1, so this line never returns null.
    return defaultEncoding != null ? defaultEncoding : DEFAULT_ENCODING;
  }

  /**
   * Determines number of bytes the Byte Order Mark takes up based on
   * byte-order mark examination
   *
   * @param rawContent Content to examine
   * @return Number of Byte Order Mark Bytes
   */
  public static int getOffsetAfterBOM(byte[] rawContent) {
    // Byte counts follow the marks recognized in guessEncoding: 4 for UTF-32, 2 for UTF-16, and 3
    // for UTF-8 and SCSU. For example, an EF BB BF prefix returns 3, so decoding starts at index
    // 3. Content shorter than four bytes always returns 0.
    if ((rawContent != null ? rawContent.length : 0) >= 4) {
      if (((rawContent[0]) & 0xff) == 0x00 && ((rawContent[1]) & 0xff) == 0x00 && ((rawContent[2]) & 0xff) == 0xfe
              && ((rawContent[3]) & 0xff) == 0xff) {
        return 4;
      } else if (((rawContent[0]) & 0xff) == 0xff && ((rawContent[1]) & 0xff) == 0xfe) {
        if (((rawContent[2]) & 0xff) == 0x00 && ((rawContent[3]) & 0xff) == 0x00) {
          return 4;
        }
        return 2;
      } else if (((rawContent[0]) & 0xff) == 0xfe && ((rawContent[1]) & 0xff) == 0xff) {
        return 2;
      } else if (((rawContent[0]) & 0xff) == 0xef && ((rawContent[1]) & 0xff) == 0xbb && ((rawContent[2]) & 0xff) == 0xbf) {
        return 3;
      } else if (((rawContent[0]) & 0xff) == 0x0e && ((rawContent[1]) & 0xff) == 0xfe && ((rawContent[2]) & 0xff) == 0xff) {
        return 3;
      }
    }
    return 0;
  }

  private static final String DEFAULT_ENCODING = "ISO-8859-1";

  /**
   * constants used for raw content identification.
   */
  private static final String UTF32BE = "UTF-32BE";
  private static final String UTF32LE = "UTF-32LE";
  private static final String UTF16BE = "UTF-16BE";
  private static final String UTF16LE = "UTF-16LE";
  private static final String UTF8 = "UTF-8";
  private static final String SCSU = "SCSU";
}
