/*
 * Reads one comment in two steps. At COMMENT_START it opens a COMMENT event on the shared reader;
 * at COMMENT_END it sets the text, completes the event and hands control on through resolveNext.
 * Each advance call consumes at most one delimiter and returns itself while it needs more input or
 * while an earlier event is still unread. DocumentParser pushes the start delimiter back before
 * creating this parser, so it is read again here.
 */
package net.rim.utility.xml.event;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

import net.rim.utility.text.scan.Scanner2;
import net.rim.utility.xml.reader.XmlTokens;
import net.rim.utility.xml.reader.state.AbstractParseState;
import net.rim.utility.xml.reader.state.ParseState;
import net.rim.utility.xml.reader.state.XmlStreamReaderImpl;

public class CommentParser extends AbstractParseState
{
    /**
     * Moves only forward: PENDING_COMMENT_START, then PENDING_COMMENT_END, then DONE.
     */
    private CommentState state = CommentState.PENDING_COMMENT_START;

    public CommentParser( ParseState parent )
    {
        super( parent );
    }

    public ParseState advance( Scanner2 scanner ) throws XMLStreamException
    {
        final XmlStreamReaderImpl target = getReader();

        if( state == CommentState.DONE )
            return resolveNext();

        // Waits while an error is pending or an event is still unread, so each event is taken
        // before the next one begins.
        if( target.getPendingError() != null || target.hasNext() )
            return this;

        // While awaiting the end, only the terminators of PENDING_COMMENT_END are searched, so
        // other tokens inside the comment body do not stop the scan.
        if( !scanner.findAnyDelimiter( state.getTerminators() ) )
        {
            // No delimiter in the input yet: flag underflow and return this, so the caller can add
            // input and call again.
            setUnderflow( true );
        }
        else
        {
            setUnderflow( false );

            final CharSequence delimiter = scanner.getDelimiter();

            if( state == CommentState.PENDING_COMMENT_START )
            {
                if( delimiter.equals( XmlTokens.COMMENT_START ) )
                {
                    state = CommentState.PENDING_COMMENT_END;
                    target.beginEvent( XMLStreamConstants.COMMENT, scanner );
                }
                else
                    unexpectedToken( delimiter, scanner );
            }
            else if( state == CommentState.PENDING_COMMENT_END )
            {
                if( delimiter.equals( XmlTokens.COMMENT_END ) )
                {
                    state = CommentState.DONE;
                    // The text is the untrimmed token between the two delimiters, so any
                    // surrounding spaces are kept.
                    target.setText( scanner.getToken() );
                    target.completeEvent();
                    return resolveNext();
                }
                unexpectedToken( delimiter, scanner );
            }
            else
                unexpectedToken( delimiter, scanner );

        }

        return this;
    }

    public boolean isDone()
    {
        return state == CommentState.DONE;
    }

}
