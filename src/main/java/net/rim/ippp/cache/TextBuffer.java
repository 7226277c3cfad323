package net.rim.ippp.cache;

/**
 * A class like StringBuffer which exposes internal structure of its data.
 */
public final class TextBuffer {
    /** 
     * The buffer.
     */
    private char[] buffer;



    /** 
     * The current length (and therefore current end) of this buffer.
     */
    private int length;

    
    /** 
     * True if this buffer contains any chars not in Unicode range 0..FF 
     */
    private boolean hasWideChars;
    
    /**
     * True if a newline is pending and will be written before the next
     * character.
     */
    private boolean pendingNewline;
    
    /**
     * If whitespace should be collapsed, to ignore any consecutive white space
     * with some minor restrictions.  
     */
    private boolean collapseWhitespace;
    
    /**
     * If object chars should be replaced with Zero Width Space char.
     */
    private boolean replaceObjectChars;

    /** 
     * Constructor. 
     */
    public TextBuffer() {
        // Starts with room for 50 chars and whitespace collapsing on.
        buffer = new char[50];
        collapseWhitespace = true;
    }


    public void setReplaceObjectChars( boolean replaceObjectChars ) {
        this.replaceObjectChars = replaceObjectChars; 
    }


    /**
     * Return the content length of this buffer
     *
     * @return the content length of this buffer
     */
    public int length() {
        return length;
    }

    
    /**
     * Sets the content length of this buffer (to truncate it)
     *
     * @param length the new length
     */
    public void setLength( int length ) {
        // Only moves the end marker: the array is neither grown nor cleared and hasWideChars is
        // kept, so length must stay within getBuffer().length.
        this.length = length;
    }
    
    /**
     * Resets the TextBuffer for reuse
     */
    public void reset() {
    	// Keeps the array and both option flags, so a reused buffer needs no reallocation.
    	length = 0;
        hasWideChars = false;
        pendingNewline = false;
    }
    

    /**
     * Set whitespace should be collapsed.  Defaults to being collapsed.
     * 
     * @param collapseWhitespace true if it should, false if it shouldn't
     */
    public void setCollapseWhitespace( boolean collapseWhitespace ) {
        this.collapseWhitespace = collapseWhitespace;
    }
    
     
    /**
     * Get the actual buffer char array, for internal use ONLY.  
     */
    public char[] getBuffer() {
        // The live array: only the first length() chars are content, and a later append may swap
        // in a new array.
        return buffer;
    }

    
    /**
     * Append a whole char array to this buffer.
     *
     * @param chars  the chars to append
     * @param hasWideChars true if chars contains chars not in range 00..FF
     */
    public void append( char[] chars, boolean hasWideChars ) {
        // Copied as is, with no whitespace collapsing; hasWideChars relies on the caller's flag.
        appendChars( chars, chars.length, hasWideChars );
    }


    /**
     * Append another TextBuffer, which is less expensive than appending its
     * String representation directly.
     *
     * @param other  the other TextBuffer to append to this one
     */
    public void append( TextBuffer other ) {
        appendChars( other.buffer, other.length, other.hasWideChars);
    }


    /**
     * Append a (possibly whitespace) character to this buffer, but only if
     * a prior character has been written to the buffer.  Or in other words,
     * don't write leading spaces.
     *
     * @param chr  the character to append
     * @param lastCharsIfWs true if trailing whitespace already in the buffer may be collapsed
     */
    public void appendCollapsible( char chr, boolean lastCharsIfWs ) {
        // Need to write pending newline if there is one
        if( collapseWhitespace && pendingNewline ) {
            // Flushed before chr is classified, so a pending newline is written even when chr is
            // itself whitespace.
            pendingNewline = false;
            append( '\n' );
        }       
        
        int typeOfNewChr;   
        
        switch( chr ) {
        case ' ':
        case '\u00A0':
        case '\t':
           typeOfNewChr = 0; // Space
           break;

        case '\n':
        case '\f':
        case '\r':
           typeOfNewChr = 1; // Break (could be a newline break or page break!)
           break;
           
        default:
           append( chr );
           return;
        }
            
        // Leading whitespace is dropped even when collapsing is off.
        if (length == 0) {
            //This is leading whitespace, avoid writing it.
            return;
        }
        
        if( !lastCharsIfWs ) {
            if( typeOfNewChr == 0 ) { 
                append( ' ' );
            } else {
                // If whitespace is on the end, can replace top char
                int topCharType;
               // Example: "ab " followed by '\n' becomes "ab\n"; "ab" followed by '\n' pends the
               // newline instead.
               switch( buffer[ length - 1 ] ) {
               case ' ':
               case '\u00A0':
               case '\t':
                  topCharType = 0; // Space
                  break;
      
               default:
                  topCharType = 1; // Definitely not a space.
               }
               
               if( topCharType == 0 ) {
                   // Can definitely replace this character
                   buffer[ length - 1 ] = '\n';
               } else {
                   // Top char is a regular character; pend or write the newline.
                   if (collapseWhitespace) {
                       pendingNewline = true;
                   } else {
                       append ('\n');
                   }
               }
            }
            return;
        } else {
            // Potential trailing whitespace.
            
            int lastNonWsIdx = length, backmostBreakIdx = -1;
            // Example: for "ab  \n " the scan stops at 'b', leaving lastNonWsIdx 2 and
            // backmostBreakIdx 4, the earliest break in the run.
            for( int i = length - 1; i >= 0; --i ) {
                char backChr = buffer[i];  
                switch( backChr ) {
                case ' ':
                case '\u00A0':
                case '\t':
                    --lastNonWsIdx; // keep going
                    break;
                   
                case '\n':
                case '\f':
                case '\r':
                    backmostBreakIdx = i;
                    --lastNonWsIdx; // keep going
                    break;
                    
                default:
                   i = -1; // Force end  
                }
            }
            if (lastNonWsIdx == length) {    
                //No trailing whitespace in the buffer.
                if( typeOfNewChr != 0 ) {   
                    // Pend the newline, or write it if not collapsing
                    if (collapseWhitespace) {
                        pendingNewline = true;
                    } else {
                        append ('\n');
                    }
                } else {
                    append (' ');
                }
                return;
            } else {
                // This is a word ending in bunch of whitespace.  
                
                if( typeOfNewChr != 0 ) {  
                    // Need to add back-most char
                    buffer[lastNonWsIdx] = '\n'; 
                    length = lastNonWsIdx + 1;
                } else {
                    // "ab  \n " plus a space becomes "ab  \n", cut just after the earliest break.
                    // Without a break, "ab \t" becomes "ab ", keeping the run's first char, which
                    // may be a tab or U+00A0.
                    length = backmostBreakIdx != -1 ? 
                                backmostBreakIdx + 1 : lastNonWsIdx + 1;
                }
                return;
            }
        }
    }


