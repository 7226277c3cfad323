/*
 * Binds the payment-required element of the urn:ietf:params:xml:ns:xmpp-stanzas namespace to a
 * Java object whose only content is its text, held as one String. The inner Unmarshaller is a
 * state machine driven by SAX-style element, attribute and text events that fills _Value from that
 * text, while serializeBody writes the same element back out through an XMLSerializer. Both
 * directions share only the _Value field, and createRawValidator builds a validator from a grammar
 * cached in a static field.
 */
package net.rim.protocol.jabber.impl;

public class StanzaspaymentRequiredImpl implements net.rim.protocol.jabber.StanzaspaymentRequired, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Text content of the element; null until set by the constructor, setValue or unmarshalling,
     * and written unchanged by serializeBody.
     */
    protected java.lang.String _Value;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    public StanzaspaymentRequiredImpl() {
        super();
    }

    public StanzaspaymentRequiredImpl(final java.lang.String _Value) {
        super();
        this._Value = _Value;
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.jabber.StanzaspaymentRequired.class);
    }

    @Override
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }

    @Override
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "payment-required";
    }

    public java.lang.String getValue() {
        return this._Value;
    }

    public void setValue(final java.lang.String _Value) {
        this._Value = _Value;
    }

    /**
     * Tracks its position with state: 0 waits for the start tag, 1 waits for text, 2 waits for the
     * end tag, and 3 means the element is complete, so every later event is handed back to the
     * parent handler.
     */
    public class Unmarshaller extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            // Replaces the initial state 0 set by the delegated constructor, so parsing can begin
            // partway through the element.
            state = startState;
        }

        public java.lang.Object owner() {
            return net.rim.protocol.jabber.impl.StanzaspaymentRequiredImpl.this;
        }

        @Override
        public void enterElement(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname, final org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
            case 0: {
                // Names are compared with ==, so a match depends on the caller passing the same
                // String instances as these literals; any other start tag falls through to the
                // superclass handler below.
                if (("payment-required" == ___local) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                    // Attributes pushed here are popped on the matching end tag in state 2, which
                    // keeps the context's attribute stack balanced.
                    this.context.pushAttributes(__atts, true);
                    this.state = 1;
                    return;
                }
                break;
            }
            case 3: {
                // Once the element is closed, a following start tag belongs to the enclosing
                // object, so control returns to the parent handler.
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;
            }
            default: {
                break;
            }
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        @Override
        public void leaveElement(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
            case 2: {
                if (("payment-required" == ___local) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                    this.context.popAttributes();
                    this.state = 3;
                    return;
                }
                break;
            }
            case 3: {
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
            }
            default: {
                break;
            }
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        @Override
        public void enterAttribute(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
            case 3: {
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
            }
            default: {
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
            }
        }

        @Override
        public void leaveAttribute(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
            case 3: {
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
            }
            default: {
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
            }
        }

        @Override
        public void handleText(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                // Example: for the text "x" inside the element, state 1 stores "x" into _Value and
                // moves to 2, and the end tag in leaveElement then moves to 3.
                case 1: {
                    eatText1(value);
                    this.state = 2;
                    return;
                }
                case 3: {
                    revertToParentFromText(value);
                    return;
                }
                // Text arriving in state 0 or 2 is dropped without error.
                default: {
                    return;
                }
                }
            } catch (RuntimeException e) {
                // A runtime failure while consuming text goes to the base class handler instead of
                // propagating directly.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Stores the raw text with no conversion, so the catch only forwards unexpected
                // exceptions to the base class.
                StanzaspaymentRequiredImpl.this._Value = value;
            } catch (java.lang.Exception e) {
                this.handleParseConversionException(e);
            }
        }

    }

    /**
     * Each call returns a new handler that starts in state 0 and is bound to this instance, so it
     * writes into this object's _Value.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(final net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.StanzaspaymentRequiredImpl.Unmarshaller(context);
    }

    public void serializeBody(final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The start tag, the namespace declarations and the attribute section are each closed in
        // turn before any text is written; no attributes are emitted between them.
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "payment-required");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(this._Value, "Value");
        } catch (java.lang.Exception e) {
            // A failure while writing _Value goes to Util's handler, and endElement still runs
            // afterwards unless that handler throws.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty because the element carries no attributes of its own.
     */
    public void serializeAttributes(final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.StanzaspaymentRequired.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on first use and cached in the static field, so later calls on any
        // instance reuse it.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Shared by all instances; null until createRawValidator first runs.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

}
