package net.rim.ippp.groupwise.model.parser;

/**
 * Tokens form a singly linked list through next; ParserBase fetches each token once and reuses the
 * link on later reads.
 */
public class Token {
	/**
	 * Kind of token
	 */
	public int kind;

	/**
	 * Line where token begins
	 */
	public int beginLine;

	/**
	 * Column where token begins
	 */
	public int beginColumn;

	/**
	 * Line where token ends
	 */
	public int endLine;

	/**
	 * Column where token ends
	 */
	public int endColumn;

	/**
	 * Text of the token
	 */
	public String image;

	/**
	 * Next token
	 */
	public Token next;

	/**
	 * Special token
	 */
	public Token specialToken;

	/**
	 * Returns the text of the token
	 */
	@Override
	public String toString() {
		return image;
	}

	/**
	 * Creation procedure
	 */
	public static final Token newToken( int ofKind ) {
		// Every kind yields a plain Token.
		switch( ofKind ) {
		}
		return new Token();
	}
}
