/*
 * Maps the XMPP TLS "proceed" element (namespace urn:ietf:params:xml:ns:xmpp-tls) to an object
 * holding its text content in _Value. serializeBody writes the start tag with no attributes, then
 * the text, then the end tag. The inner Unmarshaller is a state machine: it accepts the start tag,
 * stores one text event into the outer object's _Value, accepts the end tag, and then hands any
 * later events back to its parent handler. createRawValidator builds a grammar once and keeps it
 * in a static field shared by every instance.
 */
package net.rim.protocol.jabber.impl;

public class TlsproceedImpl
    implements net.rim.protocol.jabber.Tlsproceed, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    protected java.lang.String _Value;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    public TlsproceedImpl() {
        super();
    }

    /**
     * Stores the given text as-is; no conversion or check is applied.
     */
    public TlsproceedImpl(java.lang.String value) {
        _Value = value;
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.jabber.Tlsproceed.class);
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-tls";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "proceed";
    }

    public java.lang.String getValue() {
        return _Value;
    }

    public void setValue(java.lang.String value) {
        _Value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.TlsproceedImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Namespace declarations and attributes must be closed off before text can be written, so
        // these three calls have to come in this order.
        context.startElement("urn:ietf:params:xml:ns:xmpp-tls", "proceed");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Value, "Value");
        } catch (java.lang.Exception e) {
            // A conversion failure goes to the runtime's handler instead of propagating directly;
            // if that handler returns normally, the element is still closed below.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty because the element writes no attributes of its own.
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
        return PRIMARY_INTERFACE_CLASS();
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and then reused by later calls on any instance.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    private static com.sun.msv.grammar.Grammar schemaFragment;

    // States: 0 = before <proceed>, 1 = inside, expecting text, 2 = expecting </proceed>, 3 = done
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume parsing at a chosen state instead of 0, for example at 1 when the
         * start tag has already been consumed.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return (net.rim.protocol.jabber.impl.TlsproceedImpl.this);
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    // The names are compared by reference, so this branch matches only when the
                    // caller passes the same String instances as these literals; an equal but
                    // distinct String falls through to the base class.
                    if (("proceed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-tls" == ___uri)) {
                        // This push is balanced by the popAttributes call on the matching end tag.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    // Once the element is finished, any further start tag belongs to the enclosing
                    // element and is passed back up.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                default:
                    break;
            }
            // Every event that does not fit the current state ends up here.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  2 :
                    // An element with no text never reaches state 2, so its end tag arrives in
                    // state 1 and is passed to the base class.
                    if (("proceed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-tls" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        /**
         * Text is stored only in state 1. In state 3 it is handed to the parent, and in states 0
         * and 2 it is dropped without an error.
         */
        public void handleText(final java.lang.String $value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case  1 :
                        {
                            eatText1($value);
                            // Moving to 2 means only the first text event is kept; in state 2,
                            // later text falls to the default branch and is ignored.
                            state = 2;
                        }
                        break;
                    case  3 :
                        revertToParentFromText($value);
                        break;
                    default:
                        break;
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime failures during text handling are routed to the base class's handler
                // instead of escaping the SAX callback.
                handleUnexpectedTextException($value, e);
            }
        }

        private void eatText1(java.lang.String $value)
            throws org.xml.sax.SAXException
        {
            try {
                // Writes straight into the enclosing object's field, so the parsed value is
                // visible through getValue.
                _Value = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
