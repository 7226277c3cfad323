/*
 * Rebuilds an invalid-from stream error from parse events, using the inherited state field as a
 * four-step machine. A start tag named invalid-from in the XMPP streams namespace opens it and
 * pushes its attributes. The first text event is copied into the owner's fromText, and the
 * matching end tag pops the attributes. After that, elements, attributes and text are all passed
 * back to the parent handler. Input such as <invalid-from>x</invalid-from> moves the state 0, 1,
 * 2, 3 and leaves fromText as x.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsinvalidFromImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The given object is both the value owner() reports and the target of setFromText.
     */
    public StreamsinvalidFromImpl$Unmarshaller(StreamsinvalidFromImpl impl, UnmarshallingContext unmarshallingContext)
    {
        super(unmarshallingContext, "----");
        invalidFrom = impl;
    }

    /**
     * Starts at an explicit state rather than the one set by the other constructor, so a parent
     * can hand over mid-element.
     */
    protected StreamsinvalidFromImpl$Unmarshaller(StreamsinvalidFromImpl impl, UnmarshallingContext unmarshallingContext, int initialState)
    {
        this(impl, unmarshallingContext);
        state = initialState;
    }

    public Object owner()
    {
        return invalidFrom;
    }

    // States: 0 before the element, 1 inside it awaiting text, 2 after the text, 3 after the element.
    public void enterElement(String namespaceUri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        switch (state)
        {
        case 0:
            if (localName == "invalid-from" && namespaceUri == "urn:ietf:params:xml:ns:xmpp-streams")
            {
                // The push here is matched by popAttributes in leaveElement case 2; skipping
                // either side would unbalance the context's attribute stack.
                context.pushAttributes(attributes, true);
                state = 1;
                return;
            } else
            {
                super.enterElement(namespaceUri, localName, qName, attributes);
                return;
            }

        case 3:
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
        // Only a matching end tag after the text closes the element; any other end tag in state 2
        // goes to the superclass.
        case 2:
            if (localName == "invalid-from" && namespaceUri == "urn:ietf:params:xml:ns:xmpp-streams")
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
        // Attributes are handled here only in state 3, by handing them to the parent; every other
        // state uses the superclass behaviour.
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
            // Only the first text event in state 1 is stored, because the state then moves to 2,
            // where later text is dropped.
            switch (state)
            {
            case 1:
                setFromText(text);
                state = 2;
                return;
            case 3:
                revertToParentFromText(text);
                return;
            }
        }
        catch (RuntimeException runtimeexception)
        {
            // A RuntimeException from storing the text is reported together with the text that
            // caused it.
            handleUnexpectedTextException(text, runtimeexception);
        }
    }

    /**
     * Writes the raw text with no conversion; failures go to handleGenericException.
     */
    private void setFromText(String value)
        throws SAXException
    {
        try
        {
            invalidFrom.fromText = value;
            return;
        }
        catch (Exception exception)
        {
            handleGenericException(exception);
        }
    }

    private final StreamsinvalidFromImpl invalidFrom;
}
