/*
 * Parses a stream of tokens from RtfTokenManager by recursive descent and reports what it finds
 * through four abstract callbacks that a subclass implements. parseRoot reads a body and then
 * requires kind 0. parseBody sends kind 1 to parseItem, which brackets a nested body between
 * beginItem and a closing kind 2 before endItem; it sends six control kinds to handleToken and
 * kinds 22 and 23 to handleText. Tokens are linked through next, so a token read ahead is reused
 * when it is consumed. On failure, generateParseError combines errorPositions with expectedBitsets
 * into a ParseException2.
 */
package net.rim.ippp.groupwise.model.parser;

import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public abstract class ParserBase implements ParserConstants {
	/**
	 * Token source
	 */
	public RtfTokenManager tokenSource;
	/**
	 * Character stream
	 */
	public CharStream charStream;
	/**
	 * Current token
	 */
	public Token token;
	/**
	 * Next token that will be read
	 */
	public Token nextToken;
	/**
	 * Kind of the next token, or -1 if not yet read
	 */
	private int lookahead;
	/**
	 * Number of tokens consumed
	 */
	private int tokenCount;

	public ParserBase( InputStream stream ) {
		this( stream, null );
	}

	public ParserBase( InputStream stream, String encoding ) {
		try {
			charStream = new CharStream( stream, encoding, 1, 1 );
		}
		catch( UnsupportedEncodingException e ) {
			throw new RuntimeException( e );
		}
		tokenSource = new RtfTokenManager( charStream );
		token = new Token();
		// A lookahead of -1 makes the first switch call readKind instead of trusting a stale kind.
		// errorPositions start at -1 so that no choice point matches tokenCount 0 before it has
		// actually failed.
		lookahead = -1;
		tokenCount = 0;
		for( int i = 0; i < 3; i++ )
			errorPositions[i] = -1;
	}

	public void reinit( InputStream stream ) {
		reinit( stream, null );
	}

	public void reinit( InputStream stream, String encoding ) {
		try {
			charStream.reinit( stream, encoding, 1, 1 );
		}
		catch( UnsupportedEncodingException e ) {
			throw new RuntimeException( e );
		}
		tokenSource.reset( charStream );
		token = new Token();
		lookahead = -1;
		tokenCount = 0;
		for( int i = 0; i < 3; i++ )
			errorPositions[i] = -1;
	}


	public ParserBase( Reader stream ) {
		charStream = new CharStream( stream, 1, 1 );
		tokenSource = new RtfTokenManager( charStream );
		token = new Token();
		lookahead = -1;
		tokenCount = 0;
		for( int i = 0; i < 3; i++ )
			errorPositions[i] = -1;
	}

	public void reinit( Reader stream ) {
		charStream.reinit( stream, 1, 1 );
		tokenSource.reset( charStream );
		token = new Token();
		lookahead = -1;
		tokenCount = 0;
		for( int i = 0; i < 3; i++ )
			errorPositions[i] = -1;
	}


	public ParserBase( RtfTokenManager tm ) {
		tokenSource = tm;
		token = new Token();
		lookahead = -1;
		tokenCount = 0;
		for( int i = 0; i < 3; i++ )
			errorPositions[i] = -1;
	}

	public void reinit( RtfTokenManager tm ) {
		tokenSource = tm;
		token = new Token();
		lookahead = -1;
		tokenCount = 0;
		for( int i = 0; i < 3; i++ )
			errorPositions[i] = -1;
	}

	public final void parseRoot() throws ParseException2 {
		parseBody();
		consumeToken( 0 );
	}

	public final void parseBody() throws ParseException2 {
		while( true ) {
			// The switch peeks at the kind without consuming it; each branch consumes its token
			// itself.
			switch( ( lookahead == -1 ) ? readKind() : lookahead ) {
			case 1:
				parseItem();
				break;
			case 8:
			case 9:
			case 12:
			case 13:
			case 14:
			case 16:
				parseAlternatives();
				break;
			case 7:
				consumeToken( 7 );
				break;
			case 22:
				consumeToken( 22 );
				handleText( this.token.image );
				break;
			case 23:
				consumeToken( 23 );
				handleText( this.token.image );
				break;
			default:
				// Records the count at which this choice failed, so generateParseError adds
				// expectedBitsets[0]. consumeToken(-1) then throws that detailed error for any
				// token whose kind is not -1.
				errorPositions[0] = tokenCount;
				consumeToken( -1 );
				throw new ParseException2();
			}
			// After each element, a kind that can start another element keeps the loop going.
			// Anything else, such as kind 2 closing an item or the kind 0 that parseRoot expects,
			// returns to the caller, which consumes it.
			switch( ( lookahead == -1 ) ? readKind() : lookahead ) {
			case 1:
			case 7:
			case 8:
			case 9:
			case 12:
			case 13:
			case 14:
			case 16:
			case 22:
			case 23:
				break;
			default:
				errorPositions[1] = tokenCount;
				return;
			}
		}
	}

	public final void parseItem() throws ParseException2 {
		consumeToken( 1 );
		beginItem();
		parseBody();
		// The nested body returns on the closing kind 2, which must come next or consumeToken
		// throws; endItem runs only once that token is consumed.
		consumeToken( 2 );
		endItem();
	}

	public final void parseAlternatives() throws ParseException2 {
		switch( ( lookahead == -1 ) ? readKind() : lookahead ) {
		case 8:
			consumeToken( 8 );
			handleToken( 8, this.token.image );
			break;
		case 9:
			consumeToken( 9 );
			handleToken( 9, this.token.image );
			break;
		case 12:
			consumeToken( 12 );
			handleToken( 12, this.token.image );
			break;
		case 13:
			consumeToken( 13 );
			handleToken( 13, this.token.image );
			break;
		case 14:
			consumeToken( 14 );
			handleToken( 14, this.token.image );
			break;
		case 16:
			consumeToken( 16 );
			handleToken( 16, this.token.image );
			break;
		default:
			errorPositions[2] = tokenCount;
			consumeToken( -1 );
			throw new ParseException2();
		}
	}

	/**
	 * There is one slot per choice point. Slot i holds tokenCount when choice i last failed or
	 * stopped, and expectedBitsets[i] holds the kinds that choice accepts, as bits.
	 */
	private final int[] errorPositions = new int[3];
	private static int[] expectedBitsets;
	private static void initBitsets() {
		expectedBitsets = new int[] {
				0xc17382, 0xc17382, 0x17300,
		};
	}

	public abstract void handleText( String text );
	public abstract void beginItem();
	public abstract void endItem();
	public abstract void handleToken( int kind, String text );

	static {
		initBitsets();

	}

	/**
	 * Vector for tracking expected token sequences
	 */
	private Vector expectedSequences = new Vector();

	/**
	 * Current sequence of expected tokens
	 */
	private int[] expectedSequence;

	/**
	 * Expected token
	 */
	private int expectedKind = -1;

	/**
	 * Generate a ParseException2 based on parsing failures that have occurred
	 * 
	 * @return the generated ParseException2
	 */
	public ParseException2 generateParseError() {
		expectedSequences.removeAllElements();
		boolean[] elements = new boolean[25];
		int i;
		int j;

		for( i = 0; i < 25; i++ )
			elements[i] = false;
		// The kind that consumeToken was asked for is always listed as expected. It is then
		// cleared so a later error does not repeat it.
		if( expectedKind >= 0 ) {
			elements[expectedKind] = true;
			expectedKind = -1;
		}
		for( i = 0; i < 3; i++ ) {
			// A choice point counts only if it failed at the current tokenCount, that is, with no
			// token consumed since; each set bit j adds kind j as an expected one-token sequence.
			if( errorPositions[i] == tokenCount ) {
				for( j = 0; j < 32; j++ ) {
					if( ( expectedBitsets[i] & ( 1 << j ) ) != 0 )
						elements[j] = true;
				}
			}
		}
		for( i = 0; i < 25; i++ ) {
			if( elements[i] ) {
				expectedSequence = new int[1];
				expectedSequence[0] = i;
				expectedSequences.addElement( expectedSequence );
			}
		}
		int[][] exptokseq = new int[expectedSequences.size()][];
		for( i = 0; i < expectedSequences.size(); i++ )
			exptokseq[i] = (int[]) expectedSequences.elementAt( i );
		// token is the last accepted token, so the message reports the position of the token after
		// it.
		return new ParseException2( token, exptokseq, tokenImage );
	}

	/**
	 * Does nothing
	 */
	public final void onStart() {}

	/**
	 * Does nothing
	 */
	public final void onEnd() {}

	private final Token consumeToken( int expected ) throws ParseException2 {
		Token oldToken;
		if( ( oldToken = token ).next != null ) {
			token = token.next;
		}
		else {
			token = token.next = tokenSource.getNextToken();
		}
		lookahead = -1;
		if( token.kind == expected ) {
			tokenCount++;
			return token;
		}
		// On a mismatch, the token just read stays linked through next but token is rolled back.
		// The error then refers to the last accepted token, and a later read gets the same token
		// again.
		token = oldToken;
		expectedKind = expected;
		throw generateParseError();
	}

	/**
	 * Advance to the next token in the stream
	 * 
	 * @return token after advancing
	 */
	public final Token getNextToken() {
		if( token.next != null ) {
			token = token.next;
		}
		else {
			token = token.next = tokenSource.getNextToken();
		}
		lookahead = -1;
		tokenCount++;
		return token;
	}

	/**
	 * Get a token at a specified offset in the stream
	 * 
	 * @param index
	 *           index of the token to retrieve
	 * @return the token at the specified index
	 */
	public final Token getToken( int index ) {
		// Walks index links forward without moving token, fetching and linking any tokens not yet
		// read; index 0 returns the current token.
		Token t = token;
		for( int i = 0; i < index; i++ ) {
			if( t.next != null ) {
				t = t.next;
			}
			else {
				t = t.next = tokenSource.getNextToken();
			}
		}
		return t;
	}

	/**
	 * Get the kind of the next token in the stream
	 * 
	 * @return the kind of the next token in the stream
	 */
	private final int readKind() {
		if( ( nextToken = token.next ) == null ) {
			// The fetched token is linked into the chain, so the following consumeToken takes it
			// from there instead of reading again.
			return lookahead = ( token.next = tokenSource.getNextToken() ).kind;
		}
		else {
			return lookahead = nextToken.kind;
		}
	}
}
