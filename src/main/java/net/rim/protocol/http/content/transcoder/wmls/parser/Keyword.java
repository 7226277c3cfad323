/*
 * Pairs each reserved WMLScript word with the integer token the Lexer reports for it. The Lexer
 * creates one Keyword per array index, from 0 up to keywordCount(), and files them in a hash table
 * keyed by text; an identifier found there has its token replaced by the keyword's token.
 */
package net.rim.protocol.http.content.transcoder.wmls.parser;

/**
 * A keyword in the WMLs language.
 * <P>
 * Note: Some of these words are intentionals reserved for future use.
 */
public class Keyword {

    private String text;

    private int token;

    /**
     * Array order fixes each word's token, so inserting or reordering entries shifts the token of
     * every later word.
     */
    private static final String keywords[] = { "access", "agent", "break", "continue", "div", "div=", "domain", "else", "equiv", "extern", "for", "function", "header", "http", "if", "isvalid", "meta",
            "name", "path", "return", "typeof", "use", "user", "var", "while", "url", "true", "false", "invalid", "delete", "in", "lib", "new", "null", "this", "void", "with", "case", "catch",
            "class", "const", "debugger", "default", "do", "enum", "export", "extends", "finally", "import", "private", "public", "sizeof", "struct", "super", "switch", "throw", "try" };

    /**
     * Values run from -100 to -43, so they never clash with character codes, the positive operator
     * tokens or the Lexer's own -1 to -4 tokens.
     */
    public static final int TOKEN_ACCESS = -100, TOKEN_AGENT = -99, TOKEN_BREAK = -98, TOKEN_CONTINUE = -97, TOKEN_DIV = -96, TOKEN_DIV_ASSIGN = -95, TOKEN_DOMAIN = -94, TOKEN_ELSE = -93,
            TOKEN_EQUIV = -92, TOKEN_EXTERN = -91, TOKEN_FOR = -90, TOKEN_FUNCTION = -89, TOKEN_HEADER = -88, TOKEN_HTTP = -87, TOKEN_IF = -86, TOKEN_ISVALID = -85, TOKEN_META = -84, TOKEN_NAME = -83,
            TOKEN_PATH = -82, TOKEN_RETURN = -81, TOKEN_TYPEOF = -80, TOKEN_USE = -79, TOKEN_USER = -78, TOKEN_VAR = -77, TOKEN_WHILE = -76, TOKEN_URL = -75, TOKEN_TRUE = -74, TOKEN_FALSE = -73,
            TOKEN_INVALID = -72, TOKEN_DELETE = -71, TOKEN_IN = -70, TOKEN_LIB = -69, TOKEN_NEW = -68, TOKEN_NULL = -67, TOKEN_THIS = -66, TOKEN_VOID = -65, TOKEN_WITH = -64, TOKEN_CASE = -63,
            TOKEN_CATCH = -62, TOKEN_CLASS = -61, TOKEN_CONST = -60, TOKEN_DEBUGGER = -59, TOKEN_DEFAULT = -58, TOKEN_DO = -57, TOKEN_ENUM = -56, TOKEN_EXPORT = -55, TOKEN_EXTENDS = -54,
            TOKEN_FINALLY = -53, TOKEN_IMPORT = -52, TOKEN_PRIVATE = -51, TOKEN_PUBLIC = -50, TOKEN_SIZEOF = -49, TOKEN_STRUCT = -48, TOKEN_SUPER = -47, TOKEN_SWITCH = -46, TOKEN_THROW = -45, TOKEN_TRY = -44,
            TOKEN_SPARE = -43;

    /**
     * Create a new keyword object.
     * 
     * @param tokenNumber
     *            The index of the keyword to construct.
     */
    public Keyword(int tokenNumber) {
        // The index must lie in 0 to keywordCount() - 1, or the array access throws.
        text = keywords[tokenNumber];
        // Token is the index minus 99: index 0, "access", gives -99, and the last index, 56, gives
        // -43.
        token = tokenNumber + TOKEN_ACCESS + 1;
        // "div=" (index 5) and "div" (index 4) get the operator tokens for divide-assign and divide.
        if (TOKEN_DOMAIN == token)
            token = 105;
        else if (TOKEN_DIV_ASSIGN == token)
            token = 68;
    }

    public static int keywordCount() {
        return keywords.length;
    }

    /**
     * Returns the token after the 68/105 remapping; the Lexer compares it with 68 to spot
     * divide-assign.
     */
    public int getToken() {
        return token;
    }

    public String getText() {
        return text;
    }

    public String toString() {
        return new StringBuffer("KWD=").append(text).toString();
    }
}
