/*
 * Unmarshals one unsupported-version element in the XMPP streams namespace into a
 * StreamsunsupportedVersionImpl, driven by SAX-style callbacks through the shared
 * UnmarshallingContext. An int state walks from 0 to 3: the matching start tag pushes its
 * attributes (1), the first text chunk is stored on the owner (2), and the matching end tag pops
 * the attributes (3). From state 3 every further event is handed back to the parent handler.
 * Events that don't fit the current state fall through to the superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsunsupportedVersionImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public StreamsunsupportedVersionImpl$Unmarshaller(StreamsunsupportedVersionImpl streamsunsupportedversionimpl, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "----");
        unsupportedVersionImpl = streamsunsupportedversionimpl;
    }

    /**
     * Starts the machine at a given state instead of 0, so a caller can resume partway; with 3,
     * the next event goes straight to the parent.
     */
    protected StreamsunsupportedVersionImpl$Unmarshaller(StreamsunsupportedVersionImpl streamsunsupportedversionimpl, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(streamsunsupportedversionimpl, unmarshallingcontext);
        state = i;
    }

    public Object owner()
    {
        return unsupportedVersionImpl;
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
            // == compares references, so this matches only when the parser hands over the same
            // string instances as these literals; equal but distinct strings go to the superclass.
            if("unsupported-version" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s)
            {
                // The pushed attributes stay on the context until the matching end tag pops them
                // in leaveElement.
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
            // The end tag is matched only in state 2, after text was stored; in state 1 the same
            // end tag reaches the superclass.
            if("unsupported-version" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s)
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
                // Text in states 0 and 2 is dropped, so only the first chunk after the start tag
                // is kept.
                break;

            case 1: // '\001'
                setUnsupportedVersionText(s);
                state = 2;
                break;

            case 3: // '\003'
                revertToParentFromText(s);
                break;
            }
        }
        catch(RuntimeException runtimeexception)
        {
            handleUnexpectedTextException(s, runtimeexception);
        }
    }

    private void setUnsupportedVersionText(String s)
        throws SAXException
    {
        try
        {
            unsupportedVersionImpl.unsupportedVersionText = s;
        }
        catch(Exception exception)
        {
            handleParseConversionException(exception);
        }
    }

    /**
     * Object being filled; owner() returns it so the runtime can see which object this handler
     * builds.
     */
    private final StreamsunsupportedVersionImpl unsupportedVersionImpl;
}
