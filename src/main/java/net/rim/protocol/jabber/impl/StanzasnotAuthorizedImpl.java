/*
 * Maps one XML element to a single string field in both directions. serializeBody writes the
 * element with the field as its only text, and the nested Unmarshaller follows the SAX events of
 * the same element to fill the field back in. The accessors, the serializer and the unmarshaller
 * all share _Value. The element name and namespace appear as literals in several methods, so a
 * change to one must be matched in the others.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The not-authorized element of urn:ietf:params:xml:ns:xmpp-stanzas, holding one text value.
 */
public class StanzasnotAuthorizedImpl implements net.rim.protocol.jabber.StanzasnotAuthorized, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Element text. Null makes serializeBody write the element with no text.
     */
    protected String _Value;

    public final static Class version = JAXBVersion.class;

    public StanzasnotAuthorizedImpl() {
    }

    public StanzasnotAuthorizedImpl(String value) {
        _Value = value;
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
    }

    /**
     * Together with the local name below, this is the qualified name reported for this element,
     * and it matches the literals used in serializeBody and the Unmarshaller.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }

    public String ____jaxb_ri____getLocalName() {
        return "not-authorized";
    }

    /**
     * Each call builds a new handler bound to this instance, so parsed text lands in this object's
     * _Value.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * The calls run in a fixed order: start tag, end of namespace declarations, end of attributes,
     * then the text, then the end tag. Both declaration lists are empty because serializeURIs and
     * serializeAttributes write nothing, so a value of "x" gives one not-authorized element
     * containing x.
     */
    public void serializeBody(XMLSerializer context) throws SAXException {
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "not-authorized");
        context.endNamespaceDecls();
        context.endAttributes();
        if (_Value != null) {
            try {
                context.text(_Value, "Value");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context) throws SAXException {
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StanzasnotAuthorized.class;
    }

    /** No schema fragment ships with this binding. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for not-authorized");
    }

    /**
     * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
     * event back to the parent.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {
        private final StanzasnotAuthorizedImpl target;

        public Unmarshaller(StanzasnotAuthorizedImpl target, UnmarshallingContext context) {
            super(context, "----");
            this.target = target;
        }

        public Object owner() {
            return target;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            switch (state) {
                case 0:
                    // The == tests compare references, so they match only when the parser passes
                    // the same interned strings as these literals. Any other start tag in state 0
                    // goes to the base handler.
                    if (("not-authorized" == ___local) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        // Pushed here and popped at the matching end tag in leaveElement, so the
                        // two must stay paired.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                    break;
                case 3:
                    // Once the end tag is seen, further events belong to the enclosing element, so
                    // the same event is handed back to the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 2:
                    // An empty element sends no text, so its end tag arrives in state 1 and falls
                    // through to super.leaveElement instead of reaching this pop.
                    if (("not-authorized" == ___local) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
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

        public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            if (state == 3) {
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            if (state == 3) {
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value) throws SAXException {
            try {
                switch (state) {
                    case 1:
                        try {
                            // The text is stored as given, with no trimming. A second text event
                            // arrives in state 2 and goes to super.handleText.
                            target._Value = value;
                        } catch (Exception e) {
                            handleParseConversionException(e);
                        }
                        state = 2;
                        return;
                    case 3:
                        revertToParentFromText(value);
                        return;
                }
                super.handleText(value);
            } catch (RuntimeException e) {
                // Runtime failures from every branch, including the base handler, are reported
                // here with the text being handled.
                handleUnexpectedTextException(value, e);
            }
        }
    }
}
