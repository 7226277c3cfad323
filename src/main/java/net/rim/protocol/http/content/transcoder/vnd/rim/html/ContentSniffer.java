package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * Sniffs the MIME type of a response body from its leading bytes.
 */
public final class ContentSniffer
{
    /** Default mode */
    private static final int MODE_TEXT = 1;
    
    /** Magic number mode */
    private static final int MODE_MAGIC = 2;
    
    /** Unknown type */
    private static final int NO_TYPE = -1;
    
    /** Maximum number of bytes to sniff */
    private static final int MAX_SNIFF_LENGTH = 512;
    
    /** HTML tag */
    private static final byte[] HTML_TAG = { (byte) '<', (byte) 'H', (byte) 'T', (byte) 'M', (byte) 'L'};
    
    /** HEAD tag */
    private static final byte[] HEAD_TAG = { (byte) '<', (byte) 'H', (byte) 'E', (byte) 'A', (byte) 'D'};
    
    /** SCRIPT tag */
    private static final byte[] SCRIPT_TAG = {
            (byte) '<', (byte) 'S', (byte) 'C', (byte) 'R', (byte) 'I', (byte) 'P', (byte) 'T'
    };
    
    /** Table for the HTML tag */
    private static final int TABLE_HTML  = 1;
    
    /** Table for the HEAD tag */
    private static final int TABLE_HEAD  = 2;
    
    /** Table for the SCRIPT tag */
    private static final int TABLE_SCRIPT = 3;
    
    
    /** value for not having found the byte in a tag */
    private static final int NO_BYTE = 0;
    
    /** To represent no table or no index. */
    private static final int NO_INDEX = -1;
    
    
    /**
     * Sniff the content type from the first bytes of a body.
     * 
     * @param data data
     * @return mime type string
     */
    public static String sniffText(byte[] data) {
        // Only the first 512 bytes are sniffed, so a 2000-byte body is judged on indices 0 to 511.
        // An empty array yields "text/plain" because it has no control bytes.
        return sniffBytes("text/plain", data, 0, Math.min(data.length, MAX_SNIFF_LENGTH));
    }
    
    /**
     * Sniff the MIME from the bytes
     * @param defaultContentType    default MIME
     * @param data                  content
     * @param offset                starting offset
     * @param length                number of bytes to sniff
     * @return MIME sniffed
     */
    private static String sniffBytes(String defaultContentType, byte[] data, int offset, int length)
    {
        // Try to detect text.  Look for BOM.
        if (length >= 4)
        {
            // BOMs are only tried when at least 4 bytes are present. A body holding just the
            // 3-byte UTF-8 BOM goes on to the control byte test.
            switch(data[offset] & 0xff)
            {
                case 0xff:  // UTF-16 LE BOM
                    if (length >= 2 && (data[offset + 1] & 0xff) == 0xfe) {
                        return "text/plain";
                    }
                    // An 0xff not followed by 0xfe is not a BOM, so the body goes on to the
                    // control byte test.
                    break;
                case 0xfe:  // UTF-16 BE BOM
                    if (length >= 2 && (data[offset + 1] & 0xff) == 0xff) {
                        return "text/plain";
                    }
                    break;
                case 0xef: // UTF-8 BOM
                    if (length >= 3 && (data[offset + 1] & 0xff) == 0xbb && (data[offset + 2] & 0xff) == 0xbf) {
                        return "text/plain";
                    }
            }
        }
        
        // Text is decided before any magic number. A body that starts with "BM" and otherwise
        // holds only printable bytes is reported as text.
        if (!hasControlBytes(data, offset, length)) {
            return "text/plain";
        }
        
        // In text mode the PDF and DOCTYPE checks are skipped. A body matching no signature comes
        // back as "application/octet-stream", not the default.
        return sniffMagicNumber(defaultContentType, MODE_TEXT, data, offset, length);
    }
    
