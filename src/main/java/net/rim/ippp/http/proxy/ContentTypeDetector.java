/*
 * Guesses a MIME type from the leading bytes of a body. decodeHead turns up to the first 300 bytes
 * into text, choosing UTF-16BE, UTF-16LE or UTF-8 from a byte order mark, and both public methods
 * search that text. detectContentType checks for WML markers first, then defers to MimeDetector,
 * and falls back to an HTML tag search only when MimeDetector returns null.
 */
package net.rim.ippp.http.proxy;

import java.io.UnsupportedEncodingException;

import net.rim.ippp.app.common.util.mime.MimeDetector;

/**
 * A class for detecting the content type of a file.
 */
public class ContentTypeDetector
{

    /**
     * The maximum number of bytes examined.
     */
    private static final int sniffLength = 300;

    /**
     * The URL of the WML 1.1 DTD file.
     */
    private static final String WML_DTD_URL = "http://www.alnolio.org/DTD/wml_1.1.xml";

    /**
     * The DTD for XHTML.
     */
    private static final String XHTML_DOCTYPE = "-//W3C//DTD XHTML";

    /**
     * Returns the detected content type of the given bytes, <code>application/octet-stream</code> if they are too
     * short to examine, or <code>null</code> if no type is recognized.
     */
    public static final String detectContentType(byte[] buff)
    {
        String content = "application/octet-stream";

        // Get the decoded array of bytes.
        String head = decodeHead(buff);
        // A null buffer or one under 80 bytes skips sniffing and is reported as
        // application/octet-stream.
        if (head == null)
        {
            return content;
        }

        // The first check looks for WAP before XHTML.
        if (head.indexOf(WML_DTD_URL) >= 0)
        {
            return "text/vnd.wap.wml";
        }
        // See if this is wml
        else if (head.toUpperCase().indexOf("<WML") >= 0)
        {
            return "text/vnd.wap.wml";
        }
        else
        {
            // MimeDetector gets the whole buffer, not only the decoded head; content is
            // overwritten here, so when it returns null and no <HTML tag is found the method
            // returns null.
            content = MimeDetector.detectContentType(buff);
            if (content != null)
            {
                return content;
            }
        }

        // Upper-casing the head makes the tag search case-insensitive.
        if (head.toUpperCase().indexOf("<HTML") >= 0)
        {
            return "text/html";
        }
        return content;
    }

    /**
     * Returns <code>true</code> if the given bytes appear to be WML.
     */
    public static boolean isWml(byte[] buff)
    {
        String head = decodeHead(buff);
        if (head == null)
        {
            return false;
        }
        // WML_KEY is matched as a literal, case-sensitive string, while the <wml tag matches in
        // any case.
        if (head.indexOf("WML_KEY") != -1 || head.toLowerCase().indexOf("<wml") != -1)
        {
            return true;
        }
        return false;
    }

    /**
     * Decodes the leading bytes as text, honouring a byte order mark; returns <code>null</code> for fewer than 80
     * bytes.
     */
    private static String decodeHead(byte[] buff)
    {
        if (buff == null || buff.length < 80)
        {
            return null;
        }

        // Only the first sniffLength bytes are decoded: a 120-byte body is decoded whole, a
        // 5000-byte body only up to byte 300.
        int len = (buff.length < sniffLength) ? buff.length : sniffLength;
        int skip = 0;
        String encoding = "UTF-8";
        // buff holds at least 80 bytes at this point, so reading buff[2] is always in range.
        if (buff[0] == (byte) 0xFE && buff[1] == (byte) 0xFF)
        {
            encoding = "UTF-16BE";
            skip += 2;
        }
        else if (buff[0] == (byte) 0xFF && buff[1] == (byte) 0xFE)
        {
            encoding = "UTF-16LE";
            skip += 2;
        }
        else if (buff[0] == (byte) 0xEF && buff[1] == (byte) 0xBB && buff[2] == (byte) 0xBF)
        {
            encoding = "UTF-8";
            skip += 3;
        }

        String head = null;
        try
        {
            // Skipping the byte order mark keeps it out of the decoded text.
            head = new String(buff, skip, len - skip, encoding);
        }
        catch (UnsupportedEncodingException ex)
        {
            // Every Java platform must support UTF-8, UTF-16BE and UTF-16LE, so this branch is not
            // expected to run.
            return null;
        }
        return head;
    }

}
