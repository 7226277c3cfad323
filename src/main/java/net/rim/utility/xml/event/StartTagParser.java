/*
 * Parses one element: the start tag's name, attributes and namespace declarations, then either a
 * self-closing end or content handed to a child DocumentParser, and finally the matching end tag.
 * Each advance call consumes one delimiter, chosen from the current TagState terminators, and
 * moves the state on. It returns itself, a new child parser, or resolveNext. START_ELEMENT begins
 * at TAG_OPEN and is completed only when the tag ends, after its attributes are bound to the
 * namespaces declared in it. END_ELEMENT follows the end tag or EMPTY_TAG_END, and all events go
 * to the shared XmlStreamReaderImpl.
 */
package net.rim.utility.xml.event;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

import net.rim.utility.text.scan.Scanner2;
import net.rim.utility.text.scan.impl.TextUtils;
import net.rim.utility.xml.reader.XmlTokens;
import net.rim.utility.xml.reader.state.AbstractParseState;
import net.rim.utility.xml.reader.state.ParseState;
import net.rim.utility.xml.reader.state.XmlStreamReaderImpl;

/**
 * Parser instance for a single element, usually spanning multiple calls to
 * {@link #advance(Scanner2)}.
 *
 */
class StartTagParser extends AbstractParseState
{

    /**
     * Extra terminator used in PENDING_NAME_END, so a single space ends the element name.
     */
    protected static final CharSequence SPACE = " ";

    /**
     * Constant true, so xmlns declarations always go to the namespace scope rather than to the
     * attribute list.
     */
    private final boolean namespaceAware = true;

    /**
     * Set when the name ends, resolved in appendElement, and reused for END_ELEMENT and for the
     * end-tag check.
     */
    private QualifiedName currentName;

    private TagState state = TagState.PENDING_TAG_OPEN;

    /**
     * Attribute or prefix name, held from EQUALS until the closing quote of its value.
     */
    private CharSequence pendingValue;

    /**
     * True while the pending pair is a prefixed namespace declaration.
     */
    private boolean namespaceAttr;

    // constructor
    StartTagParser( ParseState parent )
    {
        super( parent );
    }