    /**
     * Resolve the type code of the content for content sniffing.
     * 
     * @param contentType   the MIME of the data
     * @param is            input stream to content.
     * @return the type code.
     */
    public static int resolveTypeCode(String contentType, InputConnection is) {
        // A missing or empty content type gets the full HTML and magic number sniff.
        if (contentType == null || contentType.length() == 0) {
            return MODE_MAGIC;
        }
        // A plain text type sent by an HTTP server is only checked for text; unknown types
        // get the full magic number sniff, any other type is not sniffed.
        if (contentType.equalsIgnoreCase("text/plain") && is instanceof HttpConnection)
        {
            // HttpConnection extends ContentConnection, so this cast holds. The raw header value
            // is checked here, not the contentType argument.
            String provided = ((ContentConnection) is).getType();
            // Index 5 of "text/plain" is 'p', a quick reject before the exact comparisons. Only
            // these four spellings get text mode, compared case-sensitively, so "text/plain;
            // charset=utf-8" falls through to NO_TYPE.
            if (provided.length() >= 6 && provided.charAt(5) == 'p' && 
                    (provided.equals("text/plain")
                    || provided.equals("text/plain; charset=ISO-8859-1")
                    || provided.equals("text/plain; charset=iso-8859-1")
                    || provided.equals("text/plain; charset=UTF-8"))) 
            {
                return MODE_TEXT;
            }
        }
        
        // The comparison ignores case, so "Application/Unknown" is also sniffed.
        if (contentType.equalsIgnoreCase("application/unknown") ||
                contentType.equalsIgnoreCase("unknown/unknown"))
        {
            return MODE_MAGIC;
        }
        // Any other declared type is kept as sent, since sniffByMode returns the default for this
        // code.
        return NO_TYPE;
    }
    
    /**
     * Shortcut to the sniffing code, hiding which algo the caller is using
     * @param defaultContentType    default MIME
     * @param algoType              sniffing algorithm mode
     * @param data                  content
     * @param offset                offset
     * @param length                number of bytes to sniff
     * @return sniffed MIME, or the default MIME for an unknown mode
     */
    public static String sniffByMode(String defaultContentType, int algoType, byte[] data, int offset, int length)
    {
        // MODE_MAGIC is the broader sniff: it tries the HTML tags before the magic numbers.
        switch(algoType) {
            case MODE_TEXT:
                return sniffBytes(defaultContentType, data, offset, length);
            case MODE_MAGIC:
                return sniffHtmlOrText(defaultContentType, data, offset, length);
            default:
                return defaultContentType;
        }
    }
    
