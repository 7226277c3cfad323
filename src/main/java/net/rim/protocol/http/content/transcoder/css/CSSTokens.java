/*
 * Defines the integer codes for CSS token kinds, from end of input and whitespace through
 * at-rules, numbers with unit suffixes and punctuation, plus a table that maps each code to the
 * text shown for it. The codes run from 0 to 54 and serve directly as indexes into TOKENS, so a
 * code and its table entry must stay in step. Where a code number has no constant, the table still
 * holds an entry at that index, so every later entry keeps its position.
 */
package net.rim.protocol.http.content.transcoder.css;

/**
 * Constants declared in an interface are implicitly public, static and final, so a class that
 * implements it can use EOF or TOKENS without qualifying them.
 */
public interface CSSTokens
{
    /**
     * EOF is 0, the first index of TOKENS, and each constant's value equals the position of its
     * entry in that array, counted from here.
     */
    public final static int EOF                   = 0;
    public final static int WHITESPACE            = 1;
    public final static int COMMENT               = 2;
    public final static int CDO                   = 3;
    public final static int CDC                   = 4;
    /**
     * INCLUDES and DASHMATCH are the two-character operators ~= and |=, as their TOKENS entries
     * show.
     */
    public final static int INCLUDES              = 5;
    public final static int DASHMATCH             = 6;
    public final static int STRING                = 7;
    public final static int IDENTIFIER            = 8;
    public final static int HASH                  = 9;
    /**
     * The at-rule codes 10 to 16 pair with fixed spellings in TOKENS, except AT_KEYWORD, whose
     * entry is a placeholder for any @ followed by an identifier.
     */
    public final static int IMPORT_SYMBOL         = 10;
    public final static int PAGE_SYMBOL           = 11;
    public final static int MEDIA_SYMBOL          = 12;
    public final static int CHARSET_SYMBOL        = 14;
    public final static int AT_KEYWORD            = 15; // @<identifier>
    public final static int IMPORTANT_SYMBOL      = 16;
    /**
     * The unit codes EM through KILOHERTZ form the unbroken range 17 to 31, and their TOKENS
     * entries hold only the suffix, so TOKENS[PIXEL] is TOKENS[19], which is "px".
     */
    public final static int EM                    = 17; // <number>em (font height unit)
    public final static int EX                    = 18; // <number>ex (x-height unit)
    public final static int PIXEL                 = 19; // <number>px (pixels)
    public final static int CENTIMETER            = 20; // <number>cm (centimeters)
    public final static int MILLIMETER            = 21; // <number>mm (millimeters)
    public final static int INCH                  = 22; // <number>in (inches)
    public final static int POINT                 = 23; // <number>pt (points)
    public final static int PICA                  = 24; // <number>pc (picas)
    public final static int DEGREE                = 25; // <number>deg (degree)
    public final static int RADIAN                = 26; // <number>rad (radian)
    public final static int GRADIAN               = 27; // <number>grad (gradian)
    public final static int MILLISECOND           = 28; // <number>ms (milliseconds)
    public final static int SECOND                = 29; // <number>s (seconds)
    public final static int HERTZ                 = 30; // <number>Hz (hertz)
    public final static int KILOHERTZ             = 31; // <number>kHz (kilohertz)
    /**
     * DIMENSION, INTEGER_NUMBER and REAL_NUMBER map to bracketed placeholders rather than literal
     * text because their spelling varies, while PERCENTAGE maps to the "%" suffix alone.
     */
    public final static int DIMENSION             = 32;
    public final static int PERCENTAGE            = 33;
    public final static int INTEGER_NUMBER        = 34;
    public final static int REAL_NUMBER           = 35;
    public final static int URI                   = 36;
    public final static int FUNCTION              = 37;
    /**
     * Code 38 is skipped here but filled in TOKENS, so SEMICOLON, which is 39, still indexes ";",
     * and removing that filler would shift every punctuation entry down by one.
     */
    public final static int SEMICOLON             = 39;
    public final static int LEFT_CURLY_BRACE      = 40;
    public final static int RIGHT_CURLY_BRACE     = 41;
    public final static int LEFT_PARENTHESIS      = 42;
    public final static int RIGHT_PARENTHESIS     = 43;
    public final static int LEFT_SQUARE_BRACKET   = 44;
    public final static int RIGHT_SQUARE_BRACKET  = 45;
    public final static int COMMA                 = 46;
    public final static int COLON                 = 47;
    public final static int SLASH                 = 48;
    public final static int PLUS_SIGN             = 49;
    public final static int GREATER_THAN_SIGN     = 50;
    public final static int MINUS_SIGN            = 51;
    public final static int PERIOD                = 52;
    public final static int ASTERISK              = 53;
    /**
     * EQUALS_SIGN, which is 54, is the highest code and matches the last TOKENS entry, so the
     * array has 55 entries and any new code must add both a constant and an entry at the same
     * index.
     */
    public final static int EQUALS_SIGN           = 54;    
    
    /**
     * TOKENS[code] gives the spelling for a fixed token or a placeholder in angle brackets for a
     * variable one, for example TOKENS[IDENTIFIER] is "<identifier>", and any int outside 0 to 54
     * throws ArrayIndexOutOfBoundsException.
     */
    public final static String TOKENS[] =
    {
        "<eof>",                    // EOF
        " ",                        // WHITESPACE
        "/**/",                     // COMMENT
        "<!--",                     // CDO
        "-->",                      // CDC
        "~=",                       // INCLUDES
        "|=",                       // DASHMATCH
        "<string>",                 // STRING
        "<identifier>",             // IDENTIFIER
        "#<name>",                  // HASH
        "@import",                  // IMPORT_SYMBOL
        "@page",                    // PAGE_SYMBOL
        "@media",                   // MEDIA_SYMBOL
        "@font-face",               // 13 (no constant)
        "@charset",                 // CHARSET_SYMBOL
        "@<identifier>",            // AT_KEYWORD
        "!important",               // IMPORTANT_SYMBOL
        "em",                       // EM
        "ex",                       // EX
        "px",                       // PIXEL
        "cm",                       // CENTIMETER
        "mm",                       // MILLIMETER
        "in",                       // INCH
        "pt",                       // POINT
        "pc",                       // PICA
        "deg",                      // DEGREE
        "rad",                      // RADIAN
        "grad",                     // GRADIAN
        "ms",                       // MILLISECOND
        "s",                        // SECOND
        "Hz",                       // HERTZ
        "kHz",                      // KILOHERTZ
        "<dimension>",              // DIMENSION
        "%",                        // PERCENTAGE
        "<integer>",                // INTEGER_NUMBER
        "<real>",                   // REAL_NUMBER
        "url(<uri>)",               // URI
        "<identifier>()",           // FUNCTION
        "unicode-range",            // 38 (no constant)
        ";",                        // SEMICOLON
        "{",                        // LEFT_CURLY_BRACE
        "}",                        // RIGHT_CURLY_BRACE
        "(",                        // LEFT_PARENTHESIS
        ")",                        // RIGHT_PARENTHESIS
        "[",                        // LEFT_SQUARE_BRACKET
        "]",                        // RIGHT_SQUARE_BRACKET
        ",",                        // COMMA
        ":",                        // COLON
        "/",                        // SLASH
        "+",                        // PLUS_SIGN
        ">",                        // GREATER_THAN_SIGN
        "-",                        // MINUS_SIGN
        ".",                        // PERIOD
        "*",                        // ASTERISK
        "="                         // EQUALS_SIGN
    };
}
