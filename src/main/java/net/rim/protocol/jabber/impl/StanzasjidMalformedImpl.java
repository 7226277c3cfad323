/*
 * Maps the XMPP stanza-error element jid-malformed to a Java object holding one text value, and
 * back. Serialization writes the element's start tag, its value as text and its end tag, with no
 * attributes or extra namespace declarations. Unmarshalling runs through the nested Unmarshaller,
 * which moves through numbered states as parse events arrive. It writes the element's text
 * straight into the owning object's value field and hands later events back to its parent once the
 * end tag is seen. Validation builds a verifier from a schema grammar that is cached in a static
 * field on first use.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.StanzasjidMalformed;

public class StanzasjidMalformedImpl
    implements StanzasjidMalformed, RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * The element's text content; it is set by the constructor, by setValue, or directly by the
     * Unmarshaller's storeText, and stays null until one of them runs.
     */
    public String value;
    /**
     * Returns the same interface that getPrimaryInterface reports.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return StanzasjidMalformed.class;
    }

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * These are the namespace and local name that serializeBody writes and that the Unmarshaller
     * compares against incoming events.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "jid-malformed";
    }

    public StanzasjidMalformedImpl() {
        super();
    }

    public StanzasjidMalformedImpl(String _Value) {
        super();
        this.value = _Value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The serializer expects this order: start tag, end of namespace declarations, end of
        // attributes, then content; this element has neither declarations nor attributes, so both
        // end calls follow at once.
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "jid-malformed");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure is passed to the runtime's handler instead of escaping here, so
            // endElement still runs unless that handler throws.
            context.text(value, "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty because the element carries no attributes.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StanzasjidMalformed.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built only once and then shared by every instance through the static
        // field.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // States: 0 = before the element, 1 = awaiting its text, 2 = awaiting its end tag, 3 = done.
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public java.lang.Object owner() {
            return impl;
        }

        public final net.rim.protocol.jabber.impl.StanzasjidMalformedImpl impl;

        public Unmarshaller(net.rim.protocol.jabber.impl.StanzasjidMalformedImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * This constructor skips the normal start; for example, startState 1 makes the first text
         * event be stored without a start tag being matched.
         */
        public Unmarshaller(net.rim.protocol.jabber.impl.StanzasjidMalformedImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(impl, context);
            this.state = startState;
        }

        @Override
        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // In state 3 the element is finished, so the event is handed back to the enclosing
            // handler; any unmatched event goes to the base class.
            switch (state) {
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  0 :
                    if ((("jid-malformed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri))) {
                        // This pushAttributes call is paired with the popAttributes call in
                        // leaveElement when the end tag arrives.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        @Override
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            // Only state 2 accepts the end tag. For example, an empty <jid-malformed/> produces no
            // text event, so the state stays 1 and the end tag falls through to the base class.
            switch (state) {
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  2 :
                    if ((("jid-malformed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri))) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        @Override
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            // Attribute events are only forwarded to the parent after completion; in every other
            // state they go to the base class.
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Text that arrives in state 0 or 2 matches no case and is dropped without error.
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        storeText(value);
                        state = 2;
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime failures from reverting or storing the text are reported through the
                // runtime's text-error handler instead of propagating directly.
                handleUnexpectedTextException(value, e);
            }
        }

        private void storeText(String value)
            throws org.xml.sax.SAXException
        {
            try {
                // The value is a String, so the raw text is stored as is, with no conversion
                // applied.
                impl.value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