    /**
     * Look for an opening HTML, HEAD or SCRIPT tag after leading whitespace, then fall back
     * to the magic number checks.
     */
    private static String sniffHtmlOrText(String defaultContentType, byte[] data, int offset, int length)
    {
        if (data != null) {
            boolean matching = true;
            // "<HTML" and "<HEAD" share the "<H" prefix, so HTML stays the guess until the third
            // tag byte separates them.
            int table = TABLE_HTML;            // Right now we assume HTML until we see otherwise
            byte tv = signatureByte(TABLE_HTML, 0);
            int i = offset;
            if (length >= 5) {
                int ti = 0;
                // ti is the matching state: 0 skips whitespace, and k from 1 up compares tag byte
                // k, with '<' as byte 1. Fewer than 5 bytes, a mismatch or running out of data all
                // fall through to the magic number checks.
                while (ti <= signatureLength(table)
                        && matching
                        && i < length + offset)
                {
                    if (tv == NO_BYTE)
                    {
                        // Skip leading whitespace up to the first signature byte
                        if (data[i] != '\t' && data[i] != '\n' && data[i] != '\f'
                                && data[i] != '\r' && data[i] != ' ') {
                            // The first non-whitespace byte is not consumed here; it is compared
                            // against '<' on the next pass.
                            ti++;
                        } else {
                            i++;
                        }
                    }
                    else
                    {
                        // From the second tag byte on, the mask makes the match case-insensitive,
                        // so "<html" and "<Script" both match.
                        if ((data[i] & signatureMask(ti)) == tv)
                        {
                            i++;
                            ti++;
                        }
                        else
                        {
                            matching = false;
                        }
                        // The second and third bytes decide which tag is being matched
                        if (i < length + offset && ti == 2) {
                            switch (data[i] & signatureMask(ti)) {
                                case 'H': // HTML tag or HEAD tag follows the opening
                                    table = TABLE_HTML;
                                    break;
                                case 'S': // SCRIPT tag
                                    table = TABLE_SCRIPT;
                                    break;
                            }
                        } else if (i < length + offset && ti == 3 && table == TABLE_HTML) {
                            switch (data[i] & signatureMask(ti)) {
                                case 'E': // It is a head tag
                                    table = TABLE_HEAD;
                                    break;
                                case 'T': // It is an html tag and not a head tag
                                    table = TABLE_HTML;
                            }
                        }
                        // Once every byte has matched, ti is one past the tag length: 6 for
                        // "<HTML" or "<HEAD", 8 for "<SCRIPT". Only the tag name is compared, not
                        // the byte after it.
                        if (ti == signatureLength(table) + 1 && matching) { // Success
                            return "text/html";
                        }
                    }
                    // ti never passes the tag length here, because reaching length + 1 has already
                    // returned.
                    tv = signatureByte(table, ti);
                }
            }
        }
        // No tag found, so do the binary checks.
        String textOrMagic = sniffMagicNumber(defaultContentType, MODE_MAGIC, data, offset, length);
        // Data that matches no signature but has no control bytes is text rather than binary.
        if (textOrMagic.equals("application/octet-stream") && !hasControlBytes(data, offset, length)) {
            return "text/plain";
        }
        return textOrMagic;
    }
    
    /**
     * Return an HTML signature byte based on the index.
     * @param which     Which tag (table) we want
     * @param byteIndex Which index in the tag, starting at 1
     * @return the byte in the tag at the index position or NO_BYTE for garbage
     */
    private static byte signatureByte(int which, int byteIndex) {
        // Index 0 is the whitespace-skipping state, so it has no byte. NO_BYTE is 0, which no tag
        // byte equals.
        if (byteIndex == 0 || which < TABLE_HTML || which > TABLE_SCRIPT) {
            return NO_BYTE;
        }
        switch (which) {
            case TABLE_HTML:
                // byteIndex is 1-based, so index 1 is '<'. An index past the tag length throws
                // ArrayIndexOutOfBoundsException.
                return HTML_TAG[byteIndex - 1];
            case TABLE_HEAD:
                return HEAD_TAG[byteIndex - 1];
            case TABLE_SCRIPT:
                return SCRIPT_TAG[byteIndex - 1];
        }
        return NO_BYTE;
    }
    
    /**
     * Get the signature length (num indices) for a signature type.  Since the opening of
     * the body (after whitespace) can be one of these we have to check for all of them.
     * @param which which type of input we are looking at
     * @return the length associated with this table (tag)
     */
    private static int signatureLength(int which) {
        // An unknown table gives NO_INDEX, and ti <= -1 then ends the matching loop at once.
        switch (which) {
            case TABLE_HTML:
                return HTML_TAG.length;
            case TABLE_HEAD:
                return HEAD_TAG.length;
            case TABLE_SCRIPT:
                return SCRIPT_TAG.length;
        }
        // Why are we here?
        return NO_INDEX;
    }
    
