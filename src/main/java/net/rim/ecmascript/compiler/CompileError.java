/*
 * Carries a compile error's message and line number, plus the source text and column when known,
 * so callers can print the line with a caret beneath the place of the error.
 */
package net.rim.ecmascript.compiler;

/**
 * A syntax error found by the compiler, with the line it is on.
 */
public class CompileError extends Exception
{
    private int _line;
    /**
     * Starts as an empty string, and the four-argument constructor turns null into "", so
     * getCaretMarker and getOffendingSource never see null.
     */
    private String _source = "";
    private int _column;

    public CompileError(String message, int line)
    {
        super(message);
        _line = line;
    }

    CompileError(String message, int line, String source, int column)
    {
        this(message, line);
        _source = source == null ? "" : source;
        _column = column;
    }

    /**
     * The text of the line the error is on.
     */
    public String getOffendingSource()
    {
        return _source;
    }

    /**
     * A line with a caret under the place of the error in getOffendingSource().
     */
    public String getCaretMarker()
    {
        StringBuffer b = new StringBuffer();
        // Tabs are copied and every other character becomes a space, so the caret lines up under a
        // tab-indented line. For example, source "\tx = ;" with column 5 gives "\t    ^".
        for (int i = 0; i < _column && i < _source.length(); i++)
            b.append(_source.charAt(i) == '\t' ? '\t' : ' ');
        return b.append('^').toString();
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
        // A trailing period is dropped before the message goes into the line-number template; with
        // no known line the bare message is returned.
        if (message != null && message.endsWith("."))
            message = message.substring(0, message.length() - 1);
        if (_line <= 0)
            return message;
        return net.rim.ecmascript.util.Misc.format(
            net.rim.ecmascript.util.Resources.getString(net.rim.ecmascript.resources.J2SEConstants.compilerOnLineString),
            new String[] { Integer.toString(_line), message });
    }
}
