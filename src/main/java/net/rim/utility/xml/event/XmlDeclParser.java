/*
 * Reads an XML declaration as a START_DOCUMENT event. XML_DECL begins the event, each name, EQUALS
 * and quoted-value pair is stored on the shared reader, and PI_END completes the event. Unlike the
 * element parsers, it always searches ALL_TOKENS, whatever its state. Each advance call consumes
 * at most one delimiter and returns itself until it is done, when it hands control on through
 * resolveNext. DocumentParser creates it only before START_DOCUMENT and pushes XML_DECL back so it
 * is read again here.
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

/**
 * Parser for a <?xml ...?> declaration.
 * 
 */
class XmlDeclParser extends AbstractParseState
{
    /**
     * Moves from PENDING_DOCUMENT_START to PENDING_ATTR_NAME, then cycles through value start and
     * value end for each pair until DONE.
     */
    private XmlDeclState state = XmlDeclState.PENDING_DOCUMENT_START;

    /**
     * Name of the pair being read, held from EQUALS until its closing quote.
     */
    private CharSequence pendingValue;

    XmlDeclParser( ParseState parent )
    {
        super( parent );
    }

    public ParseState advance( Scanner2 scanner ) throws XMLStreamException
    {
        final XmlStreamReaderImpl target = getReader();

        if( state == XmlDeclState.DONE )
            return resolveNext();

        // Waits while an error is pending or the previous event is unread.
        if( target.getPendingError() != null || target.hasNext() )
            return this;

        if( !scanner.findAnyDelimiter( XmlTokens.ALL_TOKENS ) )
        {
            // No delimiter in the available input: mark underflow and return this, so more input
            // can be supplied.
            setUnderflow( true );
        }
        else
        {
            setUnderflow( false );
            final CharSequence delimiter = scanner.getDelimiter();

            if( state == XmlDeclState.PENDING_DOCUMENT_START )
            {
                if( delimiter.equals( XmlTokens.XML_DECL ) )
                {
                    state = XmlDeclState.PENDING_ATTR_NAME;
                    // The event stays open while the pairs are read, so the version and encoding
                    // stored below belong to it.
                    target.beginEvent( XMLStreamConstants.START_DOCUMENT, scanner );
                }
                else
                    unexpectedToken( delimiter, scanner );
            }
            else if( state == XmlDeclState.PENDING_ATTR_NAME )
            {
                // PI_END ends the declaration even when no pairs were read.
                if( delimiter.equals( XmlTokens.PI_END ) )
                {
                    state = XmlDeclState.DONE;
                    target.completeEvent();
                    return resolveNext();
                }
                else if( delimiter.equals( XmlTokens.EQUALS ) )
                {
                    state = XmlDeclState.PENDING_ATTR_VALUE_START;
                    // Example: for version = "1.0", the trimmed token before EQUALS is "version".
                    pendingValue = scanner.getToken().trimmed().slice();
                }
                else
                    unexpectedToken( delimiter, scanner );
            }
            else if( state == XmlDeclState.PENDING_ATTR_VALUE_START )
            {
                // Only DOUBLE_QUOTE may open a value; any other token is reported as unexpected.
                if( delimiter.equals( XmlTokens.DOUBLE_QUOTE ) )
                {
                    state = XmlDeclState.PENDING_ATTR_VALUE_END;
                }
                else
                    unexpectedToken( delimiter, scanner );
            }
            else if( state == XmlDeclState.PENDING_ATTR_VALUE_END )
            {
                if( delimiter.equals( XmlTokens.DOUBLE_QUOTE ) )
                {
                    state = XmlDeclState.PENDING_ATTR_NAME;

                    // The token between the quotes is the value, and readDeclAttribute reads it
                    // from the scanner.
                    readDeclAttribute( pendingValue, scanner );
                    pendingValue = null;
                }
                else
                    unexpectedToken( delimiter, scanner );
            }
            else
                readDeclAttribute( state.name(), scanner );

        }
        return this;
    }

    public boolean isDone()
    {
        return state == XmlDeclState.DONE;
    }

    /**
     * Names are matched case-sensitively and unknown names are ignored. The standalone flag is
     * true for "yes", or for "true" in any letter case.
     */
    private void readDeclAttribute( CharSequence name, Scanner2 scanner )
    {
        final TextSlice value = scanner.getToken().trimmed().slice();
        if( TextUtils.equalsChars( name, "version" ) )
        {
            getReader().setVersion( value );
        }
        else if( TextUtils.equalsChars( name, "encoding" ) )
        {
            getReader().setEncoding( value );
        }
        else if( TextUtils.equalsChars( name, "standalone" ) )
        {
            // Example: standalone="TRUE" sets the flag to true, but standalone="Yes" sets it to
            // false, because "yes" is compared with case.
            getReader().setEncodingFlag( TextUtils.equalsIgnoreCaseChars( value, "true" )
                || TextUtils.equalsChars( value, "yes" ) );
        }
        else if( TextUtils.equalsChars( name, "systemId" ) )
        {
            // systemId is stored as a String; the other values are stored as slices.
            getReader().setSystemId( value.toString() );
        }
    }
}
