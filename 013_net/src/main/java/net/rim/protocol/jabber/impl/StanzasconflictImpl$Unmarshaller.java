/*
 * Populates a StanzasconflictImpl from a conflict element in the xmpp-stanzas namespace using a
 * four-state machine driven by SAX events. The start tag moves state 0 to 1 and pushes its
 * attributes onto the shared context. The first text goes into the owner's value field and moves
 * to state 2. The end tag pops those attributes and moves to state 3, where element, attribute and
 * text events all revert to the parent handler.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasconflictImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{

    public StanzasconflictImpl$Unmarshaller(StanzasconflictImpl stanzasconflictimpl, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "----");
        conflictImpl = stanzasconflictimpl;
    }

    /**
     * Sets the initial state directly; any value other than 0 to 3 leaves text ignored and other
     * events passed to the superclass.
     */
    protected StanzasconflictImpl$Unmarshaller(StanzasconflictImpl stanzasconflictimpl, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(stanzasconflictimpl, unmarshallingcontext);
        state = i;
    }

    public Object owner()
    {
        return conflictImpl;
    }

    public void enterElement(String s, String s1, String s2, Attributes attributes)
        throws SAXException
    {
        switch (state)
        {
        case 0:
            // Reference comparison of name and namespace only matches interned strings.
            if (s1 == "conflict" && s == "urn:ietf:params:xml:ns:xmpp-stanzas")
            {
                // Kept on the context stack until leaveElement pops it, so the push and pop stay
                // balanced.
                context.pushAttributes(attributes, true);
                state = 1;
                return;
            } else
            {
                super.enterElement(s, s1, s2, attributes);
                return;
            }

        case 3:
            // Once the element has ended, a new start tag is forwarded to the parent.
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
            // The end tag is honoured only after text has moved the state to 2; an empty element
            // falls to super.leaveElement.
            if (s1 == "conflict" && s == "urn:ietf:params:xml:ns:xmpp-stanzas")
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
            // Later text in state 2 is discarded, leaving the first stored string.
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
            conflictImpl.value = s;
            return;
        }
        catch (Exception exception)
        {
            handleParseConversionException(exception);
        }
    }

    /**
     * Target whose value field receives the text; owner() returns it.
     */
    private final StanzasconflictImpl conflictImpl;
}
