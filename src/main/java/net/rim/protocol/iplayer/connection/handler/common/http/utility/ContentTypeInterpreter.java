/*
 * Guesses a MIME type from the first bytes of a response body. interpretSomeContent decodes up to
 * CONTENT_SIZE bytes as text, choosing the charset from a byte order mark. interpretContentType
 * searches that text for WML_KEY or a WML tag, then defers to MimeMagic.guessMimeType on the raw
 * bytes, then looks for an HTML tag. checkWMLContentType repeats only the WML test, matching the
 * tag in either case.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.io.UnsupportedEncodingException;

import net.rim.utility.filesystem.MimeMagic;

/**
 * Helps interpret the content-type of the content.
 */
public class ContentTypeInterpreter {

    /**
     * Only the first 300 bytes are decoded, which bounds the cost of the text searches.
     */
    private static final int CONTENT_SIZE = 300;
    private static final String WML_KEY   = "http://www.alnolio.org/DTD/wml_1.1.xml";
    private static final String XHTML_KEY = "-//W3C//DTD XHTML";
    private static final String DEFAULT_CONTENT = "application/octet-stream";
    private static final String WML_CONTENT = "text/vnd.wap.wml";
    private static final String HTML_CONTENT = "text/html";
    /**
     * Reads the start of the content of an HTTP response to guess its content type.
     * @param block the block/string containing the starting characters of the content
     * @return the content type we have determined, "application/octet-stream" when the
     * content can't be read, or null when the type is unknown
     */
    public static final String interpretContentType(byte[] block) {
        String headerContentType = DEFAULT_CONTENT;  // Default when we can't read the content

        // Check the contentType in the contents
        String sContentType = interpretSomeContent(block);
        // A null block or one shorter than 80 bytes yields application/octet-stream without any
        // inspection.
        if (sContentType == null) {
            // No string
            return headerContentType;
        }

        // Check for WML content
        if (sContentType.indexOf(WML_KEY) >= 0) {
            headerContentType = WML_CONTENT;
        } else
        if (sContentType.toUpperCase().indexOf("<WML") >= 0) {
            headerContentType = WML_CONTENT;
        }
        else {

            // Check for images and certain binary mime types
            headerContentType = MimeMagic.guessMimeType(block);
            // WML markers are tested before MimeMagic, and a type MimeMagic recognises wins over
            // the HTML check.
            if (headerContentType != null) {
                return headerContentType;
            }

            // Check for HTML starting tag...
            if (sContentType.toUpperCase().indexOf("<HTML") >= 0) {
                headerContentType = HTML_CONTENT;
            }
        }
        // When no test matches, this returns null, since headerContentType then holds MimeMagic's
        // null result.
        return headerContentType;
    }

    /**
     * @param block the string of bytes
     * @return true if content type of wml
     */
    public static boolean checkWMLContentType(byte[] block) {
        String sContentType = interpretSomeContent(block);
        if (sContentType != null && (sContentType.indexOf(WML_KEY) != -1 || sContentType.toLowerCase().indexOf("<wml") != -1)) {
            return true;
        }
        return false;
    }

    /**
     * @param block the string of bytes
     * @return the string that is read in
     */
    private static String interpretSomeContent(byte[] block) {
        // The 80-byte minimum also guarantees that block[1] and block[2] exist for the byte order
        // mark checks below.
        if (block == null || block.length < 80) {
            // Considered too short to bother checking...
            return null;
        }

        int i = block.length < CONTENT_SIZE ? block.length : CONTENT_SIZE;
        String enc = "UTF-8";
        int skip = 0;
        // FE FF selects UTF-16BE, FF FE selects UTF-16LE and EF BB BF selects UTF-8; the mark
        // bytes are skipped so they do not appear in the text. With no mark, UTF-8 is assumed.
        if ((block[0] == ((byte)0xfe)) &&
            (block[1] == ((byte)0xff)) ) {
            enc="UTF-16BE";
            skip += 2;
        } else
        if ((block[0] == ((byte)0xff)) &&
            (block[1] == ((byte)0xfe)) ) {
            enc="UTF-16LE";
            skip += 2;
        } else
        if ((block[0] == ((byte)0xef)) &&
            (block[1] == ((byte)0xbb)) &&
            (block[2] == ((byte)0xbf)) ) {
            enc="UTF-8";
            skip += 3;
        }

        String sContentType = null;
        try {
            // A multi-byte character cut off at the 300-byte limit is decoded as a replacement
            // character rather than causing a failure.
            sContentType = new String(block, skip, (i-skip), enc);
        } catch (UnsupportedEncodingException e) {
            // Do nothing but keep sContentType null
        }
        return sContentType;
    }
}
