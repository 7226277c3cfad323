/*
 * Turns a byte stream of WMLScript source into tokens, one per call to nextToken, using a single
 * character of lookahead held in lookahead. The constructor fills a keyword table from
 * ReservedWord and primes lookahead, so nextToken can be called straight away. After each call the
 * caller reads the result from the public fields: tokenType, plus stringValue for strings and
 * identifiers or numberValue for numbers. advance is the only reader of the stream and also keeps
 * position as a one-based line count, which escape and string errors carry in their LexerException
 * subclasses.
 */
package net.rim.ippp.protocol.http.content.transcoder.wap.wml.script.lexer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 *  Handles converting input buffer into tokens.
 *
 */
public class WmlsTokenizer
{
    /**
     * Token kinds are negative so they never collide with one-character tokens, whose tokenType is
     * the character code itself.
     */
    public static final int TOKEN_EOF = -1;
    public static final int TOKEN_IDENTIFIER = -2;
    public static final int TOKEN_NUMBER = -3;
    public static final int TOKEN_FLOAT = -4;
    /**
     * Next unread byte, or -1 once the stream is exhausted; one character is already read before
     * each nextToken.
     */
    public int lookahead;
    /**
     * Holds a character code for one-character tokens, a TOKEN_* kind, a ReservedWord code, or an
     * operator code set by acceptChar.
     */
    public int tokenType;
    /**
     * Integer value for TOKEN_NUMBER, or the raw bits from Float.floatToIntBits for TOKEN_FLOAT;
     * reset to 0 for each token.
     */
    public int numberValue;
    public String stringValue;
    /**
     * One-based line number of the lookahead character, passed as the line to lexer exceptions.
     */
    public int position;
    private InputStream input;
    /**
     * Line increment deferred to the next advance, so a newline counts as part of the line it ends
     * while it is the lookahead. It is set for '\r', and for '\n' unless it follows '\r', so CR LF
     * counts as one line.
     */
    private int lineBreakPending;
    private Hashtable keywords;

    public WmlsTokenizer(InputStream input) throws IOException
    {
        this.input = input;
        int nWords = ReservedWord.keywordCount();
        if (nWords > 0)
        {
            // Keyed by keyword text; nextToken looks identifiers up here.
            keywords = new Hashtable();
            for (int i = 0; i < nWords; i++)
            {
                ReservedWord kwd = new ReservedWord(i);
                keywords.put(kwd.getKeyword(), kwd);
            }
        }
        position = 0;
        // Makes the priming advance below raise position to 1, so lines count from one.
        lineBreakPending = 1;
        advance();
    }

    /**
     * Consumes lookahead and sets tokenType to code only when it equals ch; on no match nothing
     * changes, so tokenType keeps the one-character code set in nextToken. Chained calls thus try
     * longer operators, as '<' then "<=" or "<<".
     */
    private boolean acceptChar(char ch, int code) throws IOException
    {
        if (lookahead == ch)
        {
            advance();
            tokenType = code;
            return true;
        }
        return false;
    }

