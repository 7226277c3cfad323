/*
 * Holds the text of an XMPP stream error element, not-authorized in namespace
 * urn:ietf:params:xml:ns:xmpp-streams, and converts it to and from XML. Serialization writes the
 * element with no attributes and the stored string as its body. Unmarshalling goes through the
 * inner Unmarshaller, a state machine driven by element, attribute and text events, which writes
 * the text straight into the outer object's field. Validation builds a validator from a grammar
 * that is deserialized once and cached in a static field shared by all instances.
 */
package net.rim.protocol.jabber.impl;

public class StreamsnotAuthorizedImpl implements net.rim.protocol.jabber.StreamsnotAuthorized, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Body text of the element; null until set by the constructor, setValue or the unmarshaller.
     */
    protected java.lang.String _Value;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    public StreamsnotAuthorizedImpl() {
    }

    public StreamsnotAuthorizedImpl(java.lang.String _Value) {
        this._Value = _Value;
    }

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.StreamsnotAuthorized.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "not-authorized";
    }

    public java.lang.String getValue() {
        return _Value;
    }

    public void setValue(java.lang.String _Value) {
        this._Value = _Value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new StreamsnotAuthorizedImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "not-authorized");
        // Namespace declarations and then attributes must be closed, in this order, before text
        // can be written; this element has neither.
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Value, "Value");
        } catch (java.lang.Exception e) {
            // A failure converting the value to text is handed to the runtime's handler instead of
            // propagating directly from here.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty because the element carries no attributes; the start tag and the closing calls are all
     * made in serializeBody.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.StreamsnotAuthorized.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and reused afterwards, while each call returns a
        // new declaration over it.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                "");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    private static com.sun.msv.grammar.Grammar schemaFragment;

    // States: 0 = before the element, 1 = inside it awaiting text, 2 = text read, 3 = element closed.
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume the machine at a given state instead of the default one set by the
         * other constructor.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return net.rim.protocol.jabber.impl.StreamsnotAuthorizedImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case (0):
                    // Only the expected element is consumed at the start; its attributes are
                    // pushed so they stay available until the matching end tag pops them.
                    if (("not-authorized" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case (3):
                    // Once the element is closed, any further event belongs to the parent, so
                    // control and the event are handed back to it.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Any other state and event combination is passed to the base class implementation.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case (2):
                    // The end tag is accepted only after text has been read; an empty element with
                    // no text event is still in state 1 here and falls to the base class.
                    if (("not-authorized" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case (3):
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            // No open state takes attributes; only after closing is the event handed back to the
            // parent.
            switch (state) {
                case (3):
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case (3):
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                do {
                    switch (state) {
                        case (1):
                            // Example: for <not-authorized>abc</not-authorized>, state 1 takes
                            // abc, stores it and moves to 2, so the end tag can then close the
                            // element.
                            eatText1(value);
                            state = 2;
                            return ;
                        case (3):
                            revertToParentFromText(value);
                            return ;
                    }
                    // Text in states 0 or 2 is ignored; every path through the body returns, so
                    // the loop runs once.
                    return ;
                }
                while (true);
            } catch (java.lang.RuntimeException e) {
                // Runtime errors from the state handlers are reported through the base class's
                // text error handler.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Writes the field directly rather than through setValue; any exception goes to
                // the parse conversion handler.
                com.sun.xml.bind.JAXBObject v = ((com.sun.xml.bind.JAXBObject)((net.rim.protocol.jabber.impl.StreamsnotAuthorizedImpl) owner()));
                ((net.rim.protocol.jabber.impl.StreamsnotAuthorizedImpl) v)._Value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
