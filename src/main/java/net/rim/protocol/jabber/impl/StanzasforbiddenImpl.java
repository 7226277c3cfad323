/*
 * Binds the forbidden element of the XMPP stanzas namespace to one String, for both writing and
 * reading. serializeBody writes the element with the stored text as its only content. The nested
 * Unmarshaller, made by createUnmarshaller, fills that same text field from parse events. It
 * writes straight into its owner's protected field, so parsed input and the getter and setter
 * share one value. After the closing tag, every later event goes back to the parent handler.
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
 * The forbidden element of urn:ietf:params:xml:ns:xmpp-stanzas, holding one text value.
 */
public class StanzasforbiddenImpl implements net.rim.protocol.jabber.Stanzasforbidden, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * The element's only content; null means the element is written with no text at all.
     */
    protected String text;

    public final static Class version = JAXBVersion.class;

    public StanzasforbiddenImpl() {
    }

    /**
     * Used when the value is known up front; the no-argument constructor leaves text null until
     * setValue or unmarshalling fills it.
     */
    public StanzasforbiddenImpl(String value) {
        text = value;
    }

    public String getValue() {
        return text;
    }

    public void setValue(String value) {
        text = value;
    }

    /**
     * This pair names the element for the RI; serializeBody and the Unmarshaller repeat the same
     * literals, so a rename must change all of them together.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }

    public String ____jaxb_ri____getLocalName() {
        return "forbidden";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * Calls go in the order the serializer needs: open the element, close namespace declarations,
     * close attributes, then content, then end the element. With a null value the output is an
     * empty element, which the Unmarshaller's leaveElement then leaves to super.
     */
    public void serializeBody(XMLSerializer context) throws SAXException {
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "forbidden");
        context.endNamespaceDecls();
        context.endAttributes();
        if (text != null) {
            try {
                // A failure while writing the text goes to Util.handlePrintConversionException; if
                // that returns normally, the element is still closed below.
                context.text(text, "Value");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
        }
        context.endElement();
    }

    /**
     * Empty because the element carries no attributes and declares no extra namespace URIs.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Stanzasforbidden.class;
    }

    /** No schema fragment ships with this binding. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for forbidden");
    }

    /**
     * Reads a forbidden stanza error element. State 0 waits for the opening tag, 1 is inside it before
     * text, 2 holds the stored text until the closing tag, and 3 follows the closing tag.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {


        /**
         * The object being filled; owner() returns it, and storeText writes its text field.
         */
        private final StanzasforbiddenImpl forbiddenImpl;

        public Unmarshaller(StanzasforbiddenImpl impl, UnmarshallingContext context) {
            super(context, "----");
            forbiddenImpl = impl;
        }

        /**
         * Starts at a given state rather than 0. The state is set after this(...) so construction
         * cannot overwrite it.
         */
        protected Unmarshaller(StanzasforbiddenImpl impl, UnmarshallingContext context, int initialState) {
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
                        // Pushed here and popped only in leaveElement's state 2, so the push and
                        // the pop stay paired only when text arrived in between.
                        context.pushAttributes(attributes, true);
                        state = 1;
                        return;
                    }
                    super.enterElement(uri, localName, qName, attributes);
                    return;
                case 3:
                    // Once the element is closed, any further start tag belongs to the enclosing
                    // content, so control returns to the parent handler.
                    revertToParentFromEnterElement(uri, localName, qName, attributes);
                    return;
            }
            // States 1 and 2 do not accept nested elements, so these go to the base class.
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
                    revertToParentFromLeaveElement(uri, localName, qName);
                    return;
            }
            super.leaveElement(uri, localName, qName);
        }

        /**
         * Attribute events are only meaningful to the parent after the element has closed; in
         * every other state they go to super.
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
         * Text in state 0 or 2 matches no case and is dropped without calling super.
         */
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
                        revertToParentFromText(text);
                        return;
                }
            } catch (RuntimeException e) {
                // A RuntimeException from storing or from reverting to the parent is passed to
                // handleUnexpectedTextException and not thrown further.
                handleUnexpectedTextException(text, e);
            }

        }

        /**
         * Keeps the text exactly as received, with no conversion; any exception is reported
         * through handleParseConversionException.
         */
        private void storeText(String value) throws SAXException {
            try {
                forbiddenImpl.text = value;
                return;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
    }

}
