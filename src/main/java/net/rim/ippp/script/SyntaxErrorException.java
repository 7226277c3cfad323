/*
 * Signals a syntax error, keeping the offending text as the inherited message and optionally the
 * expected token.
 */
package net.rim.ippp.script;

public class SyntaxErrorException extends ParseException {

    private String expectedToken;

    public SyntaxErrorException(int line, String text) {
        super(line, text);
    }

    public SyntaxErrorException(int line, String text, String expectedToken) {
        super(line, text);
        this.expectedToken = expectedToken;
    }

    public String describeError() {
        // With no expected token, text "x" gives Syntax error near 'x'; with ";" expected it gives
        // Expecting ';' but found 'x'.
        if (expectedToken == null) {
            return "Syntax error near '" + message + "'";
        }
        return "Expecting '" + expectedToken + "' but found '" + message + "'";
    }
}
