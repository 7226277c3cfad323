/*
 * Carries a packed script value through Java as a checked exception. The static helpers build
 * ESError objects of a given name from a resource text whose %1 and %2 placeholders are filled by
 * Misc.format. Frames add trace lines as the exception passes out of them, and toString joins the
 * message and the trace.
 */
package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * A value thrown by a script (or by the runtime on its behalf), with the lines it passed through.
 */
public class ThrownValue extends Exception
{
    private long _value;
    /**
     * Stays null until the first addTrace call with a positive line.
     */
    private StringBuffer _trace;

    public ThrownValue(long value)
    {
        _value = value;
    }

    public long getValue()
    {
        return _value;
    }

    /**
     * Adds the line of a frame the value leaves: the first one is where it was thrown.
     */
    void addTrace(int line, String text)
    {
        // Lines of 0 or less add nothing. The number is left-padded to four characters, so 42
        // becomes "  42"; longer numbers are kept whole.
        if (line <= 0)
            return;
        String number = Integer.toString(line);
        while (number.length() < 4)
            number = " " + number;
        // The first entry uses the executing-at text, and each later entry uses the called-from
        // text on a new line.
        if (_trace == null)
        {
            _trace = new StringBuffer();
            _trace.append(Misc.format(Resources.getString(J2SEConstants.runtimeExecutingAt), new String[] { number, text }));
        }
        else
        {
            _trace.append("\n");
            _trace.append(Misc.format(Resources.getString(J2SEConstants.runtimeCalledFrom), new String[] { number, text }));
        }
    }

    void clearTrace()
    {
        _trace = null;
    }

    static ThrownValue error(String name, String text, String[] args)
    {
        // Every factory result is a fresh ESError with the formatted message; a null args array
        // leaves the text as it is.
        return new ThrownValue(Value.makeObjectValue(new ESError(name, Misc.format(text, args))));
    }

    public static ThrownValue typeError(String text)
    {
        return error(Names.TypeError, text, null);
    }

    public static ThrownValue typeError(String text, String arg1)
    {
        return error(Names.TypeError, text, new String[] { arg1 });
    }

    public static ThrownValue typeError(String text, String arg1, String arg2)
    {
        return error(Names.TypeError, text, new String[] { arg1, arg2 });
    }

    public static ThrownValue syntaxError(String text)
    {
        return error(Names.SyntaxError, text, null);
    }

    static ThrownValue rangeError(String text, String arg1)
    {
        return error(Names.RangeError, text, new String[] { arg1 });
    }

    static ThrownValue referenceError(String text, String arg1)
    {
        return error(Names.ReferenceError, text, new String[] { arg1 });
    }

    static ThrownValue evalError(String text)
    {
        return error(Names.EvalError, text, null);
    }

    static ThrownValue uriError(String text)
    {
        return error(Names.URIError, text, null);
    }

    static ThrownValue internalError(String text)
    {
        return error(Names.InternalError, text, null);
    }

    /**
     * Is the thrown value an error object of the given name (e.g. "TypeError")?
     */
    public boolean isErrorObject(String name)
    {
        ESObject o = Value.getObjectValue(_value);
        if (!(o instanceof ESError))
            return false;
        try
        {
            // Any failure while reading the name field answers false instead of throwing.
            return name.equals(Convert.toString(o.getField(Names.name)));
        }
        catch (ThrownValue tv)
        {
            return false;
        }
    }

    public String getMessage()
    {
        try
        {
            // A failure of any kind during conversion, Java errors included, gives the
            // nested-exception text instead.
            return Convert.toString(_value);
        }
        catch (Throwable t)
        {
            return Resources.getString(J2SEConstants.runtimeNestedException);
        }
    }

    public String toString()
    {
        String s = getMessage();
        if (_trace != null)
            s = s + "\n" + _trace;
        return s;
    }
}