    public void nextToken() throws IOException, LexerException
    {
        while (true)
        {
            // The token's first character is taken from lookahead and consumed before the switch,
            // so each case sees the following character in lookahead.
            int look = lookahead;
            if (look < 0)
            {
                tokenType = TOKEN_EOF;
                return;
            }
            advance();
            stringValue = null;
            numberValue = 0;
            // Default result: the character code itself, kept for any character no case upgrades,
            // such as '(' or ';'.
            tokenType = look;
            switch (look)
            {
                // ###################### white space (ignored anywhere) ######################
            case 9: // horizontal tab
            case 10: // line feed
            case 12: // form feed
            case 13: // carriage return
            case 32: // space
                // Whitespace and comments loop back for another character instead of returning.
                continue;

                // ###################### string literals ######################
            case 34: // double quote
            case 39: // single quote
            {
                // The opening quote is kept in look, so a double-quoted string may hold single
                // quotes and the reverse.
                StringBuffer builder = new StringBuffer();
                for (;;)
                {

                    if (lookahead < 0)
                    {
                        // End of input closes the string without error, keeping what was read;
                        // only a line break inside the literal throws.
                        break;
                    }

                    if (lookahead == look)
                    {
                        advance();
                        break;
                    }

                    if (lookahead == '\\')
                    {
                        advance();
                        builder.append((char) readEscape());
                    }
                    else if (lookahead == '\r' || lookahead == '\n')
                    {
                        throw new UnterminatedStringException(position, new String(builder));
                    }
                    else
                    {
                        // Each byte from the stream becomes one char, so multibyte encodings are
                        // not combined here.
                        builder.append((char) lookahead);
                        advance();
                    }
                }
                stringValue = builder.toString();
                break;
            }

            case 33: // exclamation mark, "!="
                acceptChar('=', 0x004E);
                break;

            case 37: // percent, "%="
                acceptChar('=', 0x007A);
                break;

            case 38: // ampersand, "&&" or "&="
                // Tries "&&" before "&=", so "&&=" lexes as "&&" followed by a separate '=' token.
                if (!acceptChar('&', 0x0041))
                {
                    acceptChar('=', 0x0061);
                }
                break;

            // ###################### '-' assorted ######################
            case 45:
                if (!acceptChar('-', 0x004D/*Expression.DECREMENT*/))
                {
                    if (acceptChar('=', 0x006D/*Expression.MINUSASSIGN*/))
                    {
                        // nothing
                        ;
                    }
                }
                break;

                // ###################### other special characters ######################
            case 42:
                acceptChar('=', 0x0074/*Expression.MULTIPLYASSIGN*/);
                break;

            case 43:
                if (!acceptChar('+', 0x0050/*Expression.INCREMENT*/))
                {
                    acceptChar('=', 0x0070/*Expression.PLUSASSIGN*/);
                }
                break;

            case 46: // period - leading to a decimal
            {
                if (lookahead >= '0' && lookahead <= '9')
                {
                    // A '.' followed by a digit starts a float such as ".5", read as 0.5;
                    // otherwise the token is the bare period.
                    numberValue = readFloat(0);
                }
                break;
            }

            case 47: // forward slash
            {
                if (acceptChar('=', 0x0064/*Expression.DIVIDEASSIGN*/))
                {
                    // nothing
                }
                else if (acceptChar('/', 0))
                {
                    // line comment: skip to the end of the line
                    while (lookahead >= 0 && lookahead != '\r' && lookahead != '\n')
                    {
                        advance();
                    }
                    // The newline itself is left for the whitespace case.
                    continue;
                }
                else if (acceptChar('*', 0))
                {
                    for (;;)
                    {
                        if (lookahead < 0)
                        {
                            break;
                        }

                        if (lookahead == '*')
                        {
                            advance();
                            if (lookahead == '/')
                            {
                                advance();
                                break;
                            }
                            // else - not end; potentially at star
                        }
                        else
                        {
                            advance();
                        }

                    }
                    // An unclosed block comment runs to end of input, and the next pass returns
                    // TOKEN_EOF.
                    continue;
                }
                break;
            }

            case 48: // 0 (zero)
            {
                // A leading zero reads up to three octal digits, or after 'x' any number of hex
                // digits since a length of -1 sets no limit: "017" gives 15, "0x1F" gives 31 and a
                // lone "0" gives 0.
                numberValue = readOctalEscape(-1);
                tokenType = TOKEN_NUMBER;
                if (lookahead == '.')
                {
                    advance();
                    // For a fraction the '.' is consumed here, but for an exponent the 'e' is left
                    // for readFloat to read.
                    numberValue = readFloat(numberValue);
                }
                else if (lookahead == 'e' || lookahead == 'E')
                {
                    numberValue = readFloat(numberValue);
                }
                break;
            }

            case 49: // non-zero digit
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            {
                // Decimal value built digit by digit: "42" gives 4*10 + 2.
                numberValue = look - '0';
                while (lookahead >= '0' && lookahead <= '9')
                {
                    numberValue = numberValue * 10 + (lookahead - '0');
                    advance();
                }
                // Set before readFloat, which overwrites it with TOKEN_FLOAT when a fraction or
                // exponent follows.
                tokenType = TOKEN_NUMBER;
                if (lookahead == '.')
                {
                    advance();
                    numberValue = readFloat(numberValue);
                }
                else if (lookahead == 'e' || lookahead == 'E')
                {
                    numberValue = readFloat(numberValue);
                }
                break;
            }

            case 60: // angle brackets
                // '=' is tried first so "<=" wins, then "<<" and "<<=".
                if (acceptChar('=', 0x0042/*Expression.LESSOREQUAL*/)) {}
                else if (acceptChar('<', 0x004C/*Expression.SHIFTLEFT*/))
                {
                    acceptChar('=', 0x006C/*Expression.SHIFTLEFTASSIGN*/);
                }
                break;

            case 61: // other punctuation
                // A lone '=' keeps code 61; "==" gets the equality code.
                acceptChar('=', 0x0045/*Expression.EQUAL*/);
                break;

            case 62: // angle brackets
                // The longest forms come from nesting: ">>" may extend to ">>=" or ">>>", and
                // ">>>" to ">>>=".
                if (acceptChar('=', 0x0047/*Expression.GREATEROREQUAL*/)) {}
                else if (acceptChar('>', 0x0053/*Expression.SHIFTRIGHT*/))
                {
                    if (acceptChar('=', 0x0073/*Expression.SHIFTRIGHTASSIGN*/))
                    {
                        // nothing
                    }
                    else if (acceptChar('>', 0x0052/*Expression.UNSIGNEDSHIFTRIGHT*/))
                    {
                        acceptChar('=', 0x0072/*Expression.UNSIGNEDSHIFTRIGHTASSIGN*/);
                    }
                }
                break;

            case 94: // other punctuation
                acceptChar('=', 0x0078/*Expression.XORASSIGN*/);
                break;

            case 124: // vertical bar
                if (acceptChar('|', 0x0055/*Expression.LOGICALOR*/))
                {}
                else
                {
                    acceptChar('=', 0x0075/*Expression.ORASSIGN*/);
                }
                break;

            default:
                // ###################### identifiers ######################
                if ((look >= 'a' && look <= 'z') || (look >= 'A' && look <= 'Z') || look == '_')
                {
                    tokenType = TOKEN_IDENTIFIER;
                    StringBuffer builder = new StringBuffer();
                    builder.append((char) look);
                    // Identifiers start with a letter or underscore and go on with letters, digits
                    // or underscores; a leading digit is taken by the number cases instead.
                    while ((lookahead >= 'a' && lookahead <= 'z') || (lookahead >= 'A' && lookahead <= 'Z') || (lookahead >= '0' && lookahead <= '9') || lookahead == '_')
                    {
                        builder.append((char) lookahead);
                        advance();
                    }
                    stringValue = builder.toString();
                    // ###################### check for keywords ######################
                    if (keywords != null)
                    {
                        // The lookup is case-sensitive, so "If" stays an identifier; stringValue
                        // keeps the spelling either way.
                        ReservedWord kwd = (ReservedWord) keywords.get(stringValue);
                        if (kwd != null)
                        {
                            tokenType = kwd.getTokenCode();
                            // "div" may be followed by '=' to form "div="
                            if (tokenType == 68)
                            {
                                // Only an '=' directly after "div" forms "div="; "div =" stays two
                                // tokens.
                                acceptChar('=', 0x0069/*div=*/);
                            }
                        }
                    }
                }
                break;
            }
            // Every case that does not loop ends here with one token described by the public
            // fields.
            return;
        }
    }

