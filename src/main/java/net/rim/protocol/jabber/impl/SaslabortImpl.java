/*
 * Binds the SASL abort element, abort in the urn:ietf:params:xml:ns:xmpp-sasl namespace, to an
 * object holding its text in one public String field. serializeBody writes the element with no
 * attributes and the value as its text. The nested Unmarshaller reads it back through four states:
 * start tag, one text event stored into value, end tag, then hand-back to the parent. Validation
 * uses a static grammar built on first use and shared by all instances.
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
public class SaslabortImpl
    implements net.rim.protocol.jabber.Saslabort, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Text content of the element, written directly by the Unmarshaller's storeValue; null until a
     * constructor, setValue or unmarshalling sets it.
     */
    public java.lang.String value;
    public final static java.lang.Class jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;

    private static com.sun.msv.grammar.Grammar grammar;

    public SaslabortImpl() {
    }

    public SaslabortImpl(final java.lang.String value) {

        this.value = value;
    }

    private final static java.lang.Class saslabortInterface() {
        return net.rim.protocol.jabber.Saslabort.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-sasl";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "abort";
    }

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(final java.lang.String value) {

        this.value = value;

    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Order required by the serializer: start tag, end of namespace declarations, end of
        // attributes, text, end tag; both end markers are called even though this element writes
        // no declarations or attributes.
        context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "abort");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // Failures while writing the text are passed to Util.handlePrintConversionException
            // instead of thrown, and endElement still runs unless that handler throws.
            context.text(this.value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty because this element writes its start tag, and any attributes, inside serializeBody,
     * so an enclosing element calling this adds nothing.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Saslabort.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is built only while the static field is null; later calls reuse it and wrap
        // it in a new REDocumentDeclaration.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    /**
     * States: 0 awaiting the abort start tag, 1 awaiting its text, 2 awaiting the end tag after
     * text was stored, 3 finished, where events go back to the parent.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public final SaslabortImpl impl;

        public Unmarshaller(SaslabortImpl impl, UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * Lets a caller resume parsing at a given state instead of 0, after the normal constructor
         * has set the owner and context.
         */
        public Unmarshaller(SaslabortImpl impl, UnmarshallingContext context, int startState) {
            this(impl, context);
            this.state = startState;
        }

        public Object owner() {
            return impl;
        }

        @Override
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case  0:
                    // Names are compared with ==, so only String instances identical to these
                    // literals, such as interned names, match.
                    if (("abort" == ___local) && ("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                        // The attributes pushed here are popped in state 2 when the matching end
                        // tag arrives.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        @Override
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                case  2:
                    // Only reached after a text event; an empty abort element leaves while still
                    // in state 1, which is not handled here and goes to the base class.
                    if (("abort" == ___local) && ("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        @Override
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                // No attributes are handled on abort, so only state 3 acts on attribute events, by
                // returning them to the parent; all other states go to the base class.
                case  3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void handleText(java.lang.String value)
            throws SAXException
        {
            try {
                switch (state) {
                    // The first text event becomes the value and moves to state 2, so any further
                    // text in state 2 falls out of the switch and is ignored.
                    case  1:
                        storeValue(value);
                        state = 2;
                        return ;
                    case  3:
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Any exception while assigning is routed to handleParseConversionException rather than
         * thrown out of handleText.
         */
        private void storeValue(java.lang.String value)
            throws SAXException
        {
            try {
                impl.value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
