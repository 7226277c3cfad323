/*
 * Converts between the text stored in resource files and the strings the compiler works with.
 * escapedToUnicode decodes the escapes that unicodeToEscaped writes, so a string survives a round
 * trip. localeValueOf turns a locale name into a Locale, and removeCommentFormatting strips the
 * markers from a comment the scanner collected. Every method is static and no state is kept.
 */
package net.rim.sdk.rc;

import java.util.Locale;

/**
 * Conversions of the text of resource files: escapes, locales and comments.
 */
public class ConvertUtil
{
    private ConvertUtil()
    {
    }

    /**
     * Turns the escapes of a resource file (\\uXXXX, \\n, \\t, \\r, \\", \\\\) into characters.
     */
    public static String escapedToUnicode(String s)
    {
        // With no backslash there is nothing to decode, so the same string (or null) comes back
        // without a copy.
        if (s == null || s.indexOf('\\') == -1)
            return s;
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // A backslash as the very last character has nothing to escape and is kept as is.
            if (c != '\\' || i + 1 == s.length())
            {
                b.append(c);
                continue;
            }
            char next = s.charAt(++i);
            switch (next)
            {
            case 'n':
                b.append('\n');
                break;
            case 't':
                b.append('\t');
                break;
            case 'r':
                b.append('\r');
                break;
            case 'u':
                if (i + 4 < s.length())
                {
                    try
                    {
                        b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                        break;
                    }
                    catch (NumberFormatException e)
                    {
                        // not an escape: keep the text
                    }
                }
                // Not a valid escape: the backslash and 'u' are kept, and the characters after
                // them are read as ordinary text on the next turns of the loop.
                b.append('\\').append(next);
                break;
            default:
                // Any other escaped character stands for itself, which covers \" and \\ as well as
                // unknown escapes: \q gives q.
                b.append(next);
            }
        }
        return b.toString();
    }

    /**
     * Writes characters as a resource file needs them: quotes, backslashes, line breaks and
     * characters outside ASCII escaped.
     */
    public static String unicodeToEscaped(String s)
    {
        if (s == null)
            return null;
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
            case '\\':
                b.append("\\\\");
                break;
            case '"':
                b.append("\\\"");
                break;
            case '\n':
                b.append("\\n");
                break;
            case '\t':
                b.append("\\t");
                break;
            case '\r':
                b.append("\\r");
                break;
            default:
                if (c < 0x20 || c > 0x7E)
                    b.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
                else
                    b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * The locale a name such as "en_US" stands for ("" is the root locale).
     */
    public static Locale localeValueOf(String text)
    {
        if (text == null)
            return null;
        // The limit of 3 leaves any further underscores in the variant, and "" gives a single
        // empty part, so the root locale.
        String[] parts = text.split("_", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }

    /**
     * The text of a comment without its markers ("/**", " * ", "*&#47;", "//").
     */
    public static String removeCommentFormatting(StringBuffer comment)
    {
        // The -1 limit keeps trailing empty lines, so the last element is always the closing line.
        String[] lines = comment.toString().split("\r\n|\r|\n", -1);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i].trim();
            if (line.startsWith("/**"))
                line = line.substring(3);
            else if (line.startsWith("/*"))
                line = line.substring(2);
            else if (line.startsWith("//"))
                line = line.substring(2);
            if (line.endsWith("*/"))
                line = line.substring(0, line.length() - 2);
            line = line.trim();
            // After the markers, one leading '*' and then one space are removed, so any deeper
            // indentation is kept.
            if (line.startsWith("*"))
                line = line.substring(1);
            if (line.startsWith(" "))
                line = line.substring(1);
            boolean edge = (i == 0 || i == lines.length - 1) && line.trim().length() == 0;
            if (edge)
                continue;
            if (b.length() > 0)
                b.append('\n');
            b.append(line);
        }
        return b.toString();
    }
}
