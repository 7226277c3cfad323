/*
 * Reports a string literal lacking its closing quote, with line and text.
 */
package net.rim.ippp.protocol.http.content.transcoder.wap.wml.script.lexer;

/**
 *  Exception class for unterminated string.
 *
 */
public class UnterminatedStringException extends LexerException
{
	public UnterminatedStringException(int line, String text)
	{
		// Keeps at most ten characters, then "...".
		super(line, text.length() > 10 ? (text.substring(0, 10) + "...") : text);
	}

	@Override
	public String errorMessage()
	{
		return "Missing end quote for \"" + token + "\"";
	}
}
