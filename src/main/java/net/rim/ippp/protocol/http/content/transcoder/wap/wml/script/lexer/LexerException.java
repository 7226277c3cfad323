/*
 * Base lexer error holding a line and the offending text; subclasses override errorMessage to
 * phrase that text.
 */
package net.rim.ippp.protocol.http.content.transcoder.wap.wml.script.lexer;

/**
 *  Top level class of lexical exceptions.
 *
 */
public class LexerException extends Exception
{
    public int line;
    public String token;

    public LexerException( int line, String token )
    {
	super( token );
	this.line = line;
	this.token = token;
    }

    public String errorMessage()
    {
	return token;
    }

    public int getLine()
    {
	return line;
    }

    @Override
    public String toString()
    {
	// Example: a line-3 error prints "Line: 3: Error!: " followed by errorMessage().
	return "Line: " + line + ": Error!: " + errorMessage();
    }
}
