package net.rim.utility.formatting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A class for handling stack traces of Exceptions and Errors
 *
 */
public class ThrowableStackTrace
{
    /**
     * Creates a String representation of the stack trace of a
     * given exception or error.
     * @param t The exception or error
     * @return The stack trace of the exception or error
     */
    public static String toString(Throwable t)
    {
        // A null throwable yields an empty string.
        String retVal = "";
        if (t != null)
        {
            try
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
                PrintStream ps = new PrintStream(baos);
                t.printStackTrace(ps);
                baos.close();
                // Decodes with the platform default charset, the same one the PrintStream used to
                // encode.
                retVal = new String(baos.toByteArray());
            }
            catch (IOException ioex)
            {
            }
        }
        return retVal;
    }
}
