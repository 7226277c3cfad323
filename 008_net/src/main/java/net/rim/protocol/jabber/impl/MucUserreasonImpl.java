/*
 * Maps the muc#user reason element to a single string and back. serializeBody writes the element
 * with the reason as its only text, while createUnmarshaller hands parsing to the nested
 * Unmarshaller. That Unmarshaller is a small state machine that fills the same reason field from
 * parser events and then gives control back to its parent handler. createRawValidator builds
 * validators from a grammar kept in a static field that every instance shares.
 */
package net.rim.protocol.jabber.impl;

public class MucUserreasonImpl implements net.rim.protocol.jabber.MucUserreason, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Holds the element's text; the second constructor, setReason and the unmarshaller all write
     * it, and it stays null until one of them runs.
     */
    public java.lang.String reason;
    public final static java.lang.Class jaxbVersion = JAXBVersion.class;
    /**
     * Shared by every instance and filled by the first createRawValidator call that finds it null.
     */
    private static com.sun.msv.grammar.Grammar grammar;

    public MucUserreasonImpl() {
        super();
    }

    public MucUserreasonImpl(java.lang.String reason) {
        super();
        this.reason = reason;
    }

    private final static java.lang.Class interfaceClass() {
        return net.rim.protocol.jabber.MucUserreason.class;
    }

    /**
     * The namespace and local name returned here and in the next method must stay equal to the
     * ones serializeBody writes and the unmarshaller accepts, or the three would disagree about
     * which element this is.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/muc#user";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "reason";
    }

    public java.lang.String getReason() {
        return reason;
    }

    public void setReason(java.lang.String value) {
        reason = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // Each call returns a fresh handler, starting in state 0, that writes into this object.
        return new MucUserreasonImpl.Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
        // Namespace declarations and attributes are closed at once with nothing between them,
        // since this class keeps no attributes; its own serializeAttributes and serializeURIs are
        // empty for the same reason.
        target.startElement("http://jabber.org/protocol/muc#user", "reason");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            // A failure to print the value goes to the shared handler, and the end tag is still
            // written unless that handler throws.
            target.text(reason, "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.MucUserreason.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built only when a validator is first requested and is then reused for
        // every later one.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    // states: 0 = before <reason>, 1 = expecting text, 2 = expecting end tag, 3 = done
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The object being filled; owner() returns it.
         */
        private final MucUserreasonImpl impl;

        public Unmarshaller(MucUserreasonImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * Lets a caller start the machine part way through, for example at state 3 so that every
         * event goes straight back to the parent.
         */
        public Unmarshaller(MucUserreasonImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(impl, context);
            state = startState;
        }

        public java.lang.Object owner() {
            return impl;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    // Names are compared with ==, so they match only when the caller passes the
                    // same String instances as these literals, as interned names would be.
                    if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        __context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    // Once the element is closed, any further event belongs to the enclosing
                    // element and is handed back to the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Events not matched above go to the base class, for example a different element
            // arriving in state 0.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  2 :
                    // Trace for a reason element holding the text left: enterElement moves 0 to 1,
                    // handleText stores left and moves to 2, and this end tag pops the attributes
                    // pushed on entry and moves to 3; an empty element reaches here in state 1 and
                    // falls through to the base class.
                    if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        __context.popAttributes();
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
                // Only one text event is accepted, since a second one would arrive in state 2;
                // text in state 0 or 2 returns here without reaching the base class.
                switch (state) {
                    case  1 :
                        storeText(value);
                        state = 2;
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void storeText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // The text is stored as it arrives, with no trimming or type conversion.
                impl.reason = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
