/*
 * Buffers every character read from the Reader in chars, with its line and column in the parallel
 * arrays lines and columns. pos is the index of the current character. readChar replays buffered
 * characters after pos before reading anything new, so backup is cheap and reread characters keep
 * their recorded positions. BeginToken sets tokenBegin, and the image and position getters read
 * the span from tokenBegin to pos. Nothing is ever dropped from the buffer, so it holds all input
 * read since ReInit.
 */
package net.rim.utility.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * The characters the RTF token manager reads, with the line and column of each, so that a token's
 * text and position can be taken and the reader can step back over characters it has looked
 * ahead at. readChar throws IOException at the end of the input.
 */
public class CharStream {

    private Reader reader;
    private StringBuilder chars;
    private int[] lines;
    private int[] columns;
    /** Index of the current character; -1 before the first. */
    private int pos;
    private int tokenBegin;
    private int line;
    private int column;
    private boolean lastWasNewline;

    public CharStream(Reader stream, int startLine, int startColumn) {
        ReInit(stream, startLine, startColumn);
    }

    public CharStream(InputStream stream, String encoding, int startLine, int startColumn) throws UnsupportedEncodingException {
        ReInit(stream, encoding, startLine, startColumn);
    }

    public void ReInit(Reader stream, int startLine, int startColumn) {
        reader = stream;
        chars = new StringBuilder();
        lines = new int[256];
        columns = new int[256];
        pos = -1;
        tokenBegin = 0;
        line = startLine;
        // One lower because readChar increments the column before recording a character, so the
        // first character gets startColumn.
        column = startColumn - 1;
        lastWasNewline = false;
    }

    public void ReInit(InputStream stream, String encoding, int startLine, int startColumn) throws UnsupportedEncodingException {
        ReInit(encoding == null ? new InputStreamReader(stream) : new InputStreamReader(stream, encoding), startLine, startColumn);
    }

    /** Reads the first character of a new token. */
    public char BeginToken() throws IOException {
        char c = readChar();
        tokenBegin = pos;
        return c;
    }

    public char readChar() throws IOException {
        if (pos + 1 < chars.length()) {
            return chars.charAt(++pos);
        }
        int c = reader.read();
        if (c == -1) {
            throw new IOException("end of input");
        }
        if (lastWasNewline) {
            line++;
            column = 1;
        } else {
            column++;
        }
        lastWasNewline = c == '\n';
        int index = chars.length();
        // Both arrays double together once the buffer fills them, for example from 256 to 512,
        // keeping one entry for each buffered character.
        if (index == lines.length) {
            int[] l = new int[index * 2];
            int[] k = new int[index * 2];
            System.arraycopy(lines, 0, l, 0, index);
            System.arraycopy(columns, 0, k, 0, index);
            lines = l;
            columns = k;
        }
        lines[index] = line;
        columns[index] = column;
        chars.append((char) c);
        pos = index;
        return (char) c;
    }

    /** Steps back over the given number of characters; they are read again. */
    public void backup(int amount) {
        pos -= amount;
    }

    /** The text of the current token. */
    public String GetImage() {
        return chars.substring(tokenBegin, pos + 1);
    }

    /** The last len characters read. */
    public char[] GetSuffix(int len) {
        char[] suffix = new char[len];
        chars.getChars(pos + 1 - len, pos + 1, suffix, 0);
        return suffix;
    }

    public int getBeginLine() {
        return lines[tokenBegin];
    }

    public int getBeginColumn() {
        return columns[tokenBegin];
    }

    public int getEndLine() {
        return lines[pos];
    }

    public int getEndColumn() {
        return columns[pos];
    }
}
