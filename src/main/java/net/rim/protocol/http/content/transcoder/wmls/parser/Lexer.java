package net.rim.protocol.http.content.transcoder.wmls.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Lexcal analyzer for WMLScirpt.
 */
public class Lexer {

    /** The last character read. */
    public int current;

    /** The value of the last string token (identifier or string literal). */
    public String stringValue;

    /** The value of the last number token. */
    public int numberValue;

    /** The type of the last token. */
    public int token;

    /** The line number at the current position. */
    public int lineNumber;

    /** The stream to analyze. */
    private InputStream input;

    /** Hash table for keywords. */
    private Hashtable keywords;

    /** Line breaks read but not yet added to lineNumber. */
    private int pendingLines;

    /** An end of file token */
    public static final int EOF = -1;

    /** An identifier token */
    public static final int IDENTIFIER = -2;

    /** A number token */
    public static final int NUMBER = -3;

    /** A floating point number token */
    public static final int FLOAT = -4;

    /**
     * Create a new Lexcal analyzer object.
     * 
     * @param source
     *            The source text input stream.
     * @exception IOException
     *                An IO error occurred on the input stream.
     */
    public Lexer(InputStream source) throws IOException {
        input = source;
        int keywordCount = Keyword.keywordCount();
        if (keywordCount > 0) {
            // Keyed by exact spelling, so keyword lookup is case-sensitive.
            keywords = new Hashtable();
            for (int index = 0; index < keywordCount; ++index) {
                Keyword keyword = new Keyword(index);
                keywords.put(keyword.getText(), keyword);
            }
        }
        // With pendingLines 1 the first advance sets lineNumber to 1, and current then holds the
        // first char that nextToken switches on.
        lineNumber = 0;
        pendingLines = 1;
        advance();
    }

    /**
     * Sets token only on a match; otherwise token keeps its earlier value, which is how shorter
     * operators fall through.
     */
    private boolean matchAndAdvance(char expected, int token) throws IOException {
        if (current == expected) {
            advance();
            this.token = token;
            return true;
        }
        return false;
    }

