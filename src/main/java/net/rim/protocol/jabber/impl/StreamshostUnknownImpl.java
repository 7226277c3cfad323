/*
 * Models the host-unknown element of the XMPP streams namespace as a binding object that holds one
 * string of text content. serializeBody writes the element with no attributes, followed by its
 * text. The nested Unmarshaller is a state machine driven by SAX-style events. It writes the
 * parsed text straight into the owning instance's value field and hands control back to the parent
 * handler once the element has closed. Validation builds a grammar on first use and caches it in a
 * static field that every instance shares.
 */
package net.rim.protocol.jabber.impl;

public class StreamshostUnknownImpl implements net.rim.protocol.jabber.StreamshostUnknown, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{
    /**
     * Public, so the Unmarshaller writes it directly. It stays null after the no-argument
     * constructor until text is set or parsed.
     */
    public java.lang.String value;

    private final static Class PRIMARY_INTERFACE_CLASS()
    {
        return net.rim.protocol.jabber.StreamshostUnknown.class;
    }

    /**
     * This namespace and the local name below must match the literals that serializeBody and the
     * Unmarshaller use, or round trips would not line up.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI()
    {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public java.lang.String ____jaxb_ri____getLocalName()
    {
        return "host-unknown";
    }

    public StreamshostUnknownImpl()
    {
        super();
    }

    public StreamshostUnknownImpl(java.lang.String value)
    {
        this.value = value;
    }

    public java.lang.String getValue()
    {
        return this.value;
    }

    public void setValue(java.lang.String value)
    {
        this.value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
    {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "host-unknown");
        // Namespace declarations and attributes are closed while still empty before the text is
        // written, so the element carries only text content.
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(this.value, "Value");
        } catch (java.lang.Exception e) {
            // A conversion failure is passed to the shared handler instead of being thrown, and
            // endElement still runs afterward.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * The element has no attributes or extra namespace URIs, so serializeBody writes all of its
     * output.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        return net.rim.protocol.jabber.StreamshostUnknown.class;
    }

    public static final Class jaxbVersionType = net.rim.protocol.jabber.impl.JAXBVersion.class;

    private static com.sun.msv.grammar.Grammar grammar;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and reused by every later validator, across all
        // instances.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    // States: 0 before the element, 1 expecting its text, 2 after the text, 3 element done.
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {
        /**
         * This is the instance the parsed text is written into, and owner returns it.
         */
        public final net.rim.protocol.jabber.impl.StreamshostUnknownImpl impl;

        public Unmarshaller(net.rim.protocol.jabber.impl.StreamshostUnknownImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * Lets a caller start the machine at a chosen state rather than 0.
         */
        public Unmarshaller(net.rim.protocol.jabber.impl.StreamshostUnknownImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
            this(impl, context);
            this.state = state;
        }

        public java.lang.Object owner() {
            return impl;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    // The names are compared by reference, so they match only when the passed
                    // strings are the same instances as these literals, as interned strings would
                    // be.
                    if (("host-unknown" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        // The attributes pushed here are popped when the matching end tag arrives,
                        // which keeps the context's attribute stack balanced.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    // In state 3 this element is finished, so the event belongs to the enclosing
                    // element and is passed up for the parent to handle.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // A mismatched name, or any state without a case, is deferred to the base class.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  2 :
                    // The end tag is accepted only after text has been stored. For an empty
                    // element, enterElement sets state 1 and no text event arrives, so
                    // leaveElement finds state 1 and falls through to super.
                    if (("host-unknown" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                // This element accepts no attributes, so only the finished state hands attribute
                // events back to the parent.
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Text in state 0 or 2 matches no case and is dropped. If a second text chunk
                // arrives while in state 2, it is ignored, so only the first chunk is kept.
                switch (state) {
                    case  1 :
                        storeValue(value);
                        state = 2;
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // A runtime failure during storing or reverting is reported together with the
                // offending text.
                handleUnexpectedTextException(value, e);
            }
        }

        private void storeValue(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // The text is stored as-is, with no type conversion.
                impl.value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
