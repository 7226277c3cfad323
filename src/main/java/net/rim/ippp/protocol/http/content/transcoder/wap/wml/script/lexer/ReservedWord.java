/*
 * Pairs each WMLScript keyword with the token code the tokenizer reports for it. The constructor
 * takes an index into the KEYWORDS table and derives the code as index plus KEYWORD_BASE plus one,
 * so the table order and the KEYWORD_* constants must stay in step. "div" and "div=" are the
 * exceptions and get fixed operator codes instead. keywordCount lets a caller create one instance
 * per table entry, which is how WmlsTokenizer fills its keyword lookup.
 */
package net.rim.ippp.protocol.http.content.transcoder.wap.wml.script.lexer;

/**
 * Represents a WMLScript reserved word or keyword.
 * Each reserved word has a token code and the keyword itself.
 * 
 */
public class ReservedWord {
    /** The actual reserved word.
     */
    private String keyword;
    /** Token code for this reserved word.
     */
    private int tokenCode;

    /**
     * Order is significant: entry i yields code KEYWORD_BASE + i + 1, so "access" at index 0 gets
     * -99 and "try" at index 56 gets -43. Inserting or reordering an entry shifts every later
     * code, and the constants below must be changed to match.
     */
    private static final String[] KEYWORDS =
      { "access",   "agent",    "break",    "continue",
        "div",      "div=",     "domain",   "else",
        "equiv",    "extern",   "for",      "function",
        "header",   "http",     "if",       "isvalid",
        "meta",     "name",     "path",     "return",
        "typeof",   "use",      "user",     "var",
        "while",    "url",      "true",     "false",
        "invalid",  "delete",   "in",       "lib",
        "new",      "null",     "this",     "void",
        "with",     "case",     "catch",    "class",
        "const",    "debugger", "default",  "do",
        "enum",     "export",   "extends",  "finally",
        "import",   "private",  "public",   "sizeof",
        "struct",   "super",    "switch",   "throw",
        "try"
      };

