/*
 * Assigns int codes to CSS token kinds, from end of input and whitespace through at-rules,
 * unit-suffixed numbers and punctuation, and lists printable forms of tokens.
 */
package net.rim.protocol.http.content.transcoder.css;

public interface CssTokenTypes {
    /**
     * The codes are not contiguous: no constant takes 13 or 38, so a value between 0 and 54 is not
     * always a named kind.
     */
    int EOF = 0;
    int SPACE = 1;
    int COMMENT = 2;
    int CDO = 3;
    int CDC = 4;
    int INCLUDES = 5;
    int DASH_MATCH = 6;
    int STRING = 7;
    int IDENT = 8;
    int HASH_NAME = 9;
    int IMPORT_SYM = 10;
    int PAGE_SYM = 11;
    int MEDIA_SYM = 12;
    int FONT_FACE_SYM = 14;
    int CHARSET_SYM = 15;
    int AT_IDENT = 16;
    int IMPORTANT = 17;
    /**
     * Each known unit suffix has its own code, while DIMENSION covers a number followed by any
     * other identifier.
     */
    int EMS = 18;
    int EXS = 19;
    int LENGTH_PX = 20;
    int CM = 21;
    int MM = 22;
    int IN = 23;
    int PT = 24;
    int PC = 25;
    int DEG = 26;
    int RAD = 27;
    int GRAD = 28;
    int MS = 29;
    int SECONDS = 30;
    int HZ = 31;
    int KHZ = 32;
    int DIMENSION = 33;
    int PERCENT = 34;
    int INTEGER = 35;
    int REAL = 36;
    int URI = 37;
    int FUNCTION = 39;
    int UNICODE_RANGE = 40;
    int SEMICOLON = 41;
    int LBRACE = 42;
    int RBRACE = 43;
    int LPAREN = 44;
    int RPAREN = 45;
    int LBRACKET = 46;
    int RBRACKET = 47;
    int COMMA = 48;
    int COLON = 49;
    int SLASH = 50;
    int PLUS = 51;
    int GREATER = 52;
    int MINUS = 53;
    int DOT = 54;
    /**
     * Holds 55 entries, ending with "*" and "=", neither of which has a named code in this
     * interface.
     */
    String[] TOKEN_NAMES = {"<eof>", " ", "/**/", "<!--", "-->", "~=", "|=", "<string>", "<identifier>", "#<name>", "@import", "@page", "@media", "@font-face", "@charset", "@<identifier>", "!important", "em", "ex", "px", "cm", "mm", "in", "pt", "pc", "deg", "rad", "grad", "ms", "s", "Hz", "kHz", "<dimension>", "%", "<integer>", "<real>", "url(<uri>)", "<identifier>()", "unicode-range", ";", "{", "}", "(", ")", "[", "]", ",", ":", "/", "+", ">", "-", ".", "*", "="};
}
