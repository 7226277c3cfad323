/*
 * Converts a wildcard pattern into a java.util.regex pattern: * becomes .*, ? becomes ., \* and \?
 * stay literal, and every other special character is escaped. splitWildcards cuts the input into
 * literal text and wildcard tokens, and toStandardRegex maps each token, passing literal text
 * through escapeRegex.
 */
package net.rim.shared.service.admin;

import java.util.ArrayList;

public class SimplifiedRE
{
    /**
     * Escaping any of these is legal in java.util.regex, where a backslash before a non-letter
     * always means the character itself.
     */
    private static final char[] SPECIAL_CHARS = new char[]{'\\', '[', ']', '(', ')', '{', '}', '.', '^', '$', '?', '*', '+', '|', '&', '-'};

    public static String toStandardRegex(final String simplifiedRE)
    {
        StringBuffer buffer = new StringBuffer();
        // Example: a.b*c? splits into a.b, *, c, ? and an empty tail, giving a\.b.*c. since the
        // empty tail adds nothing.
        String[] tokens = splitWildcards(simplifiedRE);
        String errorMessage = null;
        for(int i = 0; i < tokens.length; i++)
        {
            String token = tokens[i];
            if(token.equals("*"))
            {
                buffer.append(".*");
            }
            else if(token.equals("\\*"))
            {
                buffer.append("\\*");
            }
            else if(token.equals("?"))
            {
                buffer.append(".");
            }
            else if(token.equals("\\?"))
            {
                buffer.append("\\?");
            }
            else
            {
                buffer.append(escapeRegex(token));
            }
        }
        return buffer.toString();
    }

    public static String escapeRegex(final String aStr)
    {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < aStr.length(); i++)
        {
            char ch = aStr.charAt(i);
            // A backslash not followed by * or ? reaches here too and is doubled, so it matches a
            // literal backslash.
            if(isSpecialChar(ch))
            {
                buffer.append('\\');
            }
            buffer.append(ch);
        }
        return buffer.toString();
    }

    public static boolean isSpecialChar(char ch)
    {
        for(int i = 0; i < SPECIAL_CHARS.length; i++)
        {
            if(ch == SPECIAL_CHARS[i])
            {
                return true;
            }
        }
        return false;
    }

    private static String[] splitWildcards(final String pattern)
    {
        ArrayList<String> tokens = new ArrayList<String>();
        int start = 0;
        for(int i = 0; i < pattern.length(); i++)
        {
            switch(pattern.charAt(i))
            {
            case '*':
                // A preceding backslash makes the wildcard literal: it is cut from the text token
                // and the escaped token is emitted instead, so f\*x splits into f, \*, x.
                if(i <= 0 || pattern.charAt(i - 1) != '\\')
                {
                    tokens.add(pattern.substring(start, i));
                    tokens.add("*");
                }
                else
                {
                    tokens.add(pattern.substring(start, i - 1));
                    tokens.add("\\*");
                }
                start = i + 1;
                break;
            case '?':
                if(i <= 0 || pattern.charAt(i - 1) != '\\')
                {
                    tokens.add(pattern.substring(start, i));
                    tokens.add("?");
                }
                else
                {
                    tokens.add(pattern.substring(start, i - 1));
                    tokens.add("\\?");
                }
                start = i + 1;
                break;
            default:
                continue;
            }
        }
        // The text after the last wildcard is always added, even when empty.
        tokens.add(pattern.substring(start));
        return (String[])tokens.toArray(new String[tokens.size()]);
    }

    /**
     * Main method for testing purpose only
     */
    public static void main(String argv[])
    {
        // Needs one command-line argument holding the pattern to convert.
        String input = argv[0];
        String output = SimplifiedRE.toStandardRegex(input);
        System.out.println("Simplified RE: " + input);
        System.out.println("Standard RE: " + output);
    }

}
