/*
 * Picks a charset name for raw bytes by first matching a byte-order mark, then asking the ICU4J
 * CharsetDetector through reflection when that library is present, and otherwise returning a
 * fallback. getOffsetAfterBOM recognises the same marks in the same order and returns their
 * lengths, so a caller decodes from that offset with the charset returned here; the two tables
 * must change together.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.lang.reflect.Method;

/**
 * Utility class to guess the encoding of a byte buffer
 */
public final class RawContentEncoding {
    private static final String defaultCharset = "ISO-8859-1";

    /**
     * Guess the encoding of a byte array
     *
     * @param buffer
     * @return charset
     */
    public static String guessEncoding(byte[] buffer){
        // Passing the class default means the final fallback is ISO-8859-1 on this path.
        return guessEncoding(buffer, defaultCharset );
    }

    /**
     * Guess the encoding of a byte array using ICU4J library
     *
     * @param buffer
     * @return charset
     */
    public static String guessEncoding(byte[] buffer, String defaultEncoding){
        int bufferLength = 0;
        if(buffer != null){
            bufferLength = buffer.length;
        }
        // Mark checks need at least four bytes, so a three-byte buffer holding only a UTF-8 mark
        // skips this block and goes to the detector.
        if(bufferLength >= 4){
            if( (buffer[0] & 0xFF) == 0 && (buffer[1] & 0xFF) == 0 && (buffer[2] & 0xFF) == 0xFE && (buffer[3] & 0xFF) == 0xFF ){
                return "UTF-32BE";
            }

            // FF FE followed by two zero bytes is taken as UTF-32LE, so UTF-16LE text whose first
            // character is U+0000 is reported as UTF-32LE; the order of these tests decides such
            // overlaps.
            if( (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xFF) == 0xFE ){
                if( (buffer[2] & 0xFF) == 0 && (buffer[3] & 0xFF) == 0 ){
                    return "UTF-32LE";
                } else {
                    return "UTF-16LE";
                }
            }

            if( (buffer[0] & 0xFF) == 0xFE && (buffer[1] & 0xFF) == 0xFF ){
                return "UTF-16BE";
            }

            if( (buffer[0] & 0xFF) == 0xEF && (buffer[1] & 0xFF) == 0xBB && (buffer[2] & 0xFF) == 0xBF ){
                return "UTF-8";
            }

            if( (buffer[0] & 0xFF) == 0x0E && (buffer[1] & 0xFF) == 0xFE && (buffer[2] & 0xFF) == 0xFF ){
                return "SCSU";
            }
        }

        try {
            // Reflection keeps ICU4J optional: if the class is absent or any reflective call
            // fails, the exception is swallowed and the fallback below is used. A null buffer also
            // skips detection.
            Class detectorClass = Class.forName("com.ibm.icu.text.CharsetDetector");
            if(buffer != null && detectorClass != null){
                Object detector = detectorClass.newInstance();
                Method m = detectorClass.getMethod("setText", buffer.getClass());
                m.invoke(detector, new Object[] {buffer});
                m = detectorClass.getMethod("detect");
                // detect() returns the best match, and that match's getName() result becomes the
                // charset name.
                Object o = m.invoke(detector);

                m = o.getClass().getMethod("getName");
                return (String)m.invoke(o);
            }
        } catch (Exception e){}

        // A null caller default falls back to ISO-8859-1.
        if(defaultEncoding != null){
            return defaultEncoding;
        }

        return RawContentEncoding.defaultCharset;
    }

    /**
     * Get offset after BOM in byte array if present
     *
     * @param buffer - byte buffer to check
     * @return offset of first non-BOM byte before being used in conversion to char
     */
    public static int getOffsetAfterBOM(byte[] buffer){
        int bufferLength = 0;
        if(buffer != null){
            bufferLength = buffer.length;
        }
        // Example: EF BB BF 3C returns 3, matching UTF-8 from guessEncoding; no recognised mark,
        // or fewer than four bytes, returns 0.
        if(bufferLength >= 4){
            if( (buffer[0] & 0xFF) == 0 && (buffer[1] & 0xFF) == 0 && (buffer[2] & 0xFF) == 0xFE && (buffer[3] & 0xFF) == 0xFF ){
                return 4;
            }

            if( (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xFF) == 0xFE ){
                if( (buffer[2] & 0xFF) == 0 && (buffer[3] & 0xFF) == 0 ){
                    return 4;
                } else {
                    return 2;
                }
            }

            if( (buffer[0] & 0xFF) == 0xFE && (buffer[1] & 0xFF) == 0xFF ){
                return 2;
            }

            if( (buffer[0] & 0xFF) == 0xEF && (buffer[1] & 0xFF) == 0xBB && (buffer[2] & 0xFF) == 0xBF ){
                return 3;
            }

            if( (buffer[0] & 0xFF) == 0x0E && (buffer[1] & 0xFF) == 0xFE && (buffer[2] & 0xFF) == 0xFF ){
                return 3;
            }
        }
        return 0;
    }
}
