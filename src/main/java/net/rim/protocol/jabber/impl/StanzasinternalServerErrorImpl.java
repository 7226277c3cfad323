/*
 * Models the XMPP stanza error element internal-server-error in namespace
 * urn:ietf:params:xml:ns:xmpp-stanzas, whose only content is one text string. serializeBody writes
 * that element with the string as its body, and the inner Unmarshaller rebuilds the object from
 * parse events through a small state machine. Both directions share the _Value field of the
 * enclosing instance, which the unmarshaller reaches through the outer this. createRawValidator
 * builds a validator from a grammar kept in a static field and deserialized on first use.
 */
package net.rim.protocol.jabber.impl;

public class StanzasinternalServerErrorImpl
    implements com.sun.xml.bind.JAXBObject, net.rim.protocol.jabber.StanzasinternalServerError, com.sun.xml.bind.RIElement, net.rim.utility.jaxbruntime.ValidatableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.UnmarshallableObject
{

    /**
     * Text content of the element; null until set by the value constructor, setValue or
     * unmarshalling.
     */
    protected String _Value;
    public final static java.lang.Class version = (JAXBVersion.class);

    public StanzasinternalServerErrorImpl() {
        super();
    }

    public StanzasinternalServerErrorImpl(String value) {
        super();
        this._Value = value;
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.StanzasinternalServerError.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }

    public String ____jaxb_ri____getLocalName() {
        return "internal-server-error";
    }

    public String getValue() {
        return this._Value;
    }

    /**
     * Sets the value of the Value property.
     * 
     */
    public void setValue(String value) {
        this._Value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new StanzasinternalServerErrorImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The element has no namespace declarations or attributes, so both phases are closed
        // straight away, before any text is written.
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "internal-server-error");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A failure while printing the value goes to the shared Util handler instead of
            // escaping this method, and the element is then still closed.
            context.text(this._Value, "Value");
        } catch (Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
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
        return (net.rim.protocol.jabber.StanzasinternalServerError.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built once and kept in a static field, so every instance and every later
        // call reuses it.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                ""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * States run 0 (expecting the start tag), 1 (inside, expecting text), 2 (text read, expecting
     * the end tag) and 3 (done). For example, an element with the text x moves 0 to 1 on the start
     * tag, 1 to 2 on x, and 2 to 3 on the end tag.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets the parent handler begin this handler at a state other than 0.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return StanzasinternalServerErrorImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes attrs)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    if (((("internal-server-error" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)))) {
                        // Attributes pushed here are popped when the matching end tag arrives in
                        // state 2, keeping the context stack balanced.
                        context.pushAttributes(attrs, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    // Once the element is complete, each later event belongs to the parent, so
                    // control is handed back along with the event.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                    return ;
            }
            // Events not accepted by the current state fall to the base class handling.
            super.enterElement(___uri, ___local, ___qname, attrs);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  2 :
                    // An element with no text never leaves state 1, so its end tag does not match
                    // here and goes to the base class.
                    if (((("internal-server-error" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)))) {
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

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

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

        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        // Only one text event is consumed; moving to state 2 means the next
                        // expected event is the closing tag.
                        eatText1(value);
                        state = 2;
                        return ;
                }
            } catch (RuntimeException e) {
                // Runtime failures from storing text or from handing control back are reported
                // through the unexpected-text handler.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String value)
            throws org.xml.sax.SAXException
        {
            try {
                // The text is stored exactly as received, with no parsing or trimming.
                StanzasinternalServerErrorImpl.this._Value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
