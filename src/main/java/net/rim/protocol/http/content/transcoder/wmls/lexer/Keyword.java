/*
 * Keyword pairs each WMLScript reserved word with the integer token reported when an identifier is
 * scanned. Tokenizer creates one Keyword for each index from 0 up to keywordCount() - 1 and stores
 * them in a table keyed by getKeyword(). A scanned identifier found in that table has its token
 * replaced by getToken(). Tokens are negative numbers derived from the word's position in
 * KEYWORDS, except "div" and "div=", which are remapped to positive operator tokens.
 */
package net.rim.protocol.http.content.transcoder.wmls.lexer;

/**
 * Keywords that can be found in the WMLS scripting language.
 */
public class Keyword {
	/** The keyword */
	private String keyword;
	/** The integer token associated with this keyword */
	private int token;
	/** The set of keywords */
	private static final String[] KEYWORDS = {
		"access",
		"agent",
		"break",
		"continue",
		"div",
		"div=",
		"domain",
		"else",
		"equiv",
		"extern",
		"for",
		"function",
		"header",
		"http",
		"if",
		"isvalid",
		"meta",
		"name",
		"path",
		"return",
		"typeof",
		"use",
		"user",
		"var",
		"while",
		"url",
		"true",
		"false",
		"invalid",
		"delete",
		"in",
		"lib",
		"new",
		"null",
		"this",
		"void",
		"with",
		"case",
		"catch",
		"class",
		"const",
		"debugger",
		"default",
		"do",
		"enum",
		"export",
		"extends",
		"finally",
		"import",
		"private",
		"public",
		"sizeof",
		"struct",
		"super",
		"switch",
		"throw",
		"try",
	};

	/** keyword token constants */
	public static final int KWD_ACCESS              = -100;
	public static final int KWD_AGENT               =  -99;
	public static final int KWD_BREAK               =  -98;
	public static final int KWD_CONTINUE            =  -97;
	public static final int KWD_DIV                 =  -96;
	public static final int KWD_DIV_ASSIGN          =  -95;
	public static final int KWD_DOMAIN              =  -94;
	public static final int KWD_ELSE                =  -93;
	public static final int KWD_EQUIV               =  -92;
	public static final int KWD_EXTERN              =  -91;
	public static final int KWD_FOR                 =  -90;
	public static final int KWD_FUNCTION            =  -89;
	public static final int KWD_HEADER              =  -88;
	public static final int KWD_HTTP                =  -87;
	public static final int KWD_IF                  =  -86;
	public static final int KWD_ISVALID             =  -85;
	public static final int KWD_META                =  -84;
	public static final int KWD_NAME                =  -83;
	public static final int KWD_PATH                =  -82;
	public static final int KWD_RETURN              =  -81;
	public static final int KWD_TYPEOF              =  -80;
	public static final int KWD_USE                 =  -79;
	public static final int KWD_USER                =  -78;
	public static final int KWD_VAR                 =  -77;
	public static final int KWD_WHILE               =  -76;
	public static final int KWD_URL                 =  -75;
	public static final int KWD_TRUE                =  -74;
	public static final int KWD_FALSE               =  -73;
	public static final int KWD_INVALID             =  -72;
	public static final int KWD_DELETE              =  -71;
	public static final int KWD_IN                  =  -70;
	public static final int KWD_LIB                 =  -69;
	public static final int KWD_NEW                 =  -68;
	public static final int KWD_NULL                =  -67;
	public static final int KWD_THIS                =  -66;
	public static final int KWD_VOID                =  -65;
	public static final int KWD_WITH                =  -64;
	public static final int KWD_CASE                =  -63;
	public static final int KWD_CATCH               =  -62;
	public static final int KWD_CLASS               =  -61;
	public static final int KWD_CONST               =  -60;
	public static final int KWD_DEBUGGER            =  -59;
	public static final int KWD_DEFAULT             =  -58;
	public static final int KWD_DO                  =  -57;
	public static final int KWD_ENUM                =  -56;
	public static final int KWD_EXPORT              =  -55;
	public static final int KWD_EXTENDS             =  -54;
	public static final int KWD_FINALLY             =  -53;
	public static final int KWD_IMPORT              =  -52;
	public static final int KWD_PRIVATE             =  -51;
	public static final int KWD_PUBLIC              =  -50;
	public static final int KWD_SIZEOF              =  -49;
	public static final int KWD_STRUCT              =  -48;
	public static final int KWD_SUPER               =  -47;
	public static final int KWD_SWITCH              =  -46;
	public static final int KWD_THROW               =  -45;
	public static final int KWD_TRY                 =  -44;
	public static final int KWD_SENTINEL_END        =  -43;
	
	/**
	 * @param index to keywordCount
	 */
	public Keyword(int index) {
		// index must lie in 0..keywordCount()-1, otherwise the array access throws
		// ArrayIndexOutOfBoundsException.
		keyword = KEYWORDS[index];
		// The token rises by one per array position, so reordering or inserting entries in
		// KEYWORDS changes the token of every later word; for example, index 4 ("div") gives -100
		// + 5 = -95.
		token = -100 + (index + 1);
		// "div" and "div=" are mapped to operator tokens.
		if (token == -94 /* "div=" */) {
			// "div=" sits at index 5, so -100 + 6 = -94 is replaced here by 105, the same token
			// Tokenizer produces when "div" is directly followed by '='.
			token = 105;
		} else if (token == -95 /* "div" */) {
			// Tokenizer checks for 68 after a keyword lookup and then tries to consume a following
			// '=', so "div" must end up with exactly this value for that step to fire.
			token = 68;
		}
	}

	/**
	 * Return the number of keywords in the set
	 */
	public static int keywordCount() {
		// Tokenizer loops up to this count when building its lookup table, so every entry in
		// KEYWORDS becomes a recognised keyword.
		return KEYWORDS.length;
	}

	/**
	 * Return the value of token for the keyword
	 */
	public int getToken() {
		return token;
	}

	/**
	 * Return the value of keyword
	 */
	public String getKeyword() {
		// Used as the Hashtable key, so an identifier matches only when its text equals this
		// string exactly, including case.
		return keyword;
	}

	/**
	 * Return a representation of the object as a string
	 */
	@Override
	public String toString() {
		// Produces, for example, "KWD=while" for the "while" entry.
		return new String(new StringBuilder().append("KWD=").append(keyword));
	}
}
