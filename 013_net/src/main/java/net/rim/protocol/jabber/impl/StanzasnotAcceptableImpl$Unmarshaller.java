/*
 * Reads one not-acceptable element in the XMPP stanzas namespace from SAX-style callbacks and
 * stores its text content in the owning StanzasnotAcceptableImpl. An int state moves from 0 to 3.
 * A matching start tag pushes its attributes onto the shared UnmarshallingContext, the first text
 * callback is stored, and a matching end tag pops those attributes. After that, every further
 * callback is handed back to the parent handler through the revertToParent methods.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasnotAcceptableImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    /**
     * Object whose text field receives the element content; owner() reports it as the result of
     * this handler.
     */
    private final StanzasnotAcceptableImpl acceptableImpl;

    public StanzasnotAcceptableImpl$Unmarshaller(final StanzasnotAcceptableImpl acceptableImpl, final UnmarshallingContext context) {
        super(context, "----");
        this.acceptableImpl = acceptableImpl;
    }

    protected StanzasnotAcceptableImpl$Unmarshaller(final StanzasnotAcceptableImpl acceptableImpl,
            final UnmarshallingContext context, final int state) {
        this(acceptableImpl, context);
        // Lets a caller resume the machine at a chosen state instead of the start; the value is
        // assigned after the chained constructor has run, so it wins.
        this.state = state;
    }

    public Object owner() {
        return acceptableImpl;
    }

    // States: 0 = before the start tag, 1 = expecting text, 2 = before the end tag, 3 = element done
    public void enterElement(final String uri, final String localName, final String qname, final Attributes attributes)
            throws SAXException {
        switch (state) {
            default:
                super.enterElement(uri, localName, qname, attributes);
                break;

            case 3:
                revertToParentFromEnterElement(uri, localName, qname, attributes);
                break;

            case 0:
                if ((localName == "not-acceptable") &&
                        (uri == "urn:ietf:params:xml:ns:xmpp-stanzas")) {
                    // Attributes pushed here stay on the context until the matching end tag in
                    // state 2 pops them, so this push and that pop must stay paired.
                    context.pushAttributes(attributes, true);
                    state = 1;

                } else {
                    super.enterElement(uri, localName, qname, attributes);
                }
                break;
        }
    }

    public void leaveElement(final String uri, final String localName, final String qname)
            throws SAXException {
        switch (state) {
            default:
                super.leaveElement(uri, localName, qname);
                break;

            case 3:
                revertToParentFromLeaveElement(uri, localName, qname);
                break;

            case 2:
                // An end tag seen in state 1, meaning the element got no text callback, never
                // reaches this check and goes to the base class instead.
                if ((localName == "not-acceptable") &&
                        (uri == "urn:ietf:params:xml:ns:xmpp-stanzas")) {
                    context.popAttributes();
                    state = 3;

                } else {
                    super.leaveElement(uri, localName, qname);
                }
                break;
        }
    }

    public void enterAttribute(final String uri, final String localName, final String qname)
            throws SAXException {
        switch (state) {
            default:
                super.enterAttribute(uri, localName, qname);
                break;

            case 3:
                revertToParentFromEnterAttribute(uri, localName, qname);
                break;
        }
    }

    public void leaveAttribute(final String uri, final String localName, final String qname)
            throws SAXException {
        switch (state) {
            default:
                super.leaveAttribute(uri, localName, qname);
                break;

            case 3:
                revertToParentFromLeaveAttribute(uri, localName, qname);
                break;
        }
    }

    public void handleText(final String value)
            throws SAXException {
        try {
            switch (state) {
                case 1:
                    // Only the first text callback in state 1 is kept; text arriving in states 0
                    // or 2 matches no case and is dropped, so a second chunk is not appended.
                    storeAcceptableText(value);
                    state = 2;
                    break;

                case 3:
                    revertToParentFromText(value);
                    break;
            }
        } catch (RuntimeException exception) {
            handleUnexpectedTextException(value, exception);
        }
    }


    private void storeAcceptableText(final String text)
            throws SAXException {
        try {
            acceptableImpl.text = text;
        } catch (final Exception exception) {
            // Any failure while assigning the text is reported through handleGenericException
            // rather than thrown directly.
            handleGenericException(exception);
        }
    }
}