    // ###################### keyword token constants ######################
    /** First keyword token
     */
    public static final int KEYWORD_BASE       = -100;
    /**
     * Codes run from -99 to -43, below the tokenizer's own kinds at -1 to -4 and below character
     * codes, which are non-negative, so the ranges cannot clash.
     */
    public static final int KEYWORD_ACCESS     = KEYWORD_BASE+1;
    public static final int KEYWORD_AGENT      = KEYWORD_BASE+2;
    public static final int KEYWORD_BREAK      = KEYWORD_BASE+3;
    public static final int KEYWORD_CONTINUE   = KEYWORD_BASE+4;
    /**
     * Not returned by getTokenCode, since the constructor replaces it with 68; it stays as the
     * value the constructor compares against.
     */
    public static final int KEYWORD_DIV        = KEYWORD_BASE+5;
    /**
     * Likewise replaced by 105 in the constructor.
     */
    public static final int KEYWORD_DIV_EQUALS = KEYWORD_BASE+6;
    public static final int KEYWORD_DOMAIN     = KEYWORD_BASE+7;
    public static final int KEYWORD_ELSE       = KEYWORD_BASE+8;
    public static final int KEYWORD_EQUIV      = KEYWORD_BASE+9;
    public static final int KEYWORD_EXTERN     = KEYWORD_BASE+10;
    public static final int KEYWORD_FOR        = KEYWORD_BASE+11;
    public static final int KEYWORD_FUNCTION   = KEYWORD_BASE+12;
    public static final int KEYWORD_HEADER     = KEYWORD_BASE+13;
    public static final int KEYWORD_HTTP       = KEYWORD_BASE+14;
    public static final int KEYWORD_IF         = KEYWORD_BASE+15;
    public static final int KEYWORD_ISVALID    = KEYWORD_BASE+16;
    public static final int KEYWORD_META       = KEYWORD_BASE+17;
    public static final int KEYWORD_NAME       = KEYWORD_BASE+18;
    public static final int KEYWORD_PATH       = KEYWORD_BASE+19;
    public static final int KEYWORD_RETURN     = KEYWORD_BASE+20;
    public static final int KEYWORD_TYPEOF     = KEYWORD_BASE+21;
    public static final int KEYWORD_USE        = KEYWORD_BASE+22;
    public static final int KEYWORD_USER       = KEYWORD_BASE+23;
    public static final int KEYWORD_VAR        = KEYWORD_BASE+24;
    public static final int KEYWORD_WHILE      = KEYWORD_BASE+25;
    public static final int KEYWORD_URL        = KEYWORD_BASE+26;
    public static final int KEYWORD_TRUE       = KEYWORD_BASE+27;
    public static final int KEYWORD_FALSE      = KEYWORD_BASE+28;
    public static final int KEYWORD_INVALID    = KEYWORD_BASE+29;
    public static final int KEYWORD_DELETE     = KEYWORD_BASE+30;
    public static final int KEYWORD_IN         = KEYWORD_BASE+31;
    public static final int KEYWORD_LIB        = KEYWORD_BASE+32;
    public static final int KEYWORD_NEW        = KEYWORD_BASE+33;
    public static final int KEYWORD_NULL       = KEYWORD_BASE+34;
    public static final int KEYWORD_THIS       = KEYWORD_BASE+35;
    public static final int KEYWORD_VOID       = KEYWORD_BASE+36;
    public static final int KEYWORD_WITH       = KEYWORD_BASE+37;
    public static final int KEYWORD_CASE       = KEYWORD_BASE+38;
    public static final int KEYWORD_CATCH      = KEYWORD_BASE+39;
    public static final int KEYWORD_CLASS      = KEYWORD_BASE+40;
    public static final int KEYWORD_CONST      = KEYWORD_BASE+41;
    public static final int KEYWORD_DEBUGGER   = KEYWORD_BASE+42;
    public static final int KEYWORD_DEFAULT    = KEYWORD_BASE+43;
    public static final int KEYWORD_DO         = KEYWORD_BASE+44;
    public static final int KEYWORD_ENUM       = KEYWORD_BASE+45;
    public static final int KEYWORD_EXPORT     = KEYWORD_BASE+46;
    public static final int KEYWORD_EXTENDS    = KEYWORD_BASE+47;
    public static final int KEYWORD_FINALLY    = KEYWORD_BASE+48;
    public static final int KEYWORD_IMPORT     = KEYWORD_BASE+49;
    public static final int KEYWORD_PRIVATE    = KEYWORD_BASE+50;
    public static final int KEYWORD_PUBLIC     = KEYWORD_BASE+51;
    public static final int KEYWORD_SIZEOF     = KEYWORD_BASE+52;
    public static final int KEYWORD_STRUCT     = KEYWORD_BASE+53;
    public static final int KEYWORD_SUPER      = KEYWORD_BASE+54;
    public static final int KEYWORD_SWITCH     = KEYWORD_BASE+55;
    public static final int KEYWORD_THROW      = KEYWORD_BASE+56;
    public static final int KEYWORD_TRY        = KEYWORD_BASE+57;

    /** Creates a single instance of a reserved word.
     * @param reservedWord Index of the reserved word in KEYWORDS.
     * The constructor calculates the Token code for the given
     * Reserved word.
     */
    public ReservedWord( int reservedWord ) {
        // An index outside 0 to keywordCount()-1 throws ArrayIndexOutOfBoundsException.
        this.keyword = KEYWORDS[ reservedWord ];
        // Example: index 2 ("break") gives 2 - 100 + 1 = -97, which equals KEYWORD_BREAK.
        this.tokenCode = reservedWord + KEYWORD_BASE + 1;
        // "div=" and "div" are mapped onto operator token codes
        if( tokenCode == KEYWORD_DIV_EQUALS ) {
             // The tokenizer produces the same 105 (0x0069) itself when '=' directly follows
             // "div".
             tokenCode = 105;
        }
        else if( tokenCode == KEYWORD_DIV ) {
             // WmlsTokenizer tests for exactly 68 to decide whether a following '=' turns the
             // token into "div=".
             tokenCode = 68;
        }
    }

    /** Returns total number of reserved words.
     * @return Total number of reserved words.
     */
    public static int keywordCount() {
        // Currently 57, one per KEYWORDS entry.
        return KEYWORDS.length;
    }

    /** Returns the Token code for the current reserved word.
     * @return Token code for current reserved word.
     */
    public int getTokenCode() {
        // The keyword code, or 68 or 105 for the two div forms; the tokenizer stores it as
        // tokenType on a keyword match.
        return tokenCode;
    }

    /** Returns the current reserved word.
     * @return keyword current reserved word.
     */
    public String getKeyword() {
        return keyword;
    }

    @Override
    public String toString() {
        // Debug form, for example "KWD=while".
        StringBuffer buf = new StringBuffer( "KWD=" );
        buf.append( keyword );
        return buf.toString();
    }
}
