/*
 * Binds the gone element of the XMPP stanzas namespace to one String, for both writing and
 * reading. serializeBody writes the element with the stored text as its only content. The nested
 * Unmarshaller, returned by createUnmarshaller, fills the same field from parse events. It writes
 * directly into the owner's protected text field, so parsed input and getValue and setValue use
 * one shared value. Once the closing tag has been seen, all later events are passed back to the
 * parent handler.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
/**
 * The gone element of urn:ietf:params:xml:ns:xmpp-stanzas, holding one text value.
 */
public class StanzasgoneImpl implements net.rim.protocol.jabber.Stanzasgone, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Sole content of the element; null means the element is written empty.
     */
    protected String text;

    public final static Class version = JAXBVersion.class;

    public StanzasgoneImpl() {
    }

    /**
     * Sets the value at construction; the no-argument form leaves text null until setValue or
     * parsing assigns it.
     */
    public StanzasgoneImpl(String value) {
        text = value;
    }

    public String getValue() {
        return text;
    }

    public void setValue(String value) {
        text = value;
    }

    /**
     * These two literals also appear in serializeBody and in the Unmarshaller's tag tests, so any
     * rename has to change every copy.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }

    public String ____jaxb_ri____getLocalName() {
        return "gone";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * Order matters to the serializer: start the element, end namespace declarations, end
     * attributes, write content, end the element. A null value produces an empty element, whose
     * closing tag the Unmarshaller passes to super.
     */
    public void serializeBody(XMLSerializer context) throws SAXException {
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "gone");
        context.endNamespaceDecls();
        context.endAttributes();
        if (text != null) {
            try {
                // If writing the text fails, Util.handlePrintConversionException handles it, and
                // when that returns the element is still closed.
                context.text(text, "Value");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
        }
        context.endElement();
    }

    /**
     * Nothing to write: the element has no attributes and needs no extra namespace URIs.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Stanzasgone.class;
    }

    /** No schema fragment ships with this binding. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for gone");
    }

    /**
     * Reads a gone stanza error element. State 0 waits for the opening tag, 1 is inside it awaiting
     * text, 2 holds the stored text until the closing tag, and 3 follows the closing tag.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {


        /**
         * Target of unmarshalling; returned by owner() and written by storeText.
         */
        private final StanzasgoneImpl goneImpl;

        public Unmarshaller(StanzasgoneImpl impl, UnmarshallingContext context) {
            super(context, "----");
            goneImpl = impl;
        }

        /**
         * Begins at the given state instead of 0. It is assigned after this(...) so that construction
         * leaves it as given.
         */
        protected Unmarshaller(StanzasgoneImpl impl, UnmarshallingContext context, int initialState) {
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
                        // Balanced only by the popAttributes in leaveElement's state 2, which
                        // needs text to have arrived first.
                        context.pushAttributes(attributes, true);
                        state = 1;
                        return;
                    }
                    super.enterElement(uri, localName, qName, attributes);
                    return;
                case 3:
                    // After the closing tag, a new start tag belongs to surrounding content, so
                    // the parent handler takes over.
                    revertToParentFromEnterElement(uri, localName, qName, attributes);
                    return;
            }
            // Nested elements are not accepted in states 1 and 2, so the base class receives them.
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
                    revertToParentFromLeaveElement(uri, localName, qName);
                    return;
            }
            super.leaveElement(uri, localName, qName);
        }

        /**
         * Only after the element closes is an attribute event returned to the parent; otherwise
         * super gets it.
         */
        public void enterAttribute(String uri, String localName, String qName) throws SAXException {
            switch (state) {
                case 3:
                    revertToParentFromEnterAttribute(uri, localName, qName);
                    return;
            }

            super.enterAttribute(uri, localName, qName);
        }

        public void leaveAttribute(String uri, String localName, String qName) throws SAXException {
            switch (state) {
                case 3:
                    revertToParentFromLeaveAttribute(uri, localName, qName);
                    return;
            }

            super.leaveAttribute(uri, localName, qName);
        }

        /**
         * Text arriving in state 0 or 2 hits no case and is dropped, not passed to super.
         */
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
                        revertToParentFromText(text);
                        return;
                }
            } catch (RuntimeException e) {
                // A RuntimeException raised while storing or reverting goes to
                // handleUnexpectedTextException rather than being rethrown.
                handleUnexpectedTextException(text, e);
            }

        }

        /**
         * Stores the text unchanged; any exception is routed to handleParseConversionException.
         */
        private void storeText(String value) throws SAXException {
            try {
                goneImpl.text = value;
                return;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
    }

}
