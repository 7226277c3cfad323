/*
 * Holds a command line as a Vector of argument strings split on spaces, where quoted spans stay in
 * one token. The original text is kept, so hasBeenAdded and hasBeenRemoved can diff current
 * contents against a fresh parse of it. Most lookup helpers lowercase both pattern and entry, then
 * return all matches in order as an array. add trims entries and ignores null.
 */
package net.rim.ide;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class represents a command line.  It is Vector of string arguments to
 * a command.  These are broken up at parse time.
 */
class CommandLine extends Vector 
{
    static private ObjectCounter _objectCounter = new ObjectCounter("CommandLine");

    /**
     * Set once in the constructor and never updated, so it serves as the baseline for the added
     * and removed diffs.
     */
    private String _line;

    public void finalize() throws Throwable 
    {
        _objectCounter.count(-1);
        super.finalize();
    }


    CommandLine( String line )
    {
        super();
        
        _objectCounter.count(1);
        
        if( line == null )
            line = "";
        
        _line = line;
        parse( line, this );
    }

    /**
     * Case-sensitive whole-entry search; returns -1 for null or no match.
     */
    int getIndex( String entry )
    {
        if( entry == null )
            return -1;

        int size = size();
        
        for( int i = 0; i < size; i++ )
        {
            String flag = (String) elementAt( i );
            if( flag.equals( entry ) )
                return i;
        }
        
        return -1;
    }
    
    /**
     * Returns null for any index outside 0 to size-1.
     */
    String getEntryAt(int index)
    {
        if (index < 0 || index > this.size()-1)
            return null;

        return (String) this.elementAt(index);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        for( int i = 0; i < size(); i++ )
        {
            sb.append( elementAt( i ) );
            sb.append( " " );
        }

        return sb.toString().trim();
    }
    
    /**
     * For example, if the line was "-a -b" and the entries are now "-a -c", this returns [-c], and
     * hasBeenRemoved returns [-b].
     */
    Vector hasBeenAdded()
    {
        Vector orig = new Vector();
        parse( _line, orig );
        return unique( this, orig );
    }
    
    Vector hasBeenRemoved()
    {
        Vector orig = new Vector();
        parse( _line, orig );
        return unique( orig, this );
    }

    void addUniqueFlags( String line )
    {
        if( line == null )
            return;
            
        Vector args = new Vector();
        parse( line, args );

        for( int i = 0; i < args.size(); i++ )
        {
            addUnique( args.elementAt(i).toString() );
        }
    }
    
    /**
     * For "key=value", only the part before the first '=' is checked as a case-insensitive prefix.
     * So an existing "-Dfoo=1" blocks "-Dfoo=2", and an existing "-verbose" also blocks "-v".
     */
    void addUnique( String entry )
    {
        int eq = entry.indexOf( "=" );
        String fullArg = null;
        if( eq != -1 )
        {
            fullArg = entry;
            entry = entry.substring( 0, eq );
        }

        if( !doesStartWith( entry ) )
        {
            if( fullArg != null )
            {
                add( fullArg );
            }
            else
            {
                add( entry );
            }
        }
    }

    /**
     * Null is rejected with false; other objects are stored as their trimmed string.
     */
    public boolean add( Object o )
    {
        if( o == null )
            return false;

        return super.add( o.toString().trim() );
    }
    
    boolean doesStartWith( String tok )
    {
        String[] array = startsWith( tok );

        return array.length > 0;
    }
    
    /**
     * Overloads Vector.contains(Object) with a case-insensitive whole-entry test.
     */
    boolean contains( String tok )
    {
        String[] array = match( tok );

        return array.length > 0;
    }
    
    String[] match( String tok )
    {
        return simpleMatch( new IgnoreCaseMatch( tok ) );
    }
    
    String[] match( String startsWith, String endsWith )
    {
        return simpleMatch( new StartsEndsWithMatch( startsWith, endsWith ) );
    }
    
    /**
     * Removes every prefix match and returns true if at least one was removed.
     */
    boolean removeMatchStartsWith( String tok )
    {
        String[] array = simpleMatch( new StartsWithMatch( tok ) );
        
        boolean removed = false;
        
        for( int i = 0; i < array.length; i++ )
        {
            boolean done = remove( array[i] );
            if( done )
                removed = true;
        }
        
        return removed;
    }
    
    /**
     * Removes only the first case-insensitive exact match.
     */
    boolean removeMatchIgnoreCase( String tok )
    {
        String[] array = simpleMatch( new IgnoreCaseMatch( tok ) );

        if( array.length == 0 )
            return false;

        return remove( array[0] );
    }
    
