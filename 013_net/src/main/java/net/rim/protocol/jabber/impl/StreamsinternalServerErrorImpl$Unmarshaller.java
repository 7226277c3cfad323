/*
 * Fills an internal-server-error object from parse events by stepping the inherited state field. A
 * matching start tag in the XMPP streams namespace pushes its attributes and moves to state 1. The
 * first text event is stored in the owner and moves to state 2, and the matching end tag pops the
 * attributes and moves to state 3. From then on every event goes back to the parent handler. For
 * <internal-server-error>boom</internal-server-error>, errorText ends as boom.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsinternalServerErrorImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Binds the handler to the object that owner() returns and that setErrorText writes into.
     */
    public StreamsinternalServerErrorImpl$Unmarshaller(StreamsinternalServerErrorImpl impl, UnmarshallingContext unmarshallingContext)
    {
        super(unmarshallingContext, "----");
        serverError = impl;
    }

    /**
     * Lets a caller resume the machine at a given state, for example after the element was already
     * entered elsewhere.
     */
    protected StreamsinternalServerErrorImpl$Unmarshaller(StreamsinternalServerErrorImpl impl, UnmarshallingContext unmarshallingContext, int initialState)
    {
        this(impl, unmarshallingContext);
        state = initialState;
    }

    public Object owner()
    {
        return serverError;
    }

    // States: 0 before the element, 1 inside it awaiting text, 2 after the text, 3 after the element.
    public void enterElement(String namespaceUri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        switch (state)
        {
        case 0:
            if (localName == "internal-server-error" && namespaceUri == "urn:ietf:params:xml:ns:xmpp-streams")
            {
                // These attributes stay pushed until the matching end tag in state 2 pops them,
                // which keeps the context's attribute stack balanced.
                context.pushAttributes(attributes, true);
                state = 1;
                return;
            } else
            {
                super.enterElement(namespaceUri, localName, qName, attributes);
                return;
            }

        case 3:
            // After the element has closed, a new start tag belongs to an enclosing element, so it
            // is handed to the parent.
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
        // The end tag is accepted only after text has arrived; if no text event came, the state is
        // still 1 and the end tag falls through to the superclass.
        case 2:
            if (localName == "internal-server-error" && namespaceUri == "urn:ietf:params:xml:ns:xmpp-streams")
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
            // Text in states 0 and 2 falls out of the switch and is ignored.
            switch (state)
            {
            case 1:
                setErrorText(text);
                state = 2;
                return;
            case 3:
                revertToParentFromText(text);
                return;
            }
        }
        catch (RuntimeException runtimeexception)
        {
            handleUnexpectedTextException(text, runtimeexception);
        }
    }

    /**
     * Any exception raised while storing the text is routed to handleGenericException.
     */
    private void setErrorText(String value)
        throws SAXException
    {
        try
        {
            serverError.errorText = value;
            return;
        }
        catch (Exception exception)
        {
            handleGenericException(exception);
        }
    }

    private final StreamsinternalServerErrorImpl serverError;
}
