/*
 * Parses document-level or element-content input one token at a time and dispatches on the
 * delimiter it finds. An XML declaration goes to XmlDeclParser, a start tag to StartTagParser and
 * a comment to CommentParser, each after the delimiter is pushed back so the new parser reads it
 * again. An end tag hands control back to an enclosing StartTagParser, and the element's text is
 * emitted first when no child tag was seen. Once the reader reports the root finished, it emits
 * END_DOCUMENT and is done. All of these parsers write their events into one shared
 * XmlStreamReaderImpl.
 */
package net.rim.utility.xml.event;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

import net.rim.utility.text.scan.Scanner2;
import net.rim.utility.text.scan.TextSlice;
import net.rim.utility.text.scan.impl.TextUtils;
import net.rim.utility.xml.reader.XmlTokens;
import net.rim.utility.xml.reader.state.AbstractParseState;
import net.rim.utility.xml.reader.state.ParseState;
import net.rim.utility.xml.reader.state.XmlStreamReaderImpl;

public class DocumentParser extends AbstractParseState
{
    /**
     * Set once END_DOCUMENT has been emitted; every later call goes straight to resolveNext.
     */
    private boolean done;

    /**
     * True once a start tag has been seen by this parser; it decides whether an end tag is
     * preceded by text content.
     */
    private boolean sawTag;

    /**
     * Top-level entry point, which creates the reader that receives all events.
     */
    public DocumentParser()
    {
        super( new XmlStreamReaderImpl() );
    }

    public DocumentParser( ParseState parent )
    {
        super( parent );
    }

    public ParseState advance( Scanner2 scanner ) throws XMLStreamException
    {
        final XmlStreamReaderImpl target = getReader();

        if( done )
            return resolveNext();

        // END_DOCUMENT is queued as soon as the root closes, before any further input is scanned.
        if( target.isRootFinished() )
        {
            target.beginEvent( XMLStreamConstants.END_DOCUMENT, scanner );
            target.completeEvent();
            done = true;
        }

        // Scans only when no error is pending and the last event has been taken.
        if( target.getPendingError() == null && !target.hasNext() )
        {
            if( !scanner.findAnyDelimiter( XmlTokens.ALL_TOKENS ) )
            {
                setUnderflow( true );
                return this;
            }
            else
            {
                setUnderflow( false );

                final CharSequence delimiter = scanner.getDelimiter();

                // A declaration is accepted only before START_DOCUMENT. A later one matches no
                // branch and is reported through unexpectedToken.
                if( delimiter.equals( XmlTokens.XML_DECL ) && !target.hasStartDocument() )
                {
                    scanner.pushBack();
                    return new XmlDeclParser( this ).advance( scanner );
                }
                else if( delimiter.equals( XmlTokens.TAG_OPEN ) )
                {
                    sawTag = true;
                    scanner.pushBack();
                    return new StartTagParser( this ).advance( scanner );

                }
                else if( delimiter.equals( XmlTokens.END_TAG_OPEN ) )
                {

                    // Only an enclosing StartTagParser can take an end tag; any other delegate
                    // makes the end tag unexpected.
                    final ParseState delegate = getDelegate();
                    if( delegate != null && delegate instanceof StartTagParser )
                    {
                        scanner.pushBack(); // the enclosing element parser reads the end tag
                        // Example: when the content is "hi" followed by the end tag, the token
                        // before END_TAG_OPEN is "hi" and becomes a CHARACTERS event. All-blank
                        // content, such as two spaces, becomes SPACE instead.
                        if( !sawTag )
                        {
                            // Text content of an element without child elements.

                            final TextSlice slice = scanner.getToken();
                            final int eventType = TextUtils.isBlankSlice( slice ) ? XMLStreamConstants.SPACE : XMLStreamConstants.CHARACTERS;
                            target.beginEvent( eventType, scanner );
                            target.setText( slice );
                            target.completeEvent();
                            // The delegate is returned without advancing it, because this call has
                            // already produced an event. Its next advance reads the pushed-back
                            // end tag.
                            return delegate;
                        }
                        else
                        {
                            // After child tags there is no text to emit, so the delegate reads the
                            // end tag at once.
                            return delegate.advance( scanner );
                        }
                    }
                    unexpectedToken( delimiter, scanner );
                    return this;
                }
                else if( delimiter.equals( XmlTokens.COMMENT_START ) )
                {
                    scanner.pushBack(); // the comment parser rereads the comment start
                    return new CommentParser( this ).advance( scanner );

                }
                else
                {
                    unexpectedToken( delimiter, scanner );
                }
            }

            return resolveNext();
        }

        return this;

    }

    public boolean isDone()
    {
        return done;
    }
}
