/*
 * Runs a recursive-descent parse over tokens pulled from an RtfTokenManager and reports what it
 * finds through abstract callbacks. Kinds 22 and 23 go to onStringToken, and kinds 8, 9, 12, 13,
 * 14 and 16 go to onTokenValue. A group opened by kind 1 and closed by kind 2 is wrapped in
 * beginBlock and endBlock. Tokens form a linked list through Token.next: token is the last
 * consumed one, and nextKind caches the following kind until the next consume. generation counts
 * consumed tokens, and lookaheadGen records where each decision point failed, so that
 * generateParseError can list the expected kinds.
 */
package net.rim.utility.parser;

import java.io.InputStream;
import java.io.Reader;
import java.util.Vector;

public abstract class Parser implements RtfConstants {

	public RtfTokenManager tokenManager;
	
	/**
	 * Starts as an empty placeholder whose next link is filled lazily from the token manager.
	 */
	public Token token;
	public Token nextToken;
	 /**
	  * -1 means the next kind has not been peeked since the last consume or advance.
	  */
	 private int      nextKind;
	  private int      generation;
	  /**
	   * One slot per decision point: run's item switch, run's loop-continue switch and parseTerm's
	   * switch. -1 means the slot has never been recorded.
	   */
	  private final int    lookaheadGen[];
	 
	abstract public void onTokenValue(int type, String token);
	abstract public void onStringToken(String string);
	
	abstract public void beginBlock();
	abstract public void endBlock();

	
	/**
	 * Requires a token of kind 0 right after the items; any other kind makes consume throw.
	 */
	public final void parse(  ) throws ParseException2 {
	    run(  );
	    consume(0);
	  }
	/**
	 * Parses one or more items, so at least one is required. For example, kinds 22, 1, 8, 2 give
	 * onStringToken, then beginBlock, onTokenValue and endBlock.
	 */
	public final void run(  ) throws ParseException2 {
	    label_1:
	    for (;;) {
	      switch (nextKind == -1 ? peekKind() : nextKind) {
	      case 22:
	        consume(22);
	      	  onStringToken(token.image);
	      	  break;
	      case 23:
	          consume(23);
	      	  onStringToken(token.image);
	      	  break;
	        case 1:
	          parseGroup(  );
	          break;
	        case 8:
	        case 9:
	        case 12:
	        case 13:
	        case 14:
	        case 16:
	          parseTerm(  );
	          break;
	        case 7:
	           consume(7);
	          break;
	        default:
	          // Recording the current generation makes generateParseError add slot 0's mask.
	          // consume(-1) then throws that error unless the next token's kind is -1.
	          lookaheadGen[0] = generation;
	          consume(-1);
	          throw new ParseException2();
	      }
	      // Loops again only if the next kind can start another item. Otherwise the token is left
	      // unconsumed for the caller, such as kind 2 in parseGroup or kind 0 in parse.
	      switch (nextKind == -1 ? peekKind() : nextKind) {
	      case 22:
	          case 23:
	        case 1:
	        case 7:
	        case 8:
	        case 9:
	        case 12:
	        case 13:
	        case 14:
	        case 16:
	          ;
	          break;
	        default:
	          // If the caller's next consume fails without consuming anything, generation is
	          // unchanged, so the error also lists slot 1's kinds.
	          lookaheadGen[1] = generation;
	          break label_1;
	      }
	    }
	  }

	  /**
	   * Recursion through run gives nested groups nested beginBlock and endBlock pairs. If
	   * consume(2) throws, endBlock is not called for that group.
	   */
	  public final void parseGroup(  ) throws ParseException2 {
	    consume(1);
	    beginBlock();
	    run(  );
	    consume(2);
	    endBlock();
	    
	  }

	  public final void parseTerm(  ) throws ParseException2 {
	    switch (nextKind == -1 ? peekKind() : nextKind) {
	    case 8:
	      consume(8);
	      onTokenValue(8, token.image);
	      break;
	    case 9:
	      consume(9);
	      onTokenValue(9, token.image);
	      break;
	    	case 12:
	    		  consume(12);
	    		  onTokenValue(12, token.image);
	    		  break;
	    		  
	      
	    	case 13:
	    		  
	    		  consume(13);
	    		  onTokenValue(13, token.image);
	    		  break;
	      
	      
	    	case 14:
	    		  consume(14);
	    		  onTokenValue(14, token.image);
	    		  break;
	      
	    	case 16:
	    		 consume(16);
	    		  onTokenValue(16, token.image);
	    		  break;
	      
	    	default:
	      // Same pattern as run's default case, using slot 2.
	      lookaheadGen[2] = generation;
	      consume(-1);
	      throw new ParseException2();
	    }
	  }

	  public Parser(InputStream stream) {
		    this(stream, null);
		  }
		  public Parser(InputStream stream, String encoding) {
		    // The checked encoding exception is rethrown unchecked so the constructor need not
		    // declare it. The one-argument form passes a null encoding.
		    try { inputStream = new CharStream(stream, encoding, 1, 1); } catch(java.io.UnsupportedEncodingException e) { throw new RuntimeException(e); } 
		    tokenManager = new RtfTokenManager(inputStream);
		    token = new Token();
		    nextKind = -1;
		    generation = 0;
		    lookaheadGen = new int[3];
		    // generation starts at 0, so -1 can never match it, and no mask is reported before a
		    // decision point fails.
		    for (int i = 0; i < 3; i++) lookaheadGen[i] = -1;
		  }
	   
