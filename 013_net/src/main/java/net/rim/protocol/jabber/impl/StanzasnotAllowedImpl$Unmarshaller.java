/*
 * Reads one not-allowed element in the XMPP stanzas namespace from SAX-style callbacks and copies
 * its text into the owning StanzasnotAllowedImpl. The int state advances from 0 through 3. A
 * matching start tag pushes its attributes onto the shared UnmarshallingContext, the first text
 * callback is stored, and the matching end tag pops them again. From state 3 on, each event is
 * returned to the parent handler through the revertToParent methods.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasnotAllowedImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    /**
     * Target object; its text field is filled in by storeAllowedText, and owner() hands it out.
     */
    private final StanzasnotAllowedImpl allowedImpl;

    public StanzasnotAllowedImpl$Unmarshaller(final StanzasnotAllowedImpl allowedImpl, final UnmarshallingContext context) {
        super(context, "----");
        this.allowedImpl = allowedImpl;
    }

    protected StanzasnotAllowedImpl$Unmarshaller(final StanzasnotAllowedImpl allowedImpl,
            final UnmarshallingContext context, final int state) {
        this(allowedImpl, context);
        // Starts the machine at a given state rather than 0; set after the chained constructor so
        // it overrides the starting value.
        this.state = state;
    }

    public Object owner() {
        return allowedImpl;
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
                if ((localName == "not-allowed") &&
                        (uri == "urn:ietf:params:xml:ns:xmpp-stanzas")) {
                    // These attributes remain on the context until the closing tag in state 2 pops
                    // them; the push and the pop must stay matched.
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
                // If the element had no text, the end tag arrives in state 1 and falls to the base
                // class instead of being matched here.
                if ((localName == "not-allowed") &&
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
                    // Only the first text event in state 1 is stored and the state moves on; later
                    // text in state 2, or text before the start tag, hits no case and is
                    // discarded.
                    storeAllowedText(value);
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


    private void storeAllowedText(final String text)
            throws SAXException {
        try {
            allowedImpl.text = text;
        } catch (final Exception exception) {
            // Failures during the assignment are routed to handleGenericException.
            handleGenericException(exception);
        }
    }
}
