package net.rim.ide;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * This class cleans up comments and whitespace from the input stream.
 */
class CleanupReader extends FilterReader 
{
    /**
     * Two-character pushback. layer1Read consumes it before reading the underlying stream, so at
     * most two characters can be held.
     */
    int     _putback;
    boolean _havePutback;
    int     _putback2;
    boolean _havePutback2;
    int     _lineno = 0;


    CleanupReader( Reader r )
    {
        super( r );
    }


    private void putback( int c )
    {
        if( _havePutback )
        {
            _putback2 = _putback;
            _havePutback2 = true;
        }
        _putback = c;
        _havePutback = true;
    }

    
    /**
     * Replaces each comment and each quoted character or string literal with a single space.
     * Returns -1 if the stream ends inside one. A line comment also consumes its newline and
     * counts it.
     */
    private int layer1Read() throws IOException
    {
        int c;

        if( _havePutback )
        {
            c = _putback;
            _havePutback = _havePutback2;
            _putback = _putback2;
            _havePutback2 = false;
            // A slash that was put back has already been found not to start a comment.
            if( c == '/' )
                return c;
        }
        else
            c = super.read();

        if( c == '/' )
        {
            // The character after '/' is read straight from the stream. If it does not start a
            // comment it is pushed back.
            c = super.read();
            
            if( c == '/' )
            {
                // C++ style comment.  Go to end of line.
                while( true )
                {
                    c =  super.read();
                    if( c == '\n' )
                    {
                        _lineno++;
                        return ' ';
                    }
                    if( c == -1 )
                        return -1;
                }
            }
            
            if( c == '*' )
            {
                while( true)
                {
                    // Get the next character.
                    c = super.read();

                    // If character is an asterisk, then see if we're at the end of the comment.
                    if( c == '*' )
                    {
                        // Scan past all asterisks. With any luck, this finds the final asterisk in the comment.
                        while( c == '*' )
                            c = super.read();

                        // c is no longer an asterisk.  If it is now a slash, then we're done with comment.
                        if( c == '/' )
                            return ' ';
                    }
                    
                    // If end of stream, we're done.
                    if( c == -1 )
                        return -1;

                    // If a newline, then increment line count.
                    if( c == '\n' )
                        _lineno++;
                }
            }

            // This is neither a C++ nor C comment.
            // Back up one character.
            putback( c );
            
            // Return the slash that tricked us into assuming that this was a comment.
            return '/';
        }
                

        if( c == '\'' )
        {
            while( true )
            {
                c =  super.read();

                if( c == '\'' )
                    return ' ';
                    
                // A backslash consumes the next character, so an escaped quote does not end the
                // literal.
                if( c == '\\' )
                    super.read();

                if( c == -1 )
                    return -1;
            }
        }

        if( c == '"' )
        {
            while( true )
            {
                c =  super.read();

                if( c == '"' )
                    return ' ';
                    
                if( c == '\\' )
                    super.read();

                if( c == -1 )
                    return -1;
            }
        }
        
        return c;
    }

    
    public int read() throws IOException
    {
        int c = layer1Read();

        if( Character.isWhitespace((char)c) )
        {
            // Count number of lines.
            if( c == '\n' )
                _lineno++;
                
            // Skip all adjacent whitespace.
            while( true )
            {
                c = layer1Read();

                if( !Character.isWhitespace((char)c) )
                {
                    // c is no longer a whitespace character.  Put it back and stop scanning.
                    putback( c );
                    
                    // Return a single whitespace character in place of all of the whitespace.
                    return ' ';
                }

                // If a newline, then increment line count.
                if( c == '\n' )
                    _lineno++;
            }
        }

        return c;
    }


    /**
     * Fills up to len characters with single-character reads, stopping at end of stream; returns -1
     * if the stream has ended. An IOException after the first character returns the count so far.
     * One on the first character propagates.
     */
    public int read( char[] cbuf, int off, int len ) throws IOException
    {
        int chars = 0;

        if( len <= 0 )
            return 0;

        int c = read();
        if( c == -1 )
            return -1;
        cbuf[off] = (char) c;
        chars++;

        try
        {
            while( chars < len )
            {
                c = read();
                if( c == -1 )
                    break;
                cbuf[off+chars++] = (char) c;
            }
        }
        catch( IOException e )
        {
            return chars;
        }

        return chars;
    }
    
    
    /**
     * Number of newlines consumed so far, starting at 0.
     */
    int getLine()
    {
        return _lineno;
    }
}
