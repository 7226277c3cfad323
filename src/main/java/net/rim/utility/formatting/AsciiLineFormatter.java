package net.rim.utility.formatting;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.StringTokenizer;

/**
 * Formats a buffer of ASCII text, either all at once or line by line.
 */

public class AsciiLineFormatter extends BufferFormatter {

    // The Ascii charset decoder.
    static Charset ASCII_CHARSET = Charset.forName("US-ASCII");

    /**
     * This is null when processAll is set, so appendNext then reports no output.
     */
    StringTokenizer tokens;

    /**
     * Convert the buf[] into raw ASCII characters separated by line feed.
     * NOTE: This API does not support the Non-ASCII characters !!!
     * 
     * @param buf the raw byte array to be converted to ASCII characters
     * @param appendable the StringBuilder for output
     * @param processAll whether to append all text at once or split it into lines
     * @throws CharacterCodingException
     */
    public AsciiLineFormatter(byte[] buf, StringBuilder appendable,
        boolean processAll) throws CharacterCodingException {
        
        CharBuffer cbuf = null;

        // Any byte of 0x80 or above throws CharacterCodingException before anything is appended. A
        // null buf throws NullPointerException.
        ByteBuffer bbuf = ByteBuffer.wrap(buf);
        
        // ALWAYS reports the non-ascii characters.
        cbuf = ASCII_CHARSET.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(bbuf);

        if (processAll == BufferFormatter.FLAG_TRUE) {
            appendable.append(cbuf);
            tokens = null;
        } else {
            // Splits on '\n' only: '\r' stays at the end of each line, empty lines are skipped,
            // and no newline is appended.
            tokens = new StringTokenizer(cbuf.toString(), "\n");
        }
    }

    /*
     * (non-Javadoc)
     * @see net.rim.utility.formatting.BufferFormatter#appendNext(byte[], java.lang.StringBuilder)
     */
    @Override
    public boolean appendNext(byte[] buffer, StringBuilder appendable) {
        // The buffer argument is ignored; lines come from the text decoded in the constructor.
        if (tokens == null)
            return BufferFormatter.FLAG_FALSE;

        if (tokens.hasMoreTokens()) {
            appendable.append(tokens.nextToken());
            return BufferFormatter.FLAG_TRUE;
        } else {
            return BufferFormatter.FLAG_FALSE;
        }
    }
}