    // Skips whitespace up to the first occurrence of the given char or the
    // first non-whitespace char, and returns TRUE if it finds the given
    // char, and FALSE otherwise.
    public boolean skipWhitespaceAndMatch(char c) throws IOException
    {
        // The matched character is not consumed but stays in lookahead for the next nextToken;
        // tokenType changes only at end of input.
        for (;;)
        {
		int look = lookahead;
		if (look == c)
		{
			return true;
		}
		else if (look < 0)
		{
			tokenType = TOKEN_EOF;
                return false;
		}

            switch (look)
            {
            case 9: // horizontal tab
            case 10: // line feed
            case 12: // form feed
            case 13: // carriage return
            case 32: // space
                advance();
                continue;

            default:
                return false;
            }
        }
    }

    private void advance() throws IOException
    {
        // Applies the line break seen on the previous read before reading on.
        position += lineBreakPending;
        lineBreakPending = 0;
        // Kept so a '\n' after '\r' does not count a second line.
        int previous = lookahead;
        lookahead = input.read();
        if (lookahead == '\r')
        {
            lineBreakPending = 1;
        }
        else if (lookahead == '\n' && previous != '\r')
        {
            lineBreakPending = 1;
        }
    }


    private int readEscape() throws IOException, InvalidEscapeException
    {
        // Entered with lookahead just past the backslash; each simple escape consumes one
        // character and returns its value.
        switch (lookahead)
        {
        case 34:
            advance();
            return '\"';
        case 39:
            advance();
            return '\'';
        case 47:
            advance();
            return '/';
        case 48:
            advance();
            // After "\0", up to three more octal digits are read, or "\0x" followed by exactly two
            // hex digits.
            return readOctalEscape(2);
        case 49:
        case 50:
        case 51:
            // Digits 1 to 3 are not consumed here, so they count as the first of up to three octal
            // digits: "\101" gives 65.
            return readOctalEscape(2);
        case 92:
            advance();
            return '\\';
        case 98:
            advance();
            return 8;
        case 102:
            advance();
            return 12;
        case 110:
            advance();
            return '\n';
        case 114:
            advance();
            return '\r';
        case 116:
            advance();
            return '\t';
        case 120:
        {
            StringBuffer buf = new StringBuffer();
            buf.append('\\');
            // readHexEscape records and skips the 'x', then needs exactly two hex digits: "\x41"
            // gives 65.
            return readHexEscape(2, buf);
        }
        case 117:
        {
            StringBuffer buf = new StringBuffer();
            buf.append('\\');
            return readHexEscape(4, buf);
        }
        }
        // Any other character, such as "\q", is rejected with the backslash and that character as
        // the text.
        throw new InvalidEscapeException(position, "\\" + (char) lookahead);
    }

