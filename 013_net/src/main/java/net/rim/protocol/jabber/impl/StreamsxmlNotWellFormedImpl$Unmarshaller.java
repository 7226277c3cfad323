/*
 * Fills a StreamsxmlNotWellFormedImpl from the xml-not-well-formed element of the XMPP streams
 * namespace, reacting to enter, leave, attribute and text events fed through the
 * UnmarshallingContext. Progress is kept in the inherited state field. State 0 waits for the start
 * tag, 1 waits for text, 2 waits for the end tag, and 3 means the element is done, so each event
 * is passed to the parent through the revertToParent methods. Attributes are pushed on the context
 * at the start tag and popped at the end tag, so those two calls must pair up.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsxmlNotWellFormedImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public StreamsxmlNotWellFormedImpl$Unmarshaller(StreamsxmlNotWellFormedImpl streamsxmlnotwellformedimpl, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "----");
        xmlNotWellFormedImpl = streamsxmlnotwellformedimpl;
    }

    /**
     * Lets a caller pick the starting state; passing 3, for example, makes the first event revert
     * to the parent.
     */
    protected StreamsxmlNotWellFormedImpl$Unmarshaller(StreamsxmlNotWellFormedImpl streamsxmlnotwellformedimpl, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(streamsxmlnotwellformedimpl, unmarshallingcontext);
        state = i;
    }

    public Object owner()
    {
        return xmlNotWellFormedImpl;
    }

    public void enterElement(String s, String s1, String s2, Attributes attributes)
        throws SAXException
    {
        switch(state)
        {
        default:
            super.enterElement(s, s1, s2, attributes);
            break;

        case 3: // '\003'
            revertToParentFromEnterElement(s, s1, s2, attributes);
            break;

        case 0: // '\0'
            // Reference equality: a name that is equal to the literal but not the same instance
            // fails here and goes to the superclass.
            if("xml-not-well-formed" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s)
            {
                context.pushAttributes(attributes, true);
                state = 1;
                return;
            } else
            {
                super.enterElement(s, s1, s2, attributes);
                return;
            }
        }
    }

    public void leaveElement(String s, String s1, String s2)
        throws SAXException
    {
        switch(state)
        {
        default:
            super.leaveElement(s, s1, s2);
            break;

        case 3: // '\003'
            revertToParentFromLeaveElement(s, s1, s2);
            break;

        case 2: // '\002'
            // Reached only after handleText has moved the state to 2; an end tag seen while still
            // in state 1 is left to the superclass.
            if("xml-not-well-formed" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s)
            {
                context.popAttributes();
                state = 3;
                return;
            } else
            {
                super.leaveElement(s, s1, s2);
                return;
            }
        }
    }

    public void enterAttribute(String s, String s1, String s2)
        throws SAXException
    {
        switch(state)
        {
        default:
            super.enterAttribute(s, s1, s2);
            break;

        case 3: // '\003'
            revertToParentFromEnterAttribute(s, s1, s2);
            break;
        }
    }

    public void leaveAttribute(String s, String s1, String s2)
        throws SAXException
    {
        switch(state)
        {
        default:
            super.leaveAttribute(s, s1, s2);
            break;

        case 3: // '\003'
            revertToParentFromLeaveAttribute(s, s1, s2);
            break;
        }
    }

    public void handleText(String s)
        throws SAXException
    {
        try
        {
            switch(state)
            {
            default:
                // Text arriving in state 0 or 2 is ignored, so of several text chunks only the
                // first is stored.
                break;

            case 1: // '\001'
                setXmlNotWellFormedText(s);
                state = 2;
                break;

            case 3: // '\003'
                revertToParentFromText(s);
                break;
            }
        }
        catch(RuntimeException runtimeexception)
        {
            // Runtime errors raised while handling the text are passed, together with the text, to
            // the inherited handler instead of escaping the callback.
            handleUnexpectedTextException(s, runtimeexception);
        }
    }

    private void setXmlNotWellFormedText(String s)
        throws SAXException
    {
        try
        {
            xmlNotWellFormedImpl.text = s;
        }
        catch(Exception exception)
        {
            handleParseConversionException(exception);
        }
    }

    private final StreamsxmlNotWellFormedImpl xmlNotWellFormedImpl;
}
