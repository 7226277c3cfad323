/*
 * Converts a wildcard pattern into a standard regular expression. splitWildcards cuts the input
 * into literal runs and wildcard tokens. convertSimplifiedREToStandardRE then maps bare * to .*
 * and bare ? to ., keeps escaped \* and \? as literal escapes, and passes literal runs through
 * unMetaChars, which puts a backslash before each character listed in META_CHARS. For example,
 * a.b*c\? becomes a\.b.*c\?.
 */
package net.rim.shared.service.admin;

import java.util.ArrayList;

/**
 * Helper class to translate a regular expression from the
 * simplified format used in the Admin Config files to a
 * pure regular expression.  Only handles wildcards.
 */
public class SimplifiedRE
{
    /**
     * These are the characters that unMetaChars prefixes with a backslash; isMetaChar finds them
     * by a linear scan.
     */
    private static final char[] META_CHARS = new char[]
    {
        '\\', '[', ']', '(', ')', '{', '}', '.', '^', '$', '?', '*', '+', '|', '&', '-'
    };

    /**
     * Converts the simplified RE in simplifiedRE into a standard RE.
     * The simplified RE language includes four wildcard symbols:
     * asterisk (*), question mark (?), escaped asterisk (\*) and
     * escaped question mark (\?).
     */
    public static String convertSimplifiedREToStandardRE( String simplifiedRE )
    {
        StringBuffer ret = new StringBuffer();

        // Literal runs, possibly empty, alternate with single wildcard tokens, and a literal run
        // never contains * or ?, so each element takes exactly one branch below.
        String[] split = splitWildcards( simplifiedRE );

        for ( int i = 0; i < split.length; i++ )
        {
            // deal with glob characters
            String curElem = split[i];
            if ( curElem.equals( "*" ) )
            {
                ret.append( ".*" );
            }
            else if ( curElem.equals( "\\*" ) )
            {
                ret.append( "\\*" );
            }
            else if ( curElem.equals( "?" ) )
            {
                ret.append( "." );
            }
            else if ( curElem.equals( "\\?" ) )
            {
                ret.append( "\\?" );
            }
            else
            {
                // A backslash that is not before a wildcard stays in the literal run and is itself
                // escaped here, so it matches a literal backslash.
                ret.append( unMetaChars( curElem ) );
            }
        }

        return ret.toString();
    }

    /**
     * Escapes any meta characters in the given string.
     */
    public static String unMetaChars( String notMetaStr )
    {
        StringBuffer ret = new StringBuffer();

        for ( int i = 0; i < notMetaStr.length(); i++ )
        {
            char curChar = notMetaStr.charAt( i );
            if ( isMetaChar( curChar ) )
            {
                ret.append( '\\' );
            }
            ret.append( curChar );
        }

        return ret.toString();
    }

    public static boolean isMetaChar( char cc )
    {
        for ( int i = 0; i < META_CHARS.length; i++ )
        {
            if ( cc == META_CHARS[i] )
                return true;
        }
        return false;
    }

    private static String[] splitWildcards( String str )
    {
        String[] split = null;
        int ind = 0;
        int entryBegin = 0;
        char cur;

        ArrayList entryList = new ArrayList();

        while ( ind < str.length() )
        {
            cur = str.charAt( ind );
            switch ( cur )
            {
                case '*':
                    // The ind > 0 test keeps charAt from reading before the start when the pattern
                    // begins with a wildcard.
                    if ( ( ind > 0 ) && ( str.charAt( ind - 1 ) == '\\' ) )
                    {
                        // this is an escaped *
                        entryList.add( str.substring( entryBegin, ind - 1 ) );
                        entryList.add( "\\*" );
                    }
                    else
                    {
                        // this is a bare *
                        entryList.add( str.substring( entryBegin, ind ) );
                        entryList.add( "*" );
                    }
                    // The next literal run starts after the wildcard; for an escaped wildcard the
                    // backslash was already dropped by ending the previous run at ind - 1.
                    entryBegin = ind + 1;
                    break;
                case '?':
                    if ( ( ind > 0 ) && ( str.charAt( ind - 1 ) == '\\' ) )
                    {
                        // this is an escaped ?
                        entryList.add( str.substring( entryBegin, ind - 1 ) );
                        entryList.add( "\\?" );
                    }
                    else
                    {
                        // this is a bare ?
                        entryList.add( str.substring( entryBegin, ind ) );
                        entryList.add( "?" );
                    }
                    entryBegin = ind + 1;
                    break;
                default:
                    break;
            }
            ind++;
        }

        // Adds the text after the last wildcard, which is empty when the pattern ends with one;
        // this also makes an empty input yield a single empty element, so the conversion returns
        // an empty string.
        entryList.add( str.substring( entryBegin ) );
        split = (String[])entryList.toArray( new String[entryList.size()] );

        return split;
    }
    
    public static void main( String[] args )
    {
        // The pattern must be passed as the first argument; with no arguments, args[0] throws
        // ArrayIndexOutOfBoundsException.
        String simplifiedRE = args[0];
        String standardRE = convertSimplifiedREToStandardRE( simplifiedRE );

        System.out.println( "Simplified RE: " + simplifiedRE );
        System.out.println( "Standard RE: " + standardRE );
    }
}
