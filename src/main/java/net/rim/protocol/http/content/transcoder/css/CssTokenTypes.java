/*
 * Numbers CSS token types and maps each number to a printable spelling through TOKENS. Each
 * constant's value is also its index into TOKENS, so TOKENS[COLON] is ":".
 */
package net.rim.protocol.http.content.transcoder.css;

public interface CssTokenTypes
{
    /**
     * Values run from 0 to 54 with gaps, and each value indexes TOKENS.
     */
    public static final int EOF = 0;
    public static final int WHITESPACE = 1;
    public static final int COMMENT = 2;
    public static final int CDO = 3;
    public static final int CDC = 4;
    public static final int INCLUDES = 5;
    public static final int DASHMATCH = 6;
    public static final int STRING = 7;
    public static final int IDENTIFIER = 8;
    public static final int HASH = 9;
    public static final int IMPORT_RULE = 10;
    public static final int PAGE_RULE = 11;
    public static final int MEDIA_RULE = 12;
    public static final int CHARSET_RULE = 14;
    public static final int AT_KEYWORD = 15;
    public static final int IMPORTANT_SYMBOL = 16;
    public static final int EM = 17;
    public static final int EX = 18;
    public static final int PIXEL = 19;
    public static final int CENTIMETER = 20;
    public static final int MILLIMETER = 21;
    public static final int INCH = 22;
    public static final int POINT = 23;
    public static final int PICA = 24;
    public static final int DEGREE = 25;
    public static final int RADIAN = 26;
    public static final int GRADIAN = 27;
    public static final int MILLISECOND = 28;
    public static final int SECOND = 29;
    public static final int HERTZ = 30;
    public static final int KILOHERTZ = 31;
    public static final int DIMENSION = 32;
    public static final int PERCENTAGE = 33;
    public static final int INTEGER_NUMBER = 34;
    public static final int REAL_NUMBER = 35;
    public static final int URI = 36;
    public static final int FUNCTION = 37;
    /**
     * 38 has no constant, yet TOKENS[38] is "unicode-range".
     */
    public static final int SEMICOLON = 39;
    public static final int LEFT_CURLY_BRACE = 40;
    public static final int RIGHT_CURLY_BRACE = 41;
    public static final int LEFT_PARENTHESIS = 42;
    public static final int RIGHT_PARENTHESIS = 43;
    public static final int LEFT_SQUARE_BRACKET = 44;
    public static final int RIGHT_SQUARE_BRACKET = 45;
    /**
     * CssTranscoder2 uses these same numbers, 46, 48 and 43 (COMMA, SLASH, RIGHT_PARENTHESIS), as
     * markers inside its value arrays.
     */
    public static final int COMMA = 46;
    public static final int COLON = 47;
    public static final int SLASH = 48;
    public static final int PLUS_SIGN = 49;
    public static final int GREATER_THAN_SIGN = 50;
    public static final int MINUS_SIGN = 51;
    public static final int PERIOD = 52;
    public static final int ASTERISK = 53;
    public static final int EQUALS_SIGN = 54;

    /**
     * 55 entries, indices 0 to 54, so any constant above can index the array directly.
     */
    public static final String[] TOKENS = new String[] {
        "<eof>",
        " ",
        "/**/",
        "<!--",
        "-->",
        "~=",
        "|=",
        "<string>",
        "<identifier>",
        "#<name>",
        "@import",
        "@page",
        "@media",
        "@font-face",
        "@charset",
        "@<identifier>",
        "!important",
        "em",
        "ex",
        "px",
        "cm",
        "mm",
        "in",
        "pt",
        "pc",
        "deg",
        "rad",
        "grad",
        "ms",
        "s",
        "Hz",
        "kHz",
        "<dimension>",
        "%",
        "<integer>",
        "<real>",
        "url(<uri>)",
        "<identifier>()",
        "unicode-range",
        ";",
        "{",
        "}",
        "(",
        ")",
        "[",
        "]",
        ",",
        ":",
        "/",
        "+",
        ">",
        "-",
        ".",
        "*",
        "="
    };
}
