/*
 * Turns an unqualified bad-request element into a StanzasbadRequestImpl by moving through states
 * as parse events arrive. State 0 waits for the start tag, 1 for its text, 2 for the end tag, and
 * 3 hands every further event back to the parent handler. Text accepted in state 1 is written
 * straight into the owner's value field. Events that match no expected state go to the base class.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasbadRequestImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{


    public StanzasbadRequestImpl$Unmarshaller(final StanzasbadRequestImpl impl, final UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    /**
     * Lets a caller begin at a chosen state instead of the default; starting at 3, for example,
     * forwards the very next event to the parent.
     */
    public StanzasbadRequestImpl$Unmarshaller(final StanzasbadRequestImpl impl, final UnmarshallingContext context, final int startState) {
        this(impl, context);
        c = startState;
    }

    @Override
    public void enterElement(final String ___uri, final String ___local, final String ___qname, final Attributes __atts) throws SAXException {
        final int h = c;
        switch (h) {
        case 0:
            // Only a bad-request start tag with an empty namespace is accepted here; its
            // attributes go to the context and the state becomes 1, so the next text is stored.
            if (("bad-request" == ___local)&&("" == ___uri)) {
                final UnmarshallingContext context = super.b;
                context.a(__atts, true);
                c = 1;
                return;
            }
            break;
        // State 3 means the element has already closed, so this event belongs to the enclosing
        // element's handler.
        case 3:
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return;
        default:
            break;
        }
        // Any event that fits no case above, such as a wrong tag name in state 0, is left to the
        // base class.
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(final String ___uri, final String ___local, final String ___qname) throws SAXException {
        final int h = c;
        switch (h) {
        case 2:
            // Reached only after text was stored in state 1, so an element whose end tag comes
            // before any text takes the base-class path instead.
            if (("bad-request" == ___local)&&("" == ___uri)) {
                final UnmarshallingContext context = super.b;
                context.f();
                c = 3;
                return;
            }
            break;
        case 3:
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return;
        default:
            break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(final String ___uri, final String ___local, final String ___qname) throws SAXException {
        final int h = c;
        switch (h) {
        // Attribute events are forwarded to the parent only once the element is finished; in every
        // other state the base class handles them.
        case 3:
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return;
        default:
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    @Override
    public void leaveAttribute(final String ___uri, final String ___local, final String ___qname) throws SAXException {
        final int h = c;
        switch (h) {
        case 3:
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return;
        default:
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    @Override
    public void handleText(final String value) throws SAXException {
        try {
            final int h = c;
            // There is no default case, so text arriving in states 0 or 2 is dropped without
            // effect.
            switch (h) {
            case 3:
                revertToParentFromText(value);
                return;
            case 1:
                storeText(value);
                c = 2;
                return;
            }
        } catch (java.lang.RuntimeException e) {
            // A runtime exception from forwarding or storing the text is passed on with the
            // offending value.
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Assigns the raw string with no conversion, so the stored value is exactly the text the
     * parser delivered.
     */
    private void storeText(final String value) throws SAXException {
        try {
            final StanzasbadRequestImpl _obj = impl;
            _obj.value = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    public Object owner() {
        return impl;
    }
    public final StanzasbadRequestImpl impl;
}
