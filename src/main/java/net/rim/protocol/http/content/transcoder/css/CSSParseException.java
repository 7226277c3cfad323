/*
 * Declares a checked exception that carries only the message passed to its constructor.
 */
package net.rim.protocol.http.content.transcoder.css;

public class CSSParseException extends Exception
{
    public CSSParseException(String msg)
    {
        super(msg);
    }
}
