/*
 * Base checked error for lexing problems, holding a line number and a message; subclasses override
 * getText, which toString embeds, e.g. "Line: 3: Error!: text".
 */
package net.rim.protocol.http.content.transcoder.wmls.parser;

public class ParseError extends Exception {

    protected int lineNumber;

    protected String message;

    public ParseError(int lineNumber, String message) {
        super(message);
        this.lineNumber = lineNumber;
        this.message = message;
    }

    public String getText() {
        return message;
    }

    public int getLine() {
        return lineNumber;
    }

    public String toString() {
        return "Line: " + lineNumber + ": Error!: " + getText();
    }

}
