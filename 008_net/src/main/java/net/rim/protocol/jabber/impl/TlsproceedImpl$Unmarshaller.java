/*
 * Drives the unmarshalling of a proceed element with an empty namespace into its TlsproceedImpl,
 * as a small state machine fed by SAX-style callbacks. enterElement matches the start tag and
 * pushes its attributes. handleText stores the text in the owner's value field. leaveElement
 * matches the end tag, pops the attributes and finishes. From then on, each callback is forwarded
 * to the parent handler so the enclosing element can continue, and events no case fits go to the
 * base class.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * States: 0 = before the element, 1 = awaiting text, 2 = awaiting the end tag, 3 = done.
 */
public class TlsproceedImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public TlsproceedImpl$Unmarshaller(TlsproceedImpl owner, UnmarshallingContext context) {
        super(context, "----");
        this.owner = owner;
    }

    /**
     * Starts the machine at the given state instead of 0; for example, 3 sends every event
     * straight back to the parent.
     */
    public TlsproceedImpl$Unmarshaller(TlsproceedImpl owner, UnmarshallingContext context, int state) {
        this(owner, context);
        this.state = state;
    }

    public Object owner() {
        return owner;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
        case 0:
            // The names are compared with ==, so a match needs the very String instances of these
            // literals, as interned names supply; an equal but separate String falls through to
            // the base class.
            if (((___local == "proceed") && (___uri == ""))) {
                // The attributes pushed here stay on the context until the matching end tag pops
                // them in leaveElement, so the push and pop must pair up.
                context.pushAttributes(__atts, true);
                state = 1;
                return;
            }
            break;

        case 3:
            // The element is finished, so a following start tag belongs to the parent handler,
            // which gets this event forwarded.
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
        case 2:
            if (((___local == "proceed") && (___uri == ""))) {
                context.popAttributes();
                state = 3;
                return;
            }
            break;

        case 3:
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
        case 3:
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return;

        default:
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
        case 3:
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return;

        default:
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    @Override
    public void handleText(String value)
        throws SAXException
    {
        try {
            switch (state) {
            case 1:
                // Moving to state 2 makes the proceed end tag the next expected event.
                storeValue(value);
                state = 2;
                return;

            case 3:
                revertToParentFromText(value);
                return;
            }
        } catch (RuntimeException e) {
            // A runtime failure while handling text goes to the base class's handler rather than
            // escaping as an unchecked exception.
            handleUnexpectedTextException(value, e);
        }
    }

    private void storeValue(String value)
        throws SAXException
    {
        try {
            // The text is kept as-is with no conversion, so the owner's value is exactly the
            // parsed string.
            owner.value = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Set once by the constructor; the parsed value is written into this object.
     */
    public final TlsproceedImpl owner;
}