    void removeMatchStartsEndsWith( String start, String end )
    {
        String[] array = simpleMatch( new StartsEndsWithMatch( start, end ) );
        
        for( int i = 0; i < array.length; i++ )
        {
            remove( array[i] );
        }
    }

    /**
     * Returns the remainder after the flag for the first case-insensitive prefix match. For
     * example, flag "-o" with entry "-ofile" gives "file", an entry of just "-o" gives "", and no
     * match gives null.
     */
    String getArg( String flag )
    {
        String[] matches = startsWith( flag );
        if( matches.length > 0 )
        {
            String match = matches[0];
            if( match.length() == flag.length() ) // want just the letter
                return "";
            int end = flag.length();
            return match.substring( end, match.length() );
        }
        return null;
    }

    String[] startsWith( String tok )
    {
        return simpleMatch( new StartsWithMatch( tok ) );
    }
    
    String[] endsWith( String tok )
    {
        return simpleMatch( new EndsWithMatch( tok ) );
    }
    
    /**
     * Patterns are lowercased once at construction; the one-argument form uses an empty end
     * pattern.
     */
    abstract class MatchFilter
    {
        String _p1;
        String _p2;

        MatchFilter( String s )
        {
            this( s, "" );
        }
        
        MatchFilter( String start, String end )
        {
            _p1 = start.toLowerCase();
            _p2 = end.toLowerCase();
        }
        
        String getPattern()
        {
            return _p1;
        }
        
        abstract boolean match( String text );
    }
    
    class StartsEndsWithMatch extends MatchFilter
    {
        StartsEndsWithMatch( String s1, String s2 )
        {
            super( s1, s2 );
        }
        
        boolean match( String text )
        {
            String t = text.toLowerCase();
            return t.startsWith( _p1 ) && t.endsWith( _p2 );
        }
    }
    
    class StartsWithMatch extends MatchFilter
    {
        StartsWithMatch( String s )
        {
            super( s );
        }
        
        boolean match( String text )
        {
            return text.toLowerCase().startsWith( getPattern() );
        }
    }
    
    class EndsWithMatch extends MatchFilter
    {
        EndsWithMatch( String s )
        {
            super( s );
        }
        
        boolean match( String text )
        {
            return text.toLowerCase().endsWith( getPattern() );
        }
    }
    
    class IgnoreCaseMatch extends MatchFilter
    {
        IgnoreCaseMatch( String s )
        {
            super( s );
        }
        
        boolean match( String text )
        {
            return text.equalsIgnoreCase( getPattern() );
        }
    }

    /**
     * Tests entries in Vector order, so results keep the command-line order.
     */
    private String[] simpleMatch( MatchFilter filter )
    {
        ArrayList matches = new ArrayList();
        
        for( int i = 0; i < size(); i++ )
        {
            String text = (String) elementAt( i );
            
            if( filter.match( text ) )
            {
                matches.add( text );
            }
        }
        
        String[] list = new String[matches.size()];
        return (String[]) matches.toArray( list );
    }

    /**
     * Splits only on ' ', not tabs, and keeps quote characters in the token. For example, -a "b c"
     * d yields [-a, "b c", d]. An unterminated quote runs to the end of the line, and a"b c"d
     * stays one token.
     */
    private static void parse( String line, Vector list )
    {
        int i = 0;
        int end;
        int length = line.length();

        while (i < length)
        {
            // skip leading spaces
            while (line.charAt(i) == ' ')
                if (++i == length)
                    return;

            // find extent of argument (quoted sections may contain spaces)
            end = i;
            scan:
            while (end < length)
            {
                switch (line.charAt(end))
                {
                    case '"' :
                    {
                        for (++end; end < length; ++end)
                        {
                            if (line.charAt(end) == '"')
                            {
                                ++end;
                                break;
                            }
                        }
                        break;
                    }
                    case ' ' :
                    {
                        break scan;
                    }
                    default :
                    {
                        end++;
                        break;
                    }
                }
            }

            // get option and add it to the vector
            list.addElement(line.substring(i, end));
            i = end;
        }
    }

    /**
     * Returns the elements of one that do not equal any element of other, in one's order, or an
     * empty Vector when the two are equal.
     */
    static Vector unique( Vector one, Vector other )
    {
        Vector diff = new Vector();
        
        if( one.equals( other ) )
            return diff;
            
        Vector v1 = (Vector) one.clone();
        Vector v2 = (Vector) other.clone();

        for( int i = 0; i < v1.size(); i++ )
        {
            Object o = v1.elementAt( i );
            if( !v2.contains( o ) )
                diff.add( o );
        }
        
        return diff;
    }
}
