/*
 * Binds the XMPP stream error element improper-addressing, in namespace
 * urn:ietf:params:xml:ns:xmpp-streams, to an object holding the element's text in _Value.
 * Serializing writes a start tag with no attributes or namespace declarations of its own, then the
 * text, then the end tag. Unmarshalling is done by the inner Unmarshaller, a SAX-driven state
 * machine that moves from state 0 to 3 as the element opens, its text arrives and it closes, and
 * writes the text into the enclosing object's field. createRawValidator builds a schema grammar
 * once, caches it for all instances, and wraps it in a validator declaration.
 */
package net.rim.protocol.jabber.impl;

public class StreamsimproperAddressingImpl implements net.rim.protocol.jabber.StreamsimproperAddressing, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Holds the element's text content. It stays null until setValue, the String constructor or
     * unmarshalled text assigns it.
     */
    protected String _Value;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    /**
     * This static cache is shared by every instance. It is filled on the first createRawValidator
     * call that finds it null and reused afterwards.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "improper-addressing";
    }

    public StreamsimproperAddressingImpl() {
        super();
    }

    public java.lang.String getValue() {
        return _Value;
    }

    public void setValue(java.lang.String value) {
        _Value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // Each call returns a new handler bound to this instance, so text read during
        // unmarshalling is stored in this object's _Value.
        return new StreamsimproperAddressingImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        net.rim.utility.jaxbruntime.XMLSerializer target = context;
        target.startElement("urn:ietf:params:xml:ns:xmpp-streams", "improper-addressing");
        // Namespace declarations and attributes must be closed before any text is written. This
        // element emits neither, so both are ended right after the start tag.
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            // A failure while writing the text goes to Util.handlePrintConversionException instead
            // of propagating directly. endElement still runs if that handler returns normally.
            target.text(_Value, "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        target.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.StreamsimproperAddressing.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // Only the first call, or a call made while the cache is still null, deserializes the
        // grammar. Later calls just wrap the cached grammar in a new declaration.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Lets a caller build an instance with its text already set, without a separate setValue call.
     */
    public StreamsimproperAddressingImpl(java.lang.String _Value) {
        super();
        this._Value = _Value;
    }

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.jabber.StreamsimproperAddressing.class);
    }

    // States: 0 = before element, 1 = inside element, 2 = text read, 3 = element done
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Allows a handler to start in a state other than the one the public constructor sets. The
         * public constructor runs first, and then state is overwritten with startState.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return net.rim.protocol.jabber.impl.StreamsimproperAddressingImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int revertTo = -1;
            int action0_return = -1;
            // In state 3 this element is complete, so any new start tag is handed back to the
            // parent handler. In state 0, only a start tag whose local name and namespace both
            // match advances to state 1, and its attributes are pushed onto the context. Every
            // other case falls through to the base class handling.
            switch (state) {
                case (3):
                    revertTo = 3;
                    break;
                case (0):
                    if (("improper-addressing" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        action0_return = 1;
                    }
                    break;
            }
            switch (action0_return) {
                case (1):
                    state = 1;
                    return ;
            }
            switch (revertTo) {
                case (3):
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int revertTo = -1;
            int action1_return = -1;
            // A closing tag is accepted only in state 2, that is, after text was read. For
            // example, if no text event arrived after the start tag, state is still 1, and the end
            // tag goes to the base class handling.
            switch (state) {
                case (3):
                    revertTo = 3;
                    break;
                case (2):
                    if (("improper-addressing" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        // Balances the pushAttributes call made in enterElement when the start tag
                        // was accepted.
                        context.popAttributes();
                        action1_return = 3;
                    }
                    break;
            }
            switch (action1_return) {
                case (3):
                    state = 3;
                    return ;
            }
            switch (revertTo) {
                case (3):
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int revertTo = -1;
            // Attribute events are handed back to the parent only once the element is complete. In
            // all other states the base class deals with them, since this element declares no
            // attributes.
            switch (state) {
                case (3):
                    revertTo = 3;
                    break;
            }
            switch (revertTo) {
                case (3):
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int revertTo = -1;
            switch (state) {
                case (3):
                    revertTo = 3;
                    break;
            }
            switch (revertTo) {
                case (3):
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            int revertTo = -1;
            try {
                // State 3 hands the text to the parent. State 1 stores the text and moves to state
                // 2. Text arriving in state 0 or state 2 matches neither switch and is dropped
                // without effect.
                switch (state) {
                    case (3):
                        revertTo = 3;
                        break;
                }
                switch (revertTo) {
                    case (3):
                        revertToParentFromText(value);
                        return ;
                }
                switch (state) {
                    case (1):
                        eatText1(value);
                        state = 2;
                        break;
                }
            } catch (java.lang.RuntimeException e) {
                // A RuntimeException raised while handling text is passed to
                // handleUnexpectedTextException instead of escaping this method.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // This writes the enclosing instance's field. Only the first text event after the
                // start tag reaches this point, because handleText moves the state to 2 right
                // after the call.
                _Value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