    /**
     * Read the next token from the stream. It is stored in the token field.
     * 
     * @exception IOException
     *                An IO error occurred on the input stream.
     */
    public void nextToken() throws IOException, UnterminatedStringError, InvalidEscapeError {
        // Loops only to skip white space and comments; every other path returns after one token.
        for (;;) {
            if (current < 0) {
                token = EOF;
                return;
            }
            int startChar = current;
            advance();
            stringValue = null;
            numberValue = 0;
            // By default a token is its own character code, which covers single-char punctuation
            // and any char not handled below.
            token = startChar;
            switch (startChar) {
                case ' ':
                case '\t':
                case '\f':
                case '\r':
                case '\n':
                    // Skip white space.
                    continue;
                // Multicharacter operators/punctuation first
                case '&':
                    if (matchAndAdvance('&', 65)) { // &&
                        break;
                    }
                    if (matchAndAdvance('=', 97)) { // &=
                        break;
                    }
                    break;
                // multicharacter operators/punctuation second
                case '|':
                    if (matchAndAdvance('|', 85)) { // ||
                        break;
                    }
                    if (matchAndAdvance('=', 117)) { // |=
                        break;
                    }
                    break;
                case '<':
                    if (matchAndAdvance('=', 66)) { // <=
                        break;
                    }
                    // "<<" without a following '=' keeps token 76 set here.
                    if (matchAndAdvance('<', 76)) { // <<
                        if (matchAndAdvance('=', 108)) { // <<=
                            break;
                        }
                    }
                    break;
                case '>':
                    if (matchAndAdvance('=', 71)) { // >=
                        break;
                    }
                    // Each level leaves the longest matched operator's token: ">>" 83, ">>>" 82,
                    // ">>>=" 114.
                    if (matchAndAdvance('>', 83)) { // >>
                        if (matchAndAdvance('=', 115)) { // >>=
                            break;
                        }
                        if (matchAndAdvance('>', 82)) { // >>>
                            if (matchAndAdvance('=', 114)) { // >>>=
                                break;
                            }
                        }
                    }
                    break;
                case '+':
                    if (matchAndAdvance('+', 80)) { // ++
                        break;
                    }
                    if (matchAndAdvance('=', 112)) { // +=
                        break;
                    }
                    break;
                case '-':
                    if (matchAndAdvance('-', 77)) { // --
                        break;
                    }
                    if (matchAndAdvance('=', 109)) { // -=
                        break;
                    }
                    break;
                // single character operators/punctuation next
                case '*':
                    matchAndAdvance('=', 116); // *=
                    break;
                case '/':
                    if (matchAndAdvance('=', 100)) { // /=
                        break;
                    }
                    // Token 0 set here is discarded by the continue; comments produce no token.
                    if (matchAndAdvance('/', 0)) {
                        // The line break is left for the white space case, so line counting still
                        // sees it.
                        while (current >= 0 && current != '\r' && current != '\n') {
                            advance();
                        }
                        continue;
                    }
                    // An unterminated block comment runs to end of file without error.
                    if (matchAndAdvance('*', 0)) {
                        for (;;) {
                            if (current < 0) {
                                break;
                            }
                            if (current == '*') {
                                advance();
                                if (current == '/') {
                                    advance();
                                    break;
                                }
                                continue;
                            }
                            advance();
                        }
                        continue;
                    }
                    break;
                case '%':
                    matchAndAdvance('=', 122); // %=
                    break;
                case '^':
                    matchAndAdvance('=', 120); // ^=
                    break;
                case '!':
                    matchAndAdvance('=', 78); // !=
                    break;
                case '=':
                    matchAndAdvance('=', 69); // ==
                    break;
                case '0':
                    // A leading 0 goes to the escape reader: up to three octal digits follow (017
                    // is 15), or 'x' and any number of hex digits (0x1F is 31).
                    numberValue = readOctalEscape(-1);
                    token = NUMBER;
                    if (current == '.') {
                        advance();
                        numberValue = readFloat(numberValue);
                        break;
                    }
                    // readFloat is called on the 'e' itself, so "1e3" is parsed as "1.e3".
                    if (current == 'e' || current == 'E') {
                        numberValue = readFloat(numberValue);
                        break;
                    }
                    break;
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    numberValue = startChar - '0';
                    while (current >= '0' && current <= '9') {
                        // Accumulates in int; literals above Integer.MAX_VALUE wrap around.
                        numberValue = (numberValue * 10) + (current - '0');
                        advance();
                    }
                    token = NUMBER;
                    if (current == '.') {
                        advance();
                        numberValue = readFloat(numberValue);
                        break;
                    }
                    if (current == 'e' || current == 'E') {
                        numberValue = readFloat(numberValue);
                        break;
                    }
                    break;
                case '.':
                    if (current >= '0' && current <= '9') {
                        // ".5" is read as "0.5"; a '.' not followed by a digit stays a '.' token.
                        numberValue = readFloat(0);
                    }
                    break;
                case '"':
                case '\'':
                    StringBuffer sb = new StringBuffer();
                    for (;;) {
                        // End of file closes the string without error; only a line break raises
                        // UnterminatedStringError.
                        if (current < 0) {
                            break;
                        }
                        if (current == startChar) {
                            advance();
                            break;
                        }
                        if (current == '\\') {
                            advance();
                            int esc = readEscape();
                            // The escape's code is narrowed to a 16-bit char.
                            sb.append((char) esc);
                        } else if (current == '\r' || current == '\n') {
                            // lineNumber is still the string's own line here, because the break is
                            // only counted on the next advance.
                            throw new UnterminatedStringError(lineNumber, new String(sb));
                        } else {
                            sb.append((char) current);
                            advance();
                        }
                    }
                    stringValue = sb.toString();
                    break;
                default:
                    // Handle identifiers and keywords now.
                    if (!((startChar >= 'a' && startChar <= 'z') || (startChar >= 'A' && startChar <= 'Z') || startChar == '_')) {
                        break;
                    }
                    // Identifiers start with an ASCII letter or '_' and continue with letters,
                    // digits or '_'.
                    token = IDENTIFIER;
                    sb = new StringBuffer();
                    sb.append((char) startChar);
                    for (;;) {
                        if (!((current >= 'a' && current <= 'z') || (current >= 'A' && current <= 'Z') || (current >= '0' && current <= '9') || current == '_')) {
                            break;
                        }
                        sb.append((char) current);
                        advance();
                    }
                    stringValue = sb.toString();
                    if (null == keywords) {
                        break;
                    } else {
                        // Keywords are matched only against the whole identifier, so "iffy" stays
                        // an identifier.
                        Keyword keyword = (Keyword) keywords.get(stringValue);
                        if (null != keyword) {
                            token = keyword.getToken();
                            // "div" directly followed by '=' is the divide-assign operator.
                            if (68 == token) {
                                // If no '=' follows, token stays 68.
                                matchAndAdvance('=', 105);
                            }
                        }
                    }
            }
            return;
        }
    }

    /**
     * Skip white space up to the given character. Returns true if it is found, false at any other character or at end of file.
     */
    public boolean skipSpacesTo(char endChar) throws IOException {
        // Leaves endChar unconsumed in current; any other non-space char ends the skip with false
        // and token unchanged.
        for (;;) {
            if (current == endChar) {
                return true;
            }
            if (current < 0) {
                token = EOF;
                return false;
            }
            switch (current) {
                case ' ':
                case '\t':
                case '\f':
                case '\r':
                case '\n':
                    advance();
                    continue;
            }
            break;
        }
        return false;
    }

