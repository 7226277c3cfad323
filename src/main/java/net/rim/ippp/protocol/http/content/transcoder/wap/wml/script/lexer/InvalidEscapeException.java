/*
 * Reports a malformed string escape, keeping its line and escape text.
 */
package net.rim.ippp.protocol.http.content.transcoder.wap.wml.script.lexer;

/**
 * Exception class for invalid escape exception.
 * 
 */
public class InvalidEscapeException extends LexerException
{
    public InvalidEscapeException(int line, String text)
    {
        // Text over ten characters is cut to its first ten plus "...".
        super(line, text.length() > 10 ? (text.substring(0, 10) + "...") : text);
    }

    @Override
    public String errorMessage()
    {
        return "Invalid string escape \"" + token + "\"";
    }
}