    public ParseState advance( Scanner2 scanner ) throws XMLStreamException
    {
        final XmlStreamReaderImpl target = getReader();

        if( state == TagState.DONE )
            return resolveNext();

        // Waits while an error is pending or the last event is unread, so only one event is built
        // at a time.
        if( target.getPendingError() != null || target.hasNext() )
            return this;

        // No delimiter in the input yet: mark underflow and return this, so the caller can retry
        // with more input.
        if( !scanner.findAnyDelimiter( state.getTerminators() ) )
        {
            setUnderflow( true );
            return this;
        }

        else
        {
            setUnderflow( false );

            final CharSequence delimiter = scanner.getDelimiter();

            if( state == TagState.PENDING_TAG_OPEN )
            {
                if( delimiter.equals( XmlTokens.TAG_OPEN ) )
                {
                    // The event opens at TAG_OPEN, so its location is the start of the tag, and it
                    // stays open until appendElement completes it.
                    target.beginEvent( XMLStreamConstants.START_ELEMENT, scanner );
                    state = TagState.PENDING_NAME_END;
                }
                else
                    unexpectedToken( delimiter, scanner );
            }
            else if( state == TagState.PENDING_NAME_END )
            {
                // Example: for <p:a x="1">, the token before the space is "p:a", which is read as
                // prefix p and local part a.
                if( delimiter.equals( SPACE ) )
                {
                    state = TagState.PENDING_ATTRIBUTE;
                    readElementName( scanner );
                }
                else if( delimiter.equals( XmlTokens.TAG_CLOSE ) )
                {
                    // No attributes follow. The start element is completed and a child
                    // DocumentParser reads the content; PENDING_CHILD_CLOSE then awaits the end
                    // tag or a further child.
                    state = TagState.PENDING_CHILD_CLOSE;
                    readElementName( scanner );
                    appendElement();
                    return new DocumentParser( this );
                }
                else if( delimiter.equals( XmlTokens.EMPTY_TAG_END ) )
                {
                    // Pushed back so the next call finds EMPTY_TAG_END again in
                    // PENDING_TAG_CLOSE_WITH_TERMINATE and emits END_ELEMENT there. The start
                    // element is completed here first.
                    scanner.pushBack();
                    state = TagState.PENDING_TAG_CLOSE_WITH_TERMINATE;
                    readElementName( scanner );
                    appendElement();
                }
                else
                    unexpectedToken( delimiter, scanner );
                return this;
            }
            else if( state == TagState.PENDING_ATTRIBUTE )
            {
                if( delimiter.equals( XmlTokens.EQUALS ) )
                {
                    state = TagState.PENDING_ATTRIBUTE_VALUE_START;
                    // Example: for id = "7", the trimmed token before EQUALS is "id".
                    pendingValue = scanner.getToken().trimmed().slice();
                }
                else if( namespaceAware && delimiter.equals( XmlTokens.XMLNS_PREFIX ) )
                {
                    // After XMLNS_PREFIX, the next name is the declared prefix, and its value goes
                    // to the namespace scope.
                    state = TagState.PENDING_NAMESPACE;
                    namespaceAttr = true;
                }
                else if( delimiter.equals( XmlTokens.TAG_CLOSE ) )
                {
                    // Same as the no-attribute case above, except that the name was already read
                    // at the space.
                    state = TagState.PENDING_CHILD_CLOSE;
                    appendElement();
                    return new DocumentParser( this );
                }
                else if( delimiter.equals( XmlTokens.EMPTY_TAG_END ) )
                {
                    scanner.pushBack();
                    state = TagState.PENDING_TAG_CLOSE_WITH_TERMINATE;
                    appendElement();

                }
                else
                    unexpectedToken( delimiter, scanner );
            }
            else if( state == TagState.PENDING_ATTRIBUTE_VALUE_START )
            {
                // Only DOUBLE_QUOTE may open a value; anything else is reported as unexpected.
                if( delimiter.equals( XmlTokens.DOUBLE_QUOTE ) )
                {
                    state = TagState.PENDING_ATTRIBUTE_VALUE_END;
                }
                else
                    unexpectedToken( delimiter, scanner );
            }
            else if( state == TagState.PENDING_ATTRIBUTE_VALUE_END )
            {
                if( delimiter.equals( XmlTokens.DOUBLE_QUOTE ) )
                {
                    state = TagState.PENDING_ATTRIBUTE;

                    // The token between the quotes is the value, and both helpers read it from the
                    // scanner.
                    if( namespaceAttr )
                        addNamespace( pendingValue, scanner );
                    else
                        addAttribute( pendingValue, scanner );

                    // Cleared so the next pair starts as a plain attribute with no pending name.
                    namespaceAttr = false;
                    pendingValue = null;

                }
                else
                    unexpectedToken( delimiter, scanner );
            }
            else if( state == TagState.PENDING_NAMESPACE )
            {
                if( delimiter.equals( XmlTokens.EQUALS ) )
                {
                    state = TagState.PENDING_ATTRIBUTE_VALUE_START;
                    pendingValue = scanner.getToken().trimmed().slice();

                }
                else
                    unexpectedToken( delimiter, scanner );
            }
            else if( state == TagState.PENDING_CHILD_CLOSE )
            {
                if( delimiter.equals( XmlTokens.END_TAG_OPEN ) )
                {
                    target.beginEvent( XMLStreamConstants.END_ELEMENT, scanner );
                    state = TagState.PENDING_TAG_CLOSE;
                }
                else if( delimiter.equals( XmlTokens.TAG_OPEN ) )
                {
                    // A further child start tag. It is pushed back so a new StartTagParser, with
                    // this as parent, reads it again, while this parser keeps waiting for its own
                    // end tag.
                    state = TagState.PENDING_CHILD_CLOSE;

                    scanner.pushBack();

                    return new StartTagParser( this );
                }
                else
                    unexpectedToken( delimiter, scanner );
            }
            else if( state == TagState.PENDING_TAG_CLOSE )
            {
                if( delimiter.equals( XmlTokens.TAG_CLOSE ) )
                {
                    // The token before TAG_CLOSE is the name in the end tag. On a mismatch the
                    // state stays PENDING_TAG_CLOSE.
                    if( isMatchingClose( scanner ) )
                    {
                        state = TagState.DONE;
                        finishElement();
                        return resolveNext();
                    }
                    else
                    {
                        final QualifiedName qName = readQName( scanner );
                        // Resolved only so that the error text shows the name in URI form.
                        qName.resolveNamespace( target.getNamespaces() );
                        errorAtInput( "Unexpected element close: " + qName, scanner );
                    }

                }
                else
                    unexpectedToken( delimiter, scanner );
            }
            else if( state == TagState.PENDING_TAG_CLOSE_WITH_TERMINATE )
            {
                if( delimiter.equals( XmlTokens.EMPTY_TAG_END ) )
                {
                    state = TagState.DONE;
                    // END_ELEMENT uses the name that appendElement already resolved.
                    target.beginEvent( XMLStreamConstants.END_ELEMENT, scanner );
                    finishElement();
                }
                else
                    unexpectedToken( delimiter, scanner );
            }
            else
                addAttribute( state.name(), scanner );
        }
        return resolveNext();
    }

