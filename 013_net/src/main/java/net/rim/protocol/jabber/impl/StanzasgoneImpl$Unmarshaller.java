package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a gone stanza error element. State 0 waits for the opening tag, 1 is inside it awaiting
 * text, 2 holds the stored text until the closing tag, and 3 follows the closing tag.
 */
public class StanzasgoneImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {


    private final StanzasgoneImpl goneImpl;

    public StanzasgoneImpl$Unmarshaller(StanzasgoneImpl impl, UnmarshallingContext context) {
        super(context, "----");
        goneImpl = impl;
    }

    /**
     * Begins at the given state instead of 0. It is assigned after this(...) so that construction
     * leaves it as given.
     */
    protected StanzasgoneImpl$Unmarshaller(StanzasgoneImpl impl, UnmarshallingContext context, int initialState) {
        this(impl, context);
        state = initialState;
    }

    public Object owner() {
        return goneImpl;
    }

    public void enterElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        switch (state) {
            case 0:
                // The == tests need uri and localName to be the same interned strings as these
                // literals. A String that is equal but not identical is handed to super.
                if (("gone" == localName) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == uri)) {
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
        // An empty element sends no text and keeps state at 1, so its closing tag is not handled
        // here and reaches super.
        switch (state) {
            case 2:
                if (("gone" == localName) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == uri)) {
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
                    // Stores the first text event only. In state 2 no case applies, so any further
                    // text before the closing tag is discarded.
                    storeText(text);
                    state = 2;
                    return;
                case 3:
                    zyzz(text);
                    return;
            }
        } catch (RuntimeException e) {
            ywzz(text, e);
        }

    }

    private void storeText(String value) throws SAXException {
        try {
            goneImpl.text = value;
            return;
        } catch (Exception e) {
            yYzz(e);
        }
    }
}
