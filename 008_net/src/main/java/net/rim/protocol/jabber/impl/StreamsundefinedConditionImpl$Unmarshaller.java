/*
 * Turns the SAX-style callbacks for one undefined-condition element into the value field of its
 * owning StreamsundefinedConditionImpl, using a small state machine. enterElement accepts the
 * start tag and pushes its attributes. handleText stores the first text, and leaveElement pops the
 * attributes on the matching end tag. Once finished, each enter, leave, attribute or text callback
 * is passed back to the parent handler; callbacks that match no case go to the base class.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// States: 0 = before the element, 1 = expecting its text, 2 = expecting its end tag, 3 = done
public class StreamsundefinedConditionImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Receives the element text in its value field and is what owner reports.
     */
    public final StreamsundefinedConditionImpl impl;

    public StreamsundefinedConditionImpl$Unmarshaller( StreamsundefinedConditionImpl impl, UnmarshallingContext context )
    {
        super( context, "----" );
        this.impl = impl;
    }

    /**
     * Lets a caller resume in a given state; for example, passing 3 makes the handler behave as
     * already finished and forward everything to the parent.
     */
    public StreamsundefinedConditionImpl$Unmarshaller( StreamsundefinedConditionImpl impl, UnmarshallingContext context, int state )
    {
        this( impl, context );
        this.state = state;
    }

    public Object owner(  )
    {
        return impl;
    }

    public void enterElement( String s, String s1, String s2, Attributes attributes )
    throws SAXException
    {
        switch ( state )
        {
        case 0:
            // Only the undefined-condition element with an empty namespace is accepted here; any
            // other start tag in state 0 falls through to the base class.
            if ( "undefined-condition" == s1 && "" == s )
            {
                // These attributes are popped in leaveElement at state 2, so each push is paired
                // with a pop.
                context.pushAttributes( attributes, true );
                state = 1;
                return;
            }
            break;

        case 3:
            // After the end tag, a new start tag belongs to the parent, so control reverts there.
            revertToParentFromEnterElement( s, s1, s2, attributes );
            return;
        }
        super.enterElement( s, s1, s2, attributes );
    }

    public void leaveElement( String s, String s1, String s2 )
    throws SAXException
    {
        switch ( state )
        {
        case 2:
            // An element with no text callback leaves the state at 1, so its end tag reaches the
            // base class instead of this branch.
            if ( "undefined-condition" == s1 && "" == s )
            {
                context.popAttributes(  );
                state = 3;
            }
            else
            {
                super.leaveElement( s, s1, s2 );
            }
            return;

        case 3:
            revertToParentFromLeaveElement( s, s1, s2 );
            return;
        }
        super.leaveElement( s, s1, s2 );
    }

    public void enterAttribute( String s, String s1, String s2 )
    throws SAXException
    {
        switch ( state )
        {
        case 3:
            revertToParentFromEnterAttribute( s, s1, s2 );
            return;

        default:
            super.enterAttribute( s, s1, s2 );
            break;
        }
        return;
    }

    public void leaveAttribute( String s, String s1, String s2 )
    throws SAXException
    {
        switch ( state )
        {
        case 3:
            revertToParentFromLeaveAttribute( s, s1, s2 );
            return;

        default:
            super.leaveAttribute( s, s1, s2 );
            break;
        }
        return;
    }

    public void handleText( String s )
    throws SAXException
    {
        try
        {
            switch ( state )
            {
            // Only text arriving in state 1 is stored, and it moves the state to 2 so the end tag
            // can match; text in states 0 or 2 hits no case and is dropped.
            case 1:
                storeValue( s );
                state = 2;
                break;

            case 3:
                revertToParentFromText( s );
                return;
            }
        }
        catch ( RuntimeException e )
        {
            // Runtime failures from storing or reverting are reported together with the text that
            // caused them.
            handleUnexpectedTextException( s, e );
        }
    }

    private void storeValue( String value )
    throws SAXException
    {
        try
        {
            impl.value = value;
        }
        catch ( Exception e )
        {
            // Conversion failures while assigning the value are routed to the context's
            // parse-conversion handling rather than thrown directly.
            handleParseConversionException( e );
        }
    }
}
