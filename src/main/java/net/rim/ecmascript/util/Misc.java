/*
 * Small shared helpers. replaceString does literal replacement, and format fills numbered
 * placeholders through it. The mixed-array pair only allocates, and release does nothing here.
 */
package net.rim.ecmascript.util;

/**
 * Small helpers shared by the compiler, the runtime and the desktop test.
 */
public class Misc
{
    private Misc() {}

    /**
     * Returns an array for values (which may hold references through Value handles).
     */
    public static long[] newMixedArray(int length)
    {
        return new long[length];
    }

    /**
     * Releases an array made by newMixedArray; the desktop VM collects it itself.
     */
    public static void freeMixedArray(long[] array)
    {
    }

    /**
     * Replaces every occurrence of from in s with to.
     */
    public static String replaceString(String s, String from, String to)
    {
        // An empty from returns s untouched, which also keeps indexOf from matching forever at the
        // same position.
        if (s == null || from == null || from.length() == 0)
            return s;
        StringBuffer b = new StringBuffer();
        int start = 0;
        int i;
        while ((i = s.indexOf(from, start)) != -1)
        {
            b.append(s.substring(start, i));
            b.append(to);
            start = i + from.length();
        }
        b.append(s.substring(start));
        return b.toString();
    }

    /**
     * Puts the arguments in place of %1, %2 ... in a resource text.
     */
    public static String format(String text, String[] args)
    {
        if (args == null)
            return text;
        // Higher numbers are replaced first so that %1 does not consume the start of %10. For
        // example, with ten args, %10 gets args[9] before %1 is handled.
        for (int i = args.length; i > 0; i--)
            text = replaceString(text, "%" + i, args[i - 1]);
        return text;
    }
}