    private int readFloat(int value) throws IOException
    {
        tokenType = TOKEN_FLOAT;
        // The float is rebuilt as text from the whole part, '.', the fraction digits and an
        // optional exponent: "3.25" gives "3.25" and "1e5" gives "1.e5", which Float.parseFloat
        // accepts.
        StringBuffer buf = new StringBuffer(Integer.toString(value));
        buf.append(".");
        while (lookahead >= '0' && lookahead <= '9')
        {
            buf.append((char) lookahead);
            advance();
        }
        if (lookahead == 'e' || lookahead == 'E')
        {
            buf.append((char) lookahead);
            advance();
            if (lookahead == '-' || lookahead == '+')
            {
                buf.append((char) lookahead);
                advance();
            }
            while (lookahead >= '0' && lookahead <= '9')
            {
                buf.append((char) lookahead);
                advance();
            }
        }
        String str = buf.toString();
        // the float is returned as its raw int bits
        return Float.floatToIntBits(Float.parseFloat(str));
    }

    private int readHexEscape(int escapeLength, StringBuffer escapeSequence) throws IOException, InvalidEscapeException
    {
        int value = 0;
        escapeSequence.append((char) lookahead);
        advance();
        // Reads at most escapeLength digits; a negative length sets no limit and stops at the
        // first non-hex character.
        for (int count = 0; count != escapeLength; count++)
        {
            int digit;
            if (lookahead >= '0' && lookahead <= '9')
            {
                digit = lookahead - '0';
            }
            else if (lookahead >= 'a' && lookahead <= 'f')
            {
                // Maps 'a' through 'f' to 10 through 15.
                digit = lookahead - ('a' - 0xa);
            }
            else if (lookahead >= 'A' && lookahead <= 'F')
            {
                digit = lookahead - ('A' - 0xa);
            }
            else
            {
                // With a positive length a short escape is an error whose text ends with the
                // offending character, as "\x4g".
                if (escapeLength > 0)
                {
                    escapeSequence.append((char) lookahead);
                    throw new InvalidEscapeException(position, new String(escapeSequence));
                }
                break;
            }
            escapeSequence.append((char) lookahead);
            value = (value * 16) + digit;
            advance();
        }
        return value;
    }

    private int readOctalEscape(int escapeLength) throws IOException, InvalidEscapeException
    {
        int value = 0;
        if (lookahead == 'x' || lookahead == 'X')
        {
            StringBuffer seq = new StringBuffer();
            seq.append('\\');
            seq.append('0');
            value = readHexEscape(escapeLength, seq);
        }
        else
        {
            int digit;
            int count = 0;
            // At most three octal digits, and an '8' or '9' ends the run: "\377" gives 3*64 + 7*8
            // + 7 = 255.
            while (count < 3 && lookahead >= '0' && lookahead < '8')
            {
                digit = lookahead - '0';
                value = (value * 8) + digit;
                advance();
                count++;
            }
        }
        return value;
    }
}
