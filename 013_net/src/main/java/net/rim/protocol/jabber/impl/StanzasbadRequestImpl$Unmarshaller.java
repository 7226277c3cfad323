/*
 * Fills a StanzasbadRequestImpl from a bad-request element in the xmpp-stanzas namespace by
 * running SAX callbacks through a four-state machine. State 0 waits for the start tag and pushes
 * its attributes onto the shared unmarshalling context. State 1 stores the first text into the
 * owner and moves to 2. State 2 waits for the matching end tag, pops the attributes and moves to
 * 3, after which every kind of event is handed back to the parent handler.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasbadRequestImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{

    public StanzasbadRequestImpl$Unmarshaller(StanzasbadRequestImpl stanzasbadrequestimpl, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "----");
        badRequestImpl = stanzasbadrequestimpl;
    }

    /**
     * Begins at state i instead of 0; values outside 0 to 3 send element and attribute events to
     * the superclass and ignore text.
     */
    protected StanzasbadRequestImpl$Unmarshaller(StanzasbadRequestImpl stanzasbadrequestimpl, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(stanzasbadrequestimpl, unmarshallingcontext);
        state = i;
    }

    public Object owner()
    {
        return badRequestImpl;
    }

    public void enterElement(String s, String s1, String s2, Attributes attributes)
        throws SAXException
    {
        switch (state)
        {
        case 0:
            // Names are compared by reference, so an equal but non-interned string goes to
            // super.enterElement.
            if (s1 == "bad-request" && s == "urn:ietf:params:xml:ns:xmpp-stanzas")
            {
                // The attributes pushed here are popped only when the matching end tag arrives in
                // state 2.
                context.pushAttributes(attributes, true);
                state = 1;
                return;
            } else
            {
                super.enterElement(s, s1, s2, attributes);
                return;
            }

        case 3:
            // State 3 means the element is closed, so a following start tag belongs to the parent.
            revertToParentFromEnterElement(s, s1, s2, attributes);
            return;
        }
        super.enterElement(s, s1, s2, attributes);
    }

    public void leaveElement(String s, String s1, String s2)
        throws SAXException
    {
        switch (state)
        {
        case 2:
            // Only state 2 accepts the closing tag, so an end tag arriving before any text (state
            // 1) goes to the superclass.
            if (s1 == "bad-request" && s == "urn:ietf:params:xml:ns:xmpp-stanzas")
            {
                context.popAttributes();
                state = 3;
                return;
            } else
            {
                super.leaveElement(s, s1, s2);
                return;
            }

        case 3:
            revertToParentFromLeaveElement(s, s1, s2);
            return;
        }
        super.leaveElement(s, s1, s2);
    }

    public void enterAttribute(String s, String s1, String s2)
        throws SAXException
    {
        switch (state)
        {
        case 3:
            revertToParentFromEnterAttribute(s, s1, s2);
            return;
        }
        super.enterAttribute(s, s1, s2);
    }

    public void leaveAttribute(String s, String s1, String s2)
        throws SAXException
    {
        switch (state)
        {
        case 3:
            revertToParentFromLeaveAttribute(s, s1, s2);
            return;
        }
        super.leaveAttribute(s, s1, s2);
    }

    public void handleText(String s)
        throws SAXException
    {
        try
        {
            switch (state)
            {
            // A second text call in state 2 is dropped, so value keeps the first string received.
            case 2:
            default:
                break;

            case 1:
                storeText(s);
                state = 2;
                return;

            case 3:
                revertToParentFromText(s);
                break;
            }
        }
        catch (RuntimeException runtimeexception)
        {
            handleUnexpectedTextException(s, runtimeexception);
        }
    }

    // Stores the element's text content on the owner
    private void storeText(String s)
        throws SAXException
    {
        try
        {
            badRequestImpl.value = s;
            return;
        }
        catch (Exception exception)
        {
            handleParseConversionException(exception);
        }
    }

    /**
     * Object being populated; owner() returns it.
     */
    private final StanzasbadRequestImpl badRequestImpl;
}
