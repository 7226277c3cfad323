/*
 * Exposes the inherited toString under four names. They are pure aliases, so a change to the
 * inherited format changes all of them at once.
 */
package net.rim.utility.formatting;

/**
 * The stack trace of an exception or error as text, under the names its callers use; each is
 * {@link ThrowableStackTrace#toString(Throwable)}, so a null throwable gives "".
 */
public class ExceptionFormatter extends ThrowableStackTrace
{
    public static String format(Throwable t)
    {
        return toString(t);
    }

    public static String formatStackTrace(Throwable t)
    {
        return toString(t);
    }

    public static String getStackTrace(Throwable t)
    {
        return toString(t);
    }

    public static String stackTraceToString(Throwable t)
    {
        return toString(t);
    }
}