    /**
     * Match the data against known magic numbers.
     * 
     * @param defaultContentType    default MIME
     * @param algoType              sniffing algorithm mode
     * @param data                  content
     * @param offset                offset
     * @param length                number of bytes to sniff
     * @return  sniffed MIME
     */
    private static String sniffMagicNumber(String defaultContentType, int algoType, byte[] data, int offset, int length)
    {        
        if (data != null) {
            // The first byte picks the candidate signature. An empty range matches no signature.
            switch(length > 0 ? data[offset] & 0xff : NO_TYPE) {
                case '%':
                    // In magic mode a leading '%' is checked only for "%PDF-". The "%!PS-Adobe-"
                    // check is reached only in text mode.
                    if (algoType == MODE_MAGIC)
                    {
                        if (length >= 5 && (data[offset + 1] & 0xff) == 'P'
                                        && (data[offset + 2] & 0xff) == 'D'
                                        && (data[offset + 3] & 0xff) == 'F'
                                        && (data[offset + 4] & 0xff) == '-')
                        {
                            return "application/pdf";
                        }
                        break;
                    }
                    else if ( (algoType == MODE_TEXT || algoType == MODE_MAGIC) 
                        && length >= 11 && (data[offset + 1] & 0xff) == '!'
                                        && (data[offset + 2] & 0xff) == 'P'
                                        && (data[offset + 3] & 0xff) == 'S'
                                        && (data[offset + 4] & 0xff) == '-'
                                        && (data[offset + 5] & 0xff) == 'A'
                                        && (data[offset + 6] & 0xff) == 'd'
                                        && (data[offset + 7] & 0xff) == 'o'
                                        && (data[offset + 8] & 0xff) == 'b'
                                        && (data[offset + 9] & 0xff) == 'e'
                                        && (data[offset + 10] & 0xff) == '-')
                    {
                        return "application/postscript";
                    }
                    break;
                case 0xff: // JPEG, or a UTF-16 LE BOM in other modes
                    // FF D8 starts a JPEG. Three bytes are required, though only two are compared.
                    if (algoType == MODE_TEXT || algoType == MODE_MAGIC) {
                        if (length >= 3 && (data[offset+1] & 0xff) == 0xd8
                                        && (data[offset] & 0xff) == 0xff)
                        {
                            return "image/jpeg";
                        }
                    } else {
                        if ((algoType == MODE_TEXT || algoType == MODE_MAGIC)
                                && length >= 4 && (data[offset+1] & 0xff) == 0xfe) {
                            return "text/plain";
                        }
                    }
                    break;
                case 0xfe:  // UTF-16 BE BOM
                    // FE FF needs at least 4 bytes in either mode.
                    if ( (algoType != MODE_TEXT && algoType != MODE_MAGIC)
                            || length < 4 || (data[offset + 1] & 0xff) != 0xff) {
                        break;
                    }
                    return "text/plain";
                // EF BB BF needs at least 4 bytes, one more than it compares.
                case 0xef:  // UTF-8 BOM
                    if ( (algoType != MODE_TEXT && algoType != MODE_MAGIC)
                            || length < 4 || (data[offset + 1] & 0xff) != 0xbb
                                          || (data[offset + 2] & 0xff) != 0xbf)
                    {
                        break;
                    }
                    return "text/plain";
                // "BM" alone is enough: any body starting with those two bytes is reported as
                // "image/bmp".
                case 'B':
                    if ( (algoType != MODE_TEXT  && algoType != MODE_MAGIC)
                            || length < 2 || (data[offset + 1] & 0xff) != 'M') {
                        break;
                    }
                    return "image/bmp";
                case 'G':
                    // This breaks only when the first 6 bytes are neither "GIF87a" nor "GIF89a".
                    if (algoType == MODE_TEXT || algoType == MODE_MAGIC) {
                        // GIF87a or GIF89a
                        if (length < 6
                                || (    (data[offset + 1] & 0xff) != 'I'
                                        || (data[offset + 2] & 0xff) != 'F'
                                        || (data[offset + 3] & 0xff) != '8'
                                        || (data[offset + 4] & 0xff) != '7'
                                        || (data[offset + 5] & 0xff) != 'a')
                                &&
                                    (    (data[offset + 1] & 0xff) != 'I'
                                         || (data[offset + 2] & 0xff) != 'F'
                                         || (data[offset + 3] & 0xff) != '8'
                                         || (data[offset + 4] & 0xff) != '9'
                                         || (data[offset + 5] & 0xff) != 'a')) 
                        {
                            break;
                        }
                    } else {
                        break;
                    }
                    return "image/gif";
                case '<':
                    { 
                        int i = offset;
                        // The DOCTYPE check runs only in magic mode. In text mode a leading '<'
                        // matches nothing.
                        if (algoType != MODE_MAGIC) {
                            break;
                        }
                        // "<!DOCTYPE HTML" is 14 bytes. Letters are masked with 0xdf so they match
                        // in any case, while '<', '!' and the space must match exactly.
                        if (length < 14 || (data[i+1]&0xff) != '!'
                                        || (data[i+2]&0xdf) != 'D'
                                        || (data[i+3]&0xdf) != 'O'
                                        || (data[i+4]&0xdf) != 'C'
                                        || (data[i+5]&0xdf) != 'T'
                                        || (data[i+6]&0xdf) != 'Y'
                                        || (data[i+7]&0xdf) != 'P'
                                        || (data[i+8]&0xdf) != 'E'
                                        || (data[i+9]&0xff) != ' '
                                        || (data[i+10]&0xdf) != 'H'
                                        || (data[i+11]&0xdf) != 'T'
                                        || (data[i+12]&0xdf) != 'M'
                                        || (data[i+13]&0xdf) != 'L') 
                        {
                            break;
                        }
                        return "text/html";
                    }
                case 0x89:
                    if (algoType == MODE_TEXT || algoType == MODE_MAGIC) {
                        // This is the standard 8-byte PNG signature: 0x89, "PNG", CR, LF, 0x1a,
                        // LF.
                        if (length < 8 || (data[offset + 1] & 0xff) != 'P'
                                       || (data[offset + 2] & 0xff) != 'N'
                                       || (data[offset + 3] & 0xff) != 'G'
                                       || (data[offset + 4] & 0xff) != 0x0d
                                       || (data[offset + 5] & 0xff) != 0x0a
                                       || (data[offset + 6] & 0xff) != 0x1a
                                       || (data[offset + 7] & 0xff) != 0x0a)
                        {
                            break;
                        }
                    } else {
                        break;
                    }
                    return "image/png";
            }
            
            // No magic number matched.
            if (algoType == MODE_TEXT || algoType == MODE_MAGIC) {
                return "application/octet-stream";
            }
        }
        return defaultContentType;
    }
    
    /**
     * A quick test to see if the binary contains control bytes that are not allowed in
     * text/plain (everything below 32 except tab, line feed, form feed, carriage return and escape).
     * 
     * @param data  the actual source byte array
     * @param start start offset of the scan
     * @param length how many bytes to run the test.
     * @return true if there is some invalid byte here pretty much anywhere, false otherwise
     */
    private static boolean hasControlBytes(byte[] data, int start, int length)
    {
        int i;
        for (i = start; i < start + length; i++) {
            // Masking gives 0 to 255, so bytes from 128 up are never flagged and UTF-8 or Latin-1
            // text passes.
            int b = data[i] & 0xff;
            if ((b >= 0 && b <= 8)      ||
                    b == 11             ||
                    (b >= 14 && b <= 26)||
                    (b >= 28 && b <= 31)) {
                return true;
            }
        }
        // got to the end and met no control characters
        return false;
    }
    
    /**
     * Return a byte mask for comparing tag bytes without regard to case
     * @param index position in the tag; the leading '<' is compared exactly
     * @return the mask for that position
     */
    private static int signatureMask(int index) {
        if (index < 2) {
            return 0xff;
        } 
        return 0xdf;   // clears the lowercase bit of letters
    }    
    
}
