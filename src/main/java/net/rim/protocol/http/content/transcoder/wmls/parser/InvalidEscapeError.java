/*
 * Error for an unknown backslash escape; the escape text is cut to ten characters plus "..."
 * before it is stored.
 */
package net.rim.protocol.http.content.transcoder.wmls.parser;

public class InvalidEscapeError extends ParseError {

    public InvalidEscapeError(int lineNumber, String message) {
        super(lineNumber, message.length() > 10 ? message.substring(0, 10) + "..." : message);
    }

    public String getText() {
        return "Invalid string escape \"" + message + "\"";
    }

}
