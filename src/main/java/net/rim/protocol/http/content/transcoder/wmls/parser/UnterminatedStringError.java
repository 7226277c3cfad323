/*
 * Thrown by the Lexer on a line break inside a quoted string; the text read so far is kept, cut to
 * ten characters plus "...".
 */
package net.rim.protocol.http.content.transcoder.wmls.parser;

public class UnterminatedStringError extends ParseError {

    public UnterminatedStringError(int lineNumber, String message) {
        super(lineNumber, message.length() > 10 ? message.substring(0, 10) + "..." : message);
    }

    public String getText() {
        return "Missing end quote for \"" + message + "\"";
    }
}
