package net.rim.utility.xml.parser;

/**
 * Exception thrown by ParserFactory#newParser() if the ParserFactory
 * cannot be configured as requested.
 */
public class ParserConfigException extends Exception
{
    /**
     * Carries only a message; no underlying cause is attached.
     */
    public ParserConfigException(String msg)
    {
        super(msg);
    }
}
