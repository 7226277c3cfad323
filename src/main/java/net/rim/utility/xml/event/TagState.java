/*
 * States of StartTagParser, each with the delimiters the scanner looks for while in it. All of
 * them use ALL_TOKENS except PENDING_NAME_END, which adds a single space so the element name can
 * end before the attributes.
 */
package net.rim.utility.xml.event;

import java.util.Arrays;

import net.rim.utility.xml.reader.XmlTokens;

enum TagState
{
    /**
     * PENDING_NAME_END uses the two-argument constructor, which appends SPACE to a copy of
     * ALL_TOKENS.
     */
    PENDING_TAG_OPEN( XmlTokens.ALL_TOKENS ), PENDING_NAME_END( XmlTokens.ALL_TOKENS, StartTagParser.SPACE ), PENDING_ATTRIBUTE( XmlTokens.ALL_TOKENS ),
    PENDING_ATTRIBUTE_VALUE_START( XmlTokens.ALL_TOKENS ), PENDING_ATTRIBUTE_VALUE_END( XmlTokens.ALL_TOKENS ),
    PENDING_NAMESPACE( XmlTokens.ALL_TOKENS ),
    PENDING_CHILD_CLOSE( XmlTokens.ALL_TOKENS ),
    PENDING_TAG_CLOSE( XmlTokens.ALL_TOKENS ),
    PENDING_TAG_CLOSE_WITH_TERMINATE( XmlTokens.ALL_TOKENS ),
    DONE( XmlTokens.ALL_TOKENS ),

    ;
    private final CharSequence[] terminators;

    /**
     * Throws IllegalArgumentException for an unknown name.
     */
    public static TagState fromName( String name )
    {
        return Enum.valueOf( TagState.class, name );
    }

    TagState( CharSequence delimiter )
    {
        this( new CharSequence[] { delimiter } );
    }

    TagState( CharSequence[] delimiters, CharSequence extra )
    {
        terminators = Arrays.copyOf( delimiters, delimiters.length + 1 );
        terminators[terminators.length - 1] = extra;
    }

    /**
     * A null or empty array falls back to ALL_TOKENS; any other array is stored without copying.
     */
    TagState( CharSequence... delimiters )
    {
        this.terminators = delimiters != null && delimiters.length != 0 ? delimiters : XmlTokens.ALL_TOKENS;
    }

    CharSequence[] getTerminators()
    {
        return terminators;
    }
}
