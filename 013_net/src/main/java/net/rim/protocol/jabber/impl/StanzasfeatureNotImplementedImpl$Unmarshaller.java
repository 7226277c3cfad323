/*
 * Unmarshals a feature-not-implemented element in the xmpp-stanzas namespace into its owning impl
 * object through a small state machine. In state 0 the start tag pushes its attributes and moves
 * to 1. Text in state 1 is stored on the impl and moves to 2. The end tag in state 2 pops the
 * attributes and moves to 3, after which every event goes to the helper methods, while unmatched
 * names and other states fall back to the superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasfeatureNotImplementedImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {


    /**
     * Object being filled: owner() returns it and storeText writes the element's text into it.
     */
    private final StanzasfeatureNotImplementedImpl notImplementedImpl;

    public StanzasfeatureNotImplementedImpl$Unmarshaller(StanzasfeatureNotImplementedImpl impl, UnmarshallingContext context) {
        super(context, "----");
        notImplementedImpl = impl;
    }

    /**
     * Lets a caller resume at a given state; it is assigned after the main constructor runs, so it
     * replaces whatever state that left.
     */
    protected StanzasfeatureNotImplementedImpl$Unmarshaller(StanzasfeatureNotImplementedImpl impl, UnmarshallingContext context, int initialState) {
        this(impl, context);
        state = initialState;
    }

    public Object owner() {
        return notImplementedImpl;
    }

    public void enterElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        switch (state) {
            case 0:
                // == compares references, so this matches only when the parser passes the same
                // String instances as these literals; the pushed attributes are popped in
                // leaveElement.
                if (("feature-not-implemented" == localName) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == uri)) {
                    context.pushAttributes(attributes, true);
                    state = 1;
                    return;
                }
                super.enterElement(uri, localName, qName, attributes);
                return;
            case 3:
                $Vzz(uri, localName, qName, attributes);
                return;
        }
        super.enterElement(uri, localName, qName, attributes);
    }

    public void leaveElement(String uri, String localName, String qName) throws SAXException {
        switch (state) {
            case 2:
                // The closing tag is only accepted once text has moved the state to 2.
                if (("feature-not-implemented" == localName) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == uri)) {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                super.leaveElement(uri, localName, qName);
                return;
            case 3:
                xVzz(uri, localName, qName);
                return;
        }
        super.leaveElement(uri, localName, qName);
    }

    public void enterAttribute(String uri, String localName, String qName) throws SAXException {
        switch (state) {
            case 3:
                Zyzz(uri, localName, qName);
                return;
        }
        super.enterAttribute(uri, localName, qName);
    }

    public void leaveAttribute(String uri, String localName, String qName) throws SAXException {
        switch (state) {
            case 3:
                Wyzz(uri, localName, qName);
                return;
        }
        super.leaveAttribute(uri, localName, qName);
    }

    public void handleText(String text) throws SAXException {
        try {
            switch (state) {
                case 1:
                    // Storing the text moves to state 2, where the end tag is expected next.
                    storeText(text);
                    state = 2;
                    return;
                case 3:
                    zyzz(text);
            }
        } catch (RuntimeException e) {
            ywzz(text, e);
        }
    }

    private void storeText(String value) throws SAXException {
        try {
            notImplementedImpl.text = value;
            return;
        } catch (Exception e) {
            yYzz(e);
        }
    }

}
