/*
 * Reports a parse failure either with a plain message or with the last matched token and the
 * expected token sequences; getMessage builds its text from these on demand. That text quotes the
 * tokens from currentToken.next on, then lists each expected sequence by the images of its kinds,
 * with escape making token text printable.
 */
package net.rim.utility.parser;

/**
 * Parse error that can report the token found and the token kinds expected there.
 */
public class ParseException2 extends Exception {
	/*
	 * This is the last token that has been consumed successfully. If this object has been created due to a parse error, the token following this token will (therefore) be the first error token.
	 */
	public Token currentToken;

	/*
	 * Each entry in this array is an array of integers. Each array of integers represents a sequence of tokens (by their ordinal values) that is expected at this point of
	 * the parse.
	 */
	public int[][] expectedTokens;

	/*
	 * Images of the tokens, indexed by token kind.
	 */
	public String[] tokenImages;

	/**
	 * This flag is set to true if all the fields of ParseException2 are in place: i.e. if this exception was created with the 3-argument constructor.
	 */
	public boolean hasExpected;

	/*
	 * These constructors are all the same as those in Throwable
	 */
	public ParseException2() {
		super();
		hasExpected = false;
	}

	public ParseException2( String message ) {
		super( message );
		hasExpected = false;
	}

	/**
	 * The parameters are <I>copied</I> into corresponding fields of this object.
	 * 
	 * @param currentToken
	 *           Current token
	 * @param expectedTokens
	 *           Expected tokens
	 * @param tokenImages
	 *           Token images
	 */
	public ParseException2( Token currentToken, int[][] expectedTokens, String[] tokenImages ) {
		// The arrays are stored, not copied, so later changes to them show in the message.
		super( "" );
		// hasExpected switches getMessage to the built message, so the empty text given to super
		// is not used there.
		hasExpected = true;
		this.currentToken = currentToken;
		this.expectedTokens = expectedTokens;
		this.tokenImages = tokenImages;
	}

	/*
	 * This method can produce a message of the following general form: Encountered "<tokens>" at line 1, column 17. Was expecting one of: <token> ... <token> ... and so on
	 */
	@Override
	public String getMessage() {
		// Without expected tokens the plain Throwable message is returned.
		if( !hasExpected ) {
			return super.getMessage();
		}

		StringBuffer expected = new StringBuffer();
		int maxSize = 0;
		// maxSize becomes the longest expected sequence, and that many tokens after currentToken
		// are quoted. A sequence not ending in kind 0 gets "...".
		for( int i = 0; i < expectedTokens.length; i++ ) {
			if( maxSize < expectedTokens[i].length ) {
				maxSize = expectedTokens[i].length;
			}
			for( int j = 0; j < expectedTokens[i].length; j++ ) {
				// Each kind indexes tokenImages, so every kind in expectedTokens must be below
				// tokenImages.length.
				expected.append( tokenImages[expectedTokens[i][j]] ).append( " " );
			}
			if( expectedTokens[i][expectedTokens[i].length - 1] != 0 ) {
				expected.append( "..." );
			}
			// Each sequence ends with a line break and a four-space indent, so the list keeps that
			// trailing indent.
			expected.append( eol ).append( "    " );
		}
		String retval = "Encountered \"";
		// currentToken must not be null and must have a next token, because both the quote and the
		// position below read currentToken.next.
		Token tok = currentToken.next;
		// With sequences of lengths 1 and 3, maxSize is 3, and up to three tokens are quoted, one
		// space apart.
		for( int i = 0; i < maxSize; i++ ) {
			if( i != 0 )
				retval += " ";
			// Kind 0 ends the quote early and is shown by its image.
			if( tok.kind == 0 ) {
				retval += tokenImages[0];
				break;
			}
			retval += ( escape( tok.image ) );
			tok = tok.next;
		}
		// The position is that of currentToken.next, the first token that failed to match.
		retval += "\" at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn;
		retval += "." + eol;
		// Exactly one sequence gives "Was expecting:"; none or several give "Was expecting one
		// of:".
		if( expectedTokens.length == 1 ) {
			retval += "Was expecting:" + eol + "    ";
		}
		else {
			retval += "Was expecting one of:" + eol + "    ";
		}
		retval += expected.toString();
		return retval;
	}

	/*
	 * The end of line string for this machine
	 */
	public String eol = System.getProperty( "line.separator", "\n" );

	/*
	 * Used to convert raw characters to their escaped version when these raw version cannot be used as part of an ASCII string literal.
	 */
	public String escape( String str ) {
		StringBuffer retval = new StringBuffer();
		for( int i = 0; i < str.length(); i++ ) {
			// Each case ends in continue, so the loop moves to the next character without falling
			// through.
			switch( str.charAt( i ) ) {
			// NUL characters are dropped from the output.
			case 0:
				continue;
			case '\b':
				retval.append( "\\b" );
				continue;
			case '\t':
				retval.append( "\\t" );
				continue;
			case '\n':
				retval.append( "\\n" );
				continue;
			case '\f':
				retval.append( "\\f" );
				continue;
			case '\r':
				retval.append( "\\r" );
				continue;
			case '\"':
				retval.append( "\\\"" );
				continue;
			case '\'':
				retval.append( "\\\'" );
				continue;
			case '\\':
				retval.append( "\\\\" );
				continue;
			default:
				char ch;
				if( ( ( ch = str.charAt( i ) ) < 0x20 ) || ( ch > 0x7e ) ) {
					String s = "0000" + Integer.toString( ch, 16 );
					retval.append( "\\u" + s.substring( s.length() - 4, s.length() ) );
				}
				else {
					retval.append( ch );
				}
				continue;
			}
		}
		return retval.toString();
	}
}
