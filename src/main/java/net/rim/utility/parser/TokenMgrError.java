/*
 * Signals token-manager failures as an unchecked Error.
 */
package net.rim.utility.parser;

/**
 * Error thrown by the token manager on a character no token can start with, or on a bad lexical
 * state.
 */
public class TokenMgrError extends Error {

	/** The reason code handed in by the token manager (0 lexical error, 2 invalid lexical state). */
	int errorCode;

	public TokenMgrError(String message, int reason) {
		super(message);
		errorCode = reason;
	}

	public TokenMgrError(boolean EOFSeen, int lexState, int errorLine, int errorColumn, String errorAfter, char curChar, int reason) {
		// At end of input the message shows <EOF>; otherwise it shows the quoted character and its
		// decimal code, so x gives "x" (120), followed by the text read before it.
		this("Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
				+ (EOFSeen ? "<EOF> " : ("\"" + curChar + "\"") + " (" + (int) curChar + "), ")
				+ "after : \"" + errorAfter + "\"", reason);
	}
}
