package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a forbidden stanza error element. State 0 waits for the opening tag, 1 is inside it before
 * text, 2 holds the stored text until the closing tag, and 3 follows the closing tag.
 */
public class StanzasforbiddenImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {


    private final StanzasforbiddenImpl forbiddenImpl;

    public StanzasforbiddenImpl$Unmarshaller(StanzasforbiddenImpl impl, UnmarshallingContext context) {
        super(context, "----");
        forbiddenImpl = impl;
    }

    /**
     * Starts at a given state rather than 0. The state is set after this(...) so construction
     * cannot overwrite it.
     */
    protected StanzasforbiddenImpl$Unmarshaller(StanzasforbiddenImpl impl, UnmarshallingContext context, int initialState) {
        this(impl, context);
        state = initialState;
    }

    public Object owner() {
        return forbiddenImpl;
    }

    public void enterElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        switch (state) {
            case 0:
                // Uses reference equality, so uri and localName must be the interned literal
                // strings. An equal but separate String instance falls through to super.
                if (("forbidden" == localName) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == uri)) {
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
        // Text never arrives for an empty element, so state stays 1 and its closing tag goes to
        // super instead of moving to 3.
        switch (state) {
            case 2:
                if (("forbidden" == localName) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == uri)) {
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
                    // Only the first text event is kept. Once state is 2, later text before the
                    // closing tag matches no case and is ignored.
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
            forbiddenImpl.text = value;
            return;
        } catch (Exception e) {
            yYzz(e);
        }
    }
}