    /**
     * Ensure at least this much capacity in buffer.
     */
    private void ensureCapacity( int i ) {
        if( i > (buffer.length - length) ) {
            // gotta expand buffer
            char[] newbuffer;
            // Grows by the request plus 100 spare: a full 50-char buffer asked for 31 becomes 181.
            newbuffer = new char[ buffer.length + i + 100 ];          
            System.arraycopy( buffer, 0, newbuffer, 0, length );
            buffer = newbuffer;
        }
    }

    
    /**
     * Append the chars, or first 'n' of the chars to the buffer. 
     */
    private void appendChars( char[] chars, int n, boolean hasWideChars ) { 

        // remember if any wide chars
        if( hasWideChars ) { 
            this.hasWideChars = true;
        }
          
        // Ensure capacity for n + 1, which is in case we add a \n before 
        // writing all of chars.
        ensureCapacity( n + 1 );
        
        // If there was a pending newline, that must be written first.
        if( collapseWhitespace && pendingNewline ) {
            buffer[ length++ ] = '\n';
            pendingNewline = false; 
        }
        
        // Do array copy
        System.arraycopy( chars, 0, buffer, length, n );

        // Don't forget to update length
        length += n;
    }
    
    /**
     * Append a NON-whitespace char to this buffer
     *
     * @param chr  the char to append
     */
    public void append( char chr ) { 
        if( chr > (char) 255 ) {
            hasWideChars = true;
        }

        if (replaceObjectChars && chr == (char) 65532) {
            chr = (char) 8203; // Replace the object replacement char with a zero width space
        }
        
        // Ensure capacity for chr plus a \n which is in case
        // we need to write a prior \n (before writing chr)
        ensureCapacity( 10 );
        
        // Before writing chr, prior whitespace and words must be cleaned up
        if( collapseWhitespace && pendingNewline ) {
            buffer[ length++ ] = '\n';
            pendingNewline = false;
        }
        
        // finally write char itself
        buffer[ length++ ] = chr;
    }


    /** 
     * Return the char at the given index
     */
    public char charAt( int i ) {
        // No check against length(); only indexes below length() hold current content.
        return buffer[i];
    }


    /**
     * Set the char at the given index
     */
    public void setCharAt( int idx, char c ) {
        buffer[ idx ] = c;
    }


    /**
     * Simple does-what-it-says method
     */
    @Override
    public String toString() {
        return new String( buffer, 0, length );
    }
    
    
    /**
     * Trim this buffer to its exact length.  So after this, buffer.length == length. 
     */
    public void trimToSize() {
        // Leaves no spare room, so the next append reallocates.
        char[] newBuffer = new char[length];
        System.arraycopy( buffer, 0, newBuffer, 0, length );
        buffer = newBuffer;
    }

    /*
     * Trim any whitespace chars from the front of the buffer.
     */ 
    public void trimLeadingWhitespace() {
        // Strips space, tab, CR, LF and form feed but not U+00A0, and always copies into a new
        // exact-size array. Example: " \nab" becomes "ab".
        int trimCount = 0;
        for( int i = 0; i < length; i++ ) {
            char ch = buffer[i];
            switch( ch ) {
            case ' ':
            case '\t':
            case '\n':
            case '\r':
            case '\f':
                trimCount++;
                break;
            default:
                i = length;
            }
        }
        // An all-whitespace buffer ends empty with a zero-length array; ensureCapacity grows it on
        // the next append.
        char[] newBuffer = new char[length - trimCount]; 
        System.arraycopy( buffer, trimCount, newBuffer, 0, newBuffer.length );
        buffer = newBuffer;
        length = newBuffer.length;
    }

    
    /*
     * Answer if this buffer has chars not in Unicode range 0..FF
     */
    public boolean hasWideChars() {
        return hasWideChars;
    }
    

}