    public boolean isDone()
    {

        return state == TagState.DONE;
    }

    private void readElementName( Scanner2 scanner )
    {
        currentName = readQName( scanner );
    }

    /**
     * Attributes and the element name are bound only here, after every declaration in the tag is
     * recorded. So in <p:a q:b="1" xmlns:q="u" xmlns:p="v">, both prefixes still resolve.
     */
    private void appendElement()
    {
        final XmlStreamReaderImpl target = getReader();
        final ScopedNamespaceContext ns = target.getNamespaces();
        target.getAttributes().bindNamespaceContext( ns );
        currentName.resolveNamespace( ns );
        target.setName( currentName );
        target.completeEvent();
    }

    /**
     * Reuses currentName without resolving it again.
     */
    private void finishElement()
    {
        final XmlStreamReaderImpl target = getReader();
        target.setName( currentName );
        target.completeEvent();
    }

    private boolean isMatchingClose( Scanner2 scanner )
    {
        // If no name has been read yet, nothing can match.
        if( currentName == null )
            return false;
        final QualifiedName qName = readQName( scanner );
        return currentName.isSameName( qName );
    }

    private void addAttribute( CharSequence name, Scanner2 scanner )
    {
        // A bare xmlns attribute declares the default namespace, using an empty prefix.
        if( namespaceAware && TextUtils.equalsChars( name, "xmlns" ) )
        {
            addNamespace( (CharSequence)"", scanner );
        }
        else
        {
            final QualifiedName qName = toQName( name );
            // The value is the trimmed token between the quotes, so spaces at both ends of a value
            // are dropped.
            final String value = scanner.getToken().trimmed().toString();
            getReader().getAttributes().addAttribute(
                    new AttributeEvent( qName, value, toLocation( scanner.getPosition() ) ) );
        }
    }

    private void addNamespace( CharSequence name, Scanner2 scanner )
    {
        final String value = scanner.getToken().trimmed().toString();
        getReader().getNamespaces().declare( name.toString(), value, toLocation( scanner.getPosition() ) );
    }

    private QualifiedName readQName( Scanner2 scanner )
    {
        return toQName( scanner.getToken().trimmed().slice() );
    }

    /**
     * Splits at the first colon, and the namespace stays empty until resolved. Example: "p:a"
     * gives prefix p and local part a; "a" gives prefix "" and local part a; "p:a:b" gives prefix
     * p and local part a:b.
     */
    private QualifiedName toQName( CharSequence qName )
    {
        String name = "";
        String prefix = "";

        final int colon = TextUtils.indexOf( qName, 0, ":" );
        if( colon == -1 )
        {
            name = qName.toString();
        }
        else
        {
            prefix = qName.subSequence( 0, colon ).toString();
            name = qName.subSequence( colon + 1, qName.length() ).toString();
        }
        return new QualifiedName( prefix, name );
    }

}
