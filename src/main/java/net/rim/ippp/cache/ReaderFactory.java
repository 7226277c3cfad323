package net.rim.ippp.cache;

import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes response bytes into a character {@link ConvertingReader} for the
 * tokenizer.  The bytes are decoded eagerly (declared charset, falling back
 * to ISO-8859-1) into a {@link StringReader}.
 */
public final class ReaderFactory {
    /**
     * Charset names mapped to a base charset before decoding, keyed by the
     * lower-cased declared name; see {@link #resolveEncoding}.
     */
    private static final Map ALIASES = new HashMap();

    static {
        // The "-i"/"-e" variants and "visual" map to their base charset.
        ALIASES.put("iso-8859-8-i", "iso-8859-8");
        // Keys must be lower-case, because resolveEncoding lower-cases the declared name before
        // the lookup.
        ALIASES.put("iso_8859-8-i", "iso-8859-8");
        ALIASES.put("iso-8859-8-e", "iso-8859-8");
        ALIASES.put("iso_8859-8-e", "iso-8859-8");
        ALIASES.put("iso-8859-6-i", "iso-8859-6");
        ALIASES.put("iso_8859-6-i", "iso-8859-6");
        ALIASES.put("iso-8859-6-e", "iso-8859-6");
        ALIASES.put("iso_8859-6-e", "iso-8859-6");
        ALIASES.put("iso-8859-8i", "iso-8859-8");
        ALIASES.put("visual", "iso-8859-8");
    }

    private ReaderFactory() {
    }

    /**
     * Decodes the response bytes to a character reader using the declared
     * charset.
     *
     * @param bytes          the raw response body
     * @param contentCharset the declared charset
     * @return the reader, or null if <code>bytes</code> is empty
     */
    public static Reader createReader(byte[] bytes, String contentCharset) {
        // bytes must not be null. An empty body gives null rather than an empty reader.
        if (bytes.length > 0) {
            // contentCharset must not be null. Names with no alias pass through unchanged.
            String encoding = resolveEncoding(contentCharset);
            if (encoding.equalsIgnoreCase("us-ascii")) {
                // ISO-8859-1 maps every byte to exactly one char, so bytes above 0x7F are kept
                // instead of being replaced.
                encoding = "iso-8859-1";
            }
            String text = null;
            try {
                text = new String(bytes, encoding);
            } catch (UnsupportedEncodingException e) {
                // For an unsupported declared charset, the fallback is ISO-8859-1, then the
                // platform default.
                try {
                    text = new String(bytes, "iso-8859-1");
                } catch (UnsupportedEncodingException e1) {
                    text = new String(bytes);
                }
            }
            // The whole body is decoded in memory before any tokenizing starts.
            return new ConvertingReader(new StringReader(text));
        }
        return null;
    }

    private static String resolveEncoding(String enc) {
        String normalized = (String) ALIASES.get(enc.toLowerCase());
        return (normalized != null) ? normalized : enc;
    }
}
