/*
 * Comment parser states, each carrying the delimiters the scanner searches for while in that
 * state.
 */
package net.rim.utility.xml.event;

import java.util.Arrays;

import net.rim.utility.xml.reader.XmlTokens;

enum CommentState
{
    PENDING_COMMENT_START( XmlTokens.ALL_TOKENS ),
    PENDING_COMMENT_END( XmlTokens.COMMENT_END ),
    DONE( XmlTokens.ALL_TOKENS ),

    ;
    private final CharSequence[] terminators;

    public static CommentState fromName( String name )
    {
        return Enum.valueOf( CommentState.class, name );
    }

    /**
     * Wraps a single delimiter in a one-element array.
     */
    CommentState( CharSequence delimiter )
    {
        this( new CharSequence[] { delimiter } );
    }

    /**
     * Copies delimiters and appends extra at the end, leaving the given array unchanged.
     */
    CommentState( CharSequence[] delimiters, CharSequence extra )
    {
        terminators = Arrays.copyOf( delimiters, delimiters.length + 1 );
        terminators[terminators.length - 1] = extra;
    }

    /**
     * A null or empty array falls back to ALL_TOKENS. Any other array is stored as given, without
     * copying.
     */
    CommentState( CharSequence... delimiters )
    {
        this.terminators = delimiters != null && delimiters.length != 0 ? delimiters : XmlTokens.ALL_TOKENS;
    }

    /**
     * Returns the stored array itself, so callers must not modify it.
     */
    CharSequence[] getTerminators()
    {
        return terminators;
    }
}
