/*
 * Guesses a MIME type from the start of a body by decoding its first bytes as text. decodeHeadText
 * decodes up to MAX_SNIFF_LENGTH bytes, honoring a UTF-16 or UTF-8 byte-order mark, and returns
 * null for data under 80 bytes. detectContentType then checks WML markers, then MimeTypes magic
 * sniffing, then an HTML tag, and falls back to application/octet-stream. isWml uses the same
 * decoded text with its own marker test.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.io.UnsupportedEncodingException;

import net.rim.utility.mime.MimeTypes;

/**
 * Detect content type in Packet data as follow:
 *  1. test if it is a WML content type
 *  2. detect by sniffing file data
 *  3. test if it is a HTML content type
 */
public class ContentTypeDetector {
    /**
     * Only this many leading bytes are decoded, which bounds the work on large bodies.
     */
    public static final int MAX_SNIFF_LENGTH = 300;
    private static final String XHTML_DTD_PREFIX = "-//W3C//DTD XHTML";
    private static final String WML_DTD_URL = "http://www.alnolio.org/DTD/wml_1.1.xml";

    public static final String detectContentType(byte[] rawData) {
        String contentType = "application/octet-stream";

        String text = decodeHeadText(rawData);
        if (text == null)
            return contentType;

        // The WML checks run before magic sniffing, so WML is reported even if sniffing would
        // match another type.
        int start = text.indexOf(WML_DTD_URL);
        if (start >= 0) {
            contentType = "text/vnd.wap.wml";
        } else {
            start = text.toUpperCase().indexOf("<WML");
            if (start >= 0) {
                contentType = "text/vnd.wap.wml";
            } else {
                // Sniffing sees the whole raw array, not just the decoded head, and its result is
                // returned directly.
                String sniffedType = MimeTypes.getMimeTypeByMagic(rawData);
                if (sniffedType != null)
                    return sniffedType;
                // An <html tag, in any case, counts only when sniffing found nothing.
                start = text.toUpperCase().indexOf("<HTML");
                if (start >= 0) {
                    contentType = "text/html";
                }
            }
        }
        return contentType;
    }

    public static boolean isWml(byte[] rawData)     {
        final String text = decodeHeadText(rawData);
        // Matches the literal marker text or a case-insensitive <wml tag; null text, including
        // bodies under 80 bytes, gives false.
        if (text!=null && (text.indexOf("WML_KEY")!=-1 || text.toLowerCase().indexOf("<wml")!=-1)) {
            return true;
        }
        return false;
    }

    private static String decodeHeadText(byte[] rawData) {
        String text;

        if (rawData == null || rawData.length<80) { // content data threshold in bytes, need have at least the <WML/> tag anyway
            return null;
        }

        // A 120-byte body is decoded whole, while a 5000-byte one is decoded only through its
        // first 300 bytes.
        int max = rawData.length < MAX_SNIFF_LENGTH ? rawData.length : MAX_SNIFF_LENGTH;
        String encoding = "UTF-8";
        int start = 0;
        // The 80-byte minimum keeps reads up to rawData[2] in bounds; a detected mark is skipped
        // by moving start past it.
        if (rawData[0] == (byte)0xFE && rawData[1] == (byte)0xFF) {
            encoding = "UTF-16BE";
            start = 2;
        } else if (rawData[0] == (byte)0xFF && rawData[1] == (byte)0xFE) {
            encoding = "UTF-16LE";
            start = 2;
        } else if (rawData[0] == (byte)0xEF && rawData[1] == (byte)0xBB && rawData[2] == (byte)0xBF) {
            encoding = "UTF-8";
            start = 3;
        }

        try {
            // Decoding max-start bytes keeps the window ending at max; a cut through a multi-byte
            // character decodes to a replacement character.
            text = new String(rawData, start, max-start, encoding);
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        return text;
    }

}
