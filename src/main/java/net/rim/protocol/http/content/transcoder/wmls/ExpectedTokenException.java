/*
 * Syntax error that keeps the found token as its message, plus an optional expected token that
 * chooses between two describe texts.
 */
package net.rim.protocol.http.content.transcoder.wmls;

class ExpectedTokenException extends WmlParseException {

	private String expectedToken;

	public ExpectedTokenException (int line, String token) {
		super (line, token);
	}


	public ExpectedTokenException (int line, String found, String expected) {
		super (line, found);
		expectedToken = expected;
	}

    @Override
    public String describe () {
		// The two-argument constructor leaves expectedToken null, which gives the generic
		// syntax-error text.
		if (expectedToken == null) {
			return "Syntax error near '" + message + "'";
		} else {
			return "Expecting '" + expectedToken + "' but found '" + message + "'";
		}
	}
}
