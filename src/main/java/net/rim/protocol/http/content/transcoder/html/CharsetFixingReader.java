/*
 * Wraps a character reader and runs every char in the range 0x80 to 0x9F through a 32-entry table
 * as it is read, on both the single-char and the bulk path. Every other char, and the -1
 * end-of-stream value, passes through untouched.
 */
package net.rim.protocol.http.content.transcoder.html;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads decoded page text, replacing the C1 control characters U+0080 to U+009F by the characters
 * that windows-1252 gives those bytes: pages labelled ISO-8859-1 are very often written in
 * windows-1252, and their curly quotes, dashes and euro signs arrive as C1 controls. The five codes
 * that windows-1252 leaves undefined pass unchanged.
 */
final class CharsetFixingReader extends FilterReader {

    /** The windows-1252 characters of the bytes 0x80 to 0x9F. */
    private static final char[] WINDOWS_1252 = ("\u20ac\u0081\u201a\u0192\u201e\u2026\u2020\u2021"
        + "\u02c6\u2030\u0160\u2039\u0152\u008d\u017d\u008f\u0090\u2018\u2019\u201c\u201d\u2022"
        + "\u2013\u2014\u02dc\u2122\u0161\u203a\u0153\u009d\u017e\u0178").toCharArray();

    CharsetFixingReader(Reader in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int c = super.read();
        // c - 0x80 indexes the table, so 0x80 maps to entry 0 and 0x9F to entry 31. A -1 fails the
        // range test and is returned as is.
        return c >= 0x80 && c <= 0x9f ? WINDOWS_1252[c - 0x80] : c;
    }

    @Override
    public int read(char[] buffer, int offset, int length) throws IOException {
        int count = super.read(buffer, offset, length);
        // At end of stream count is -1, so the loop runs zero times. Only the chars just filled,
        // offset to offset + count - 1, are rewritten.
        for (int i = offset; i < offset + count; i++) {
            if (buffer[i] >= 0x80 && buffer[i] <= 0x9f) {
                buffer[i] = WINDOWS_1252[buffer[i] - 0x80];
            }
        }
        return count;
    }
}
