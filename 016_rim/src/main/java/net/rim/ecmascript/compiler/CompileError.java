package net.rim.ecmascript.compiler;

/**
 * A syntax error found by the compiler, with the line it is on.
 */
public class CompileError extends Exception
{
    private int _line;

    public CompileError(String message, int line)
    {
        super(message);
        _line = line;
    }

    /**
     * The line of the error, numbered from 1 (0 when unknown).
     */
    public int getLineNumber()
    {
        return _line;
    }

    public String toString()
    {
        String message = getMessage();
        if (message != null && message.endsWith("."))
            message = message.substring(0, message.length() - 1);
        if (_line <= 0)
            return message;
        return net.rim.ecmascript.util.Misc.format(
            net.rim.ecmascript.util.Resources.getString(net.rim.ecmascript.resources.J2SEConstants.compilerOnLineString),
            new String[] { Integer.toString(_line), message });
    }
}