		  public void ReInit(InputStream stream)
		  {
		    ReInit(stream, null);
		  }
		  public void ReInit(InputStream stream, String encoding)
		  {
		    try { inputStream.ReInit(stream, encoding, 1, 1); } catch(java.io.UnsupportedEncodingException e) { throw new RuntimeException(e) ; } 
		    tokenManager.setTokenManager(inputStream);
		    token = new Token();
		    nextKind = -1;
		    generation = 0;
		    for (int i = 0; i < 3; i++) lookaheadGen[i] = -1;
		  }

		  public Parser(Reader stream) {
		    inputStream = new CharStream(stream, 1, 1);
		    tokenManager = new RtfTokenManager(inputStream);
		    token = new Token();
		    nextKind = -1;
		    generation = 0;
		    lookaheadGen = new int[3];
		    for (int i = 0; i < 3; i++) lookaheadGen[i] = -1;
		  }

		  public void ReInit(Reader stream) {
		    inputStream.ReInit(stream, 1, 1);
		    tokenManager.setTokenManager(inputStream);
		    token = new Token();
		    nextKind = -1;
		    generation = 0;
		    for (int i = 0; i < 3; i++) lookaheadGen[i] = -1;
		  }

		  /**
		   * Uses the given token manager directly, without creating a CharStream.
		   */
		  public Parser(RtfTokenManager tm) {
		    tokenManager = tm;
		    token = new Token();
		    nextKind = -1;
		    generation = 0;
		    lookaheadGen = new int[3];
		    for (int i = 0; i < 3; i++) lookaheadGen[i] = -1;
		  }

		  public void setTokenManager(RtfTokenManager tm) {
		    tokenManager = tm;
		    token = new Token();
		    nextKind = -1;
		    generation = 0;
		    for (int i = 0; i < 3; i++) lookaheadGen[i] = -1;
		  }

	  
	  CharStream inputStream;
	   
	  /**
	   * On a match the token becomes current and generation rises. On a mismatch the previous
	   * token is restored, so the error reports the position before the bad token, and the fetched
	   * token stays linked for later.
	   */
	  private final Token consume(int kind) throws ParseException2 {
		    Token oldToken;
		    if ((oldToken = token).next != null) token = token.next;
		    else token = token.next = tokenManager.getNextToken();
		    nextKind = -1;
		    if (token.kind == kind) {
		      generation++;
		        return token;
		      }
		    token = oldToken;
		    expectedKind = kind;
		    throw generateParseError();
		  }
	  
	  /**
	   * Steps one token forward without checking its kind.
	   */
	  public final Token advance() {
		    if (token.next != null) token = token.next;
		    else token = token.next = tokenManager.getNextToken();
		    nextKind = -1;
		    generation++;
		     return token;
		  }

		  /**
		   * Walks index tokens ahead without moving token, and 0 returns token itself. Tokens
		   * fetched here stay linked, so later consumes reuse them.
		   */
		  public final Token peekToken(int index) {
		    Token t = token;
		    for (int i = 0; i < index; i++) {
		      if (t.next != null) t = t.next;
		      else t = t.next = tokenManager.getNextToken();
		    }
		    return t;
		  }

	  private final int peekKind() {
		    if ((nextToken = token.next) == null) return nextKind = (token.next=tokenManager.getNextToken()).kind;
		    else return nextKind = nextToken.kind;
		  }

		  /**
		   * One bitmask per lookaheadGen slot, in which bit j marks kind j as expected there.
		   */
		  private static int[] lookaheadMasks;
		  public final void enable_tracing() {
		  }
		  public final void disable_tracing() {
		  }
		
		  private static void initMasks()
		  {
		    lookaheadMasks = new int[] {
		        12678018,12678018,94976      };
		  }

		  static {
		    initMasks();
		  }

		  /** Builds a parse error listing the token kinds expected at the current position. */
		  public ParseException2 generateParseError()
		  {
		    // Only slots recorded at the current generation count, meaning decision points that
		    // failed since the last consumed token. Example: consume(2) fails right after run's
		    // loop exits, so the expected kinds are 2 plus those in slot 1's mask.
		    jjExpentries.removeAllElements();
		    boolean[] la1tokens = new boolean[25];
		    for (int i = 0; i < 25; i++) la1tokens[i] = false;
		    if (expectedKind >= 0) {
		      la1tokens[expectedKind] = true;
		      // Cleared so a later error does not report this kind again.
		      expectedKind = -1;
		    }
		    for (int i = 0; i < 3; i++) if (lookaheadGen[i] == generation) for (int j = 0; j < 32; j++) {
		      if ((lookaheadMasks[i] & 1<<j) != 0) la1tokens[j] = true;
		    }
		    for (int i = 0; i < 25; i++) {
		      if (la1tokens[i]) {
		        jjEntryLoop = new int[1];
		        jjEntryLoop[0] = i;
		        jjExpentries.addElement(jjEntryLoop);
		      }
		    }
		    // Each flagged kind becomes a one-element expected sequence, in ascending kind order.
		    int[][] exptokseq = new int[jjExpentries.size()][];
		    for (int i = 0; i < jjExpentries.size(); i++) {
		      exptokseq[i] = (int[])jjExpentries.elementAt(i);
		    }
		    return new ParseException2(token, exptokseq, tokenImage);
		  }

		  /**
		   * -1 when no failed consume is pending.
		   */
		  private int expectedKind = -1;
		  private Vector jjExpentries = new Vector();
		  private int[] jjEntryLoop;



}