    /**
     * Read the next character from the input.
     */
    private void advance() throws IOException {
        // Breaks seen by the previous read are counted now, so lineNumber changes only when the
        // next char arrives.
        lineNumber += pendingLines;
        pendingLines = 0;
        int previous = current;
        current = input.read();
        // "\r\n" counts once: a '\n' right after '\r' adds nothing.
        if (current == '\r') {
            pendingLines = 1;
        } else if (current == '\n' && previous != '\r') {
            pendingLines = 1;
        }
    }

    /**
     * Read a character escape sequence from the input.
     */
    private int readEscape() throws IOException, InvalidEscapeError {
        // Called with current just past the backslash; each case consumes what it reads.
        switch (current) {
            case 'n':
                advance();
                return '\n';
            case 'r':
                advance();
                return '\r';
            case 't':
                advance();
                return '\t';
            case 'b':
                advance();
                return 8; // \b  (backspace)
            case 'f':
                advance();
                return '\f';
            case '"':
                advance();
                return '\"';
            case '\'':
                advance();
                return '\'';
            case '\\':
                advance();
                return '\\';
            case '/':
                advance();
                return '/';
            case 'u': {
                StringBuffer sb = new StringBuffer();
                sb.append('\\');
                return readHexDigits(4, sb);
            }
            case 'x': {
                StringBuffer sb = new StringBuffer();
                sb.append('\\');
                return readHexDigits(2, sb);
            }
            case '0':
                // After \0 come either 'x' and exactly two hex digits or up to three octal digits;
                // \0x41 gives 65.
                advance();
                return readOctalEscape(2);
            case '1': // The digit is the first of an octal escape
            case '2':
            case '3':
                // The digit itself is the first of up to three octal digits: \101 gives 65.
                return readOctalEscape(2);
        }
        // Any other char, end of file included, is an invalid escape.
        throw new InvalidEscapeError(lineNumber, "\\" + (char) current);
    }

    /**
     * Read a floating point number from the input.
     * 
     * @param integerPart
     *            The integer part of the floating point number.
     * @return The binary float value as an integer.
     */
    private int readFloat(int integerPart) throws IOException {
        // We've got an integer part; read the mantissa.
        // Then trigger the special-case code to read the exponent.
        token = FLOAT;
        StringBuffer sb = new StringBuffer(Integer.toString(integerPart));
        sb.append(".");
        while (current >= '0' && current <= '9') {
            sb.append((char) current);
            advance();
        }
        // Watch for 'E' exponents
        if (current == 'e' || current == 'E') {
            sb.append((char) current);
            advance();
            // Capture the sign of the exponent.
            if (current == '-' || current == '+') {
                sb.append((char) current);
                advance();
            }
            while (current >= '0' && current <= '9') {
                sb.append((char) current);
                advance();
            }
        }
        // Returns IEEE 754 bits, not a converted integer: "1.5" gives 0x3FC00000. An 'e' with no
        // digits after it makes parseFloat throw NumberFormatException.
        return Float.floatToIntBits(Float.parseFloat(sb.toString()));
    }

    private int readHexDigits(int upTo, StringBuffer sb) throws IOException, InvalidEscapeError {
        int result = 0;
        // The leading 'u' or 'x' is consumed and recorded so the error text shows the whole
        // escape.
        sb.append((char) current);
        advance();
        // Read up to upTo hex digits; a negative count reads them all.
        for (int i = 0; i != upTo; i++) {
            int digit;
            if (current >= '0' && current <= '9') {
                digit = current - '0';
            } else if (current >= 'a' && current <= 'f') {
                digit = current - 'a' + 10;
            } else if (current >= 'A' && current <= 'F') {
                digit = current - 'A' + 10;
            } else {
                // Not a hex digit: an error in a fixed-length escape,
                // otherwise the end of the number.
                if (upTo > 0) {
                    sb.append((char) current);
                    throw new InvalidEscapeError(lineNumber, new String(sb));
                }
                break;
            }
            // Example: "1F" gives 1*16+15 = 31. More than eight digits wrap the int.
            result = result * 16 + digit;
            sb.append((char) current);
            advance();
        }
        return result;
    }

    /**
     * Read an octal escape sequence from the input, or a hex one if it starts with 'x'.
     * 
     * @param hexCnt
     *            Number of hex digits to read after an 'x'; negative for no limit.
     * @return The character code read.
     */
    private int readOctalEscape(int hexCnt) throws IOException, InvalidEscapeError {
        int result = 0;
        if (current == 'x' || current == 'X') {
            // No max octal check -- this is an embedded hex escape.
            StringBuffer sb = new StringBuffer();
            sb.append('\\');
            sb.append('0');
            // hexCnt -1 reads hex digits until a non-hex char; 2 requires exactly two.
            result = readHexDigits(hexCnt, sb);
        } else {
            int i;
            // Read up to three characters if they are parts of an octal escape.
            for (i = 0; i < 3 && current >= '0' && current < '8'; i++) {
                result = result * 8 + (current - '0');
                advance();
            }
        }
        return result;
    }

}
