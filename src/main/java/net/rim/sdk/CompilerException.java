/*
 * Holds a compiler error together with its optional file name, line and code, and formats them in
 * toString. Fields left unset by the message-only constructor make toString print just "error" and
 * the message.
 */
package net.rim.sdk;

/**
 * An error found by one of the SDK compilers, with the file and line it is in when known.
 */
public class CompilerException extends Exception
{
    private String _path;
    private String _name;
    /**
     * -1 means no line is known; toString prints a line number only when it is 0 or more.
     */
    private int _line = -1;
    private int _code;

    public CompilerException(String msg)
    {
        super(msg);
    }

    /**
     * @param path full path of the source
     * @param name name of the source
     * @param line line of the error
     * @param code error code
     * @param msg text of the error, or null when the code says it all
     */
    public CompilerException(String path, String name, int line, int code, String msg)
    {
        super(msg);
        _path = path;
        _name = name;
        _line = line;
        _code = code;
    }

    public String toString()
    {
        StringBuffer b = new StringBuffer();
        if (_name != null && _name.length() > 0)
            b.append(_name);
        if (_line >= 0)
            b.append('(').append(_line).append(')');
        if (b.length() > 0)
            b.append(": ");
        b.append("error");
        if (_path != null)
            b.append(' ').append(_code);
        if (getMessage() != null)
            b.append(": ").append(getMessage());
        return b.toString();
    }
}
