/*
 * Turns parse events for an invalid-id stream error into a filled object, tracking progress in the
 * inherited state field. Entering the invalid-id element of the XMPP streams namespace pushes its
 * attributes and waits for text. That text is saved as the owner's idText, and the closing tag
 * pops the attributes and ends the element. Every later event is returned to the parent handler.
 * For example, <invalid-id>abc</invalid-id> steps through states 0, 1, 2 and 3 and sets idText to
 * abc.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsinvalidIdImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Stores the object that this handler fills and reports through owner().
     */
    public StreamsinvalidIdImpl$Unmarshaller(StreamsinvalidIdImpl impl, UnmarshallingContext unmarshallingContext)
    {
        super(unmarshallingContext, "----");
        invalidId = impl;
    }

    /**
     * Used when parsing must begin at a known state instead of the one left by the two-argument
     * constructor.
     */
    protected StreamsinvalidIdImpl$Unmarshaller(StreamsinvalidIdImpl impl, UnmarshallingContext unmarshallingContext, int initialState)
    {
        this(impl, unmarshallingContext);
        state = initialState;
    }

    public Object owner()
    {
        return invalidId;
    }

    // States: 0 before the element, 1 inside it awaiting text, 2 after the text, 3 after the element.
    public void enterElement(String namespaceUri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        switch (state)
        {
        case 0:
            if (localName == "invalid-id" && namespaceUri == "urn:ietf:params:xml:ns:xmpp-streams")
            {
                // The attributes stay on the context's stack until leaveElement pops them in state
                // 2.
                context.pushAttributes(attributes, true);
                state = 1;
                return;
            } else
            {
                super.enterElement(namespaceUri, localName, qName, attributes);
                return;
            }

        case 3:
            // Once the element is finished, further start tags are not this handler's, so control
            // reverts to the parent.
            revertToParentFromEnterElement(namespaceUri, localName, qName, attributes);
            return;
        }
        super.enterElement(namespaceUri, localName, qName, attributes);
    }

    public void leaveElement(String namespaceUri, String localName, String qName)
        throws SAXException
    {
        switch (state)
        {
        // If the end tag arrives while still in state 1, because no text event came, it does not
        // match here and goes to the superclass.
        case 2:
            if (localName == "invalid-id" && namespaceUri == "urn:ietf:params:xml:ns:xmpp-streams")
            {
                context.popAttributes();
                state = 3;
                return;
            } else
            {
                super.leaveElement(namespaceUri, localName, qName);
                return;
            }

        case 3:
            revertToParentFromLeaveElement(namespaceUri, localName, qName);
            return;
        }
        super.leaveElement(namespaceUri, localName, qName);
    }

    public void enterAttribute(String namespaceUri, String localName, String qName)
        throws SAXException
    {
        switch (state)
        {
        case 3:
            revertToParentFromEnterAttribute(namespaceUri, localName, qName);
            return;
        }
        super.enterAttribute(namespaceUri, localName, qName);
    }

    public void leaveAttribute(String namespaceUri, String localName, String qName)
        throws SAXException
    {
        switch (state)
        {
        case 3:
            revertToParentFromLeaveAttribute(namespaceUri, localName, qName);
            return;
        }
        super.leaveAttribute(namespaceUri, localName, qName);
    }

    public void handleText(String text)
        throws SAXException
    {
        try
        {
            // States 0 and 2 have no case, so text there is silently discarded.
            switch (state)
            {
            case 1:
                setIdText(text);
                state = 2;
                return;
            case 3:
                revertToParentFromText(text);
                return;
            }
        }
        catch (RuntimeException runtimeexception)
        {
            // Any RuntimeException is passed on along with the text that triggered it.
            handleUnexpectedTextException(text, runtimeexception);
        }
    }

    /**
     * Assigns the text directly to the owner's idText and routes any exception to
     * handleGenericException.
     */
    private void setIdText(String value)
        throws SAXException
    {
        try
        {
            invalidId.idText = value;
            return;
        }
        catch (Exception exception)
        {
            handleGenericException(exception);
        }
    }

    private final StreamsinvalidIdImpl invalidId;
}
