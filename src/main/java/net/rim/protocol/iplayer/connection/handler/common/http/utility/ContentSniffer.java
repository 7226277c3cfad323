/*
 * Guesses a content type from the first bytes of a response body that arrived without one.
 * decodeSniffText turns up to MAX_SNIFF_LENGTH bytes into text, choosing the charset from a byte
 * order mark. detectContentType and isWml then search that text for markup markers, with
 * detectContentType trying MimeTypes magic-number detection before the plain HTML tag check.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.io.UnsupportedEncodingException;

import net.rim.utility.mime.MimeTypes;

/**
 * Utilities for sniffing content.
 * 
 */
public class ContentSniffer {

    /** WML DTD string to check for. */
    private static final String WML_DTD_URL = "http://www.alnolio.org/DTD/wml_1.1.xml";

    private static final String XHTML_DTD_PREFIX = "-//W3C//DTD XHTML";

    /**
     * The maximum amount of data we need to sniff.
     */
    public static final int MAX_SNIFF_LENGTH = 300;

    /**
     * This is used when content type is missing from server's response.
     * 
     * @param sniffData the content to be checked
     * @return the detected content type, or "application/octet-stream" if none was detected
     */
    public static final String detectContentType(final byte sniffData[]) {
        // Returned unchanged when the data is too short to decode or nothing matches.
        String ctype = "application/octet-stream";

        String hardString = decodeSniffText(sniffData);

        // In case we have a problem decoding the byte data, apply the default content-type
        if (hardString == null) {
            return ctype;
        }

        // Is it WML 1.1?
        if (hardString.indexOf(WML_DTD_URL) >= 0) {
            ctype = "text/vnd.wap.wml";
        } else if ((hardString.toUpperCase()).indexOf("<WML") >= 0) { // is there a WML open tag?
            // The text is upper-cased first, so the tag search ignores case and <wml and <Wml both
            // match.
            ctype = "text/vnd.wap.wml";
        } else {
            // The magic-number result wins over the HTML tag check, which runs only when MimeTypes
            // finds nothing.
            String mimeType = MimeTypes.getMimeTypeByMagic(sniffData);
            if (mimeType != null) {
                return mimeType;
            }
            if ((hardString.toUpperCase()).indexOf("<HTML") >= 0) { // is there an HTML open tag?
                ctype = "text/html";
            }
        }

        return ctype;
    }

    /**
     * Checks if the content is WML.
     * 
     * @param sniffData the content to be checked
     * @return <code>true</code> if the content is WML
     */
    public static boolean isWml(final byte sniffData[]) {
        String preData = decodeSniffText(sniffData);
        if (preData != null) {
            // The WML_KEY text must match exactly, while the <wml tag matches in any case.
            if (preData.indexOf("WML_KEY") != -1 || preData.toLowerCase().indexOf("<wml") != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes bytes into text.
     * 
     * @param sniffData byte array representing the data to be decoded.
     * @return <code>String</code> containing decoded text.
     */
    private static String decodeSniffText(final byte sniffData[]) {
        // too little data to sniff
        if (sniffData == null || sniffData.length < 80) {
            // Fewer than 80 bytes yields null, so both detection methods report their defaults for
            // short bodies; this minimum also guarantees the BOM checks below can index bytes 0 to
            // 2.
            return null;
        }

        String preData = null;
        int offset = 0;
        int scanLength = MAX_SNIFF_LENGTH;

        if (sniffData.length < scanLength) {
            // A 120-byte array is scanned in full, while a 1000-byte array is scanned only in its
            // first 300 bytes.
            scanLength = sniffData.length;
        }

        // UTF-8 is assumed when no byte order mark is found.
        String encoding = "UTF-8";

        // Check for BOM.
        if (sniffData[0] == (byte) 0xFE && sniffData[1] == (byte) 0xFF) {
            encoding = "UTF-16BE";
            // Skipping the BOM keeps it out of the decoded text; for 1000 bytes starting with a
            // UTF-16LE BOM, bytes 2 through 299 are decoded.
            offset += 2;
        } else if (sniffData[0] == (byte) 0xFF && sniffData[1] == (byte) 0xFE) {
            encoding = "UTF-16LE";
            offset += 2;
        } else if (sniffData[0] == (byte) 0xEF && sniffData[1] == (byte) 0xBB && sniffData[2] == (byte) 0xBF) {
            encoding = "UTF-8";
            offset += 3;
        }

        try {
            preData = new String(sniffData, offset, scanLength - offset, encoding);
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        return preData;
    }

}
