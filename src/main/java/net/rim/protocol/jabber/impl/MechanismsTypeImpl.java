/*
 * Holds an ordered list of SASL mechanism names in the urn:ietf:params:xml:ns:xmpp-sasl namespace
 * and moves it to and from XML. serializeBody writes one mechanism element per list entry, in list
 * order, with the entry as its text. The inner Unmarshaller turns parse events into appends on
 * that same list through a small state machine. getMechanism hands out the live list, so entries a
 * caller adds are the ones serialized, and entries read from XML are visible to the caller.
 */
package net.rim.protocol.jabber.impl;

public class MechanismsTypeImpl
    implements net.rim.protocol.jabber.MechanismsType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Stays null until first needed, so a type that never had a mechanism costs no list; readers
     * must treat null as empty.
     */
    protected com.sun.xml.bind.util.ListImpl _Mechanism;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.MechanismsType.class;
    }

    /**
     * Lazily creates the backing list on first access; both the public getter and the unmarshaller
     * go through here so they share one instance.
     */
    protected com.sun.xml.bind.util.ListImpl _getMechanism() {
        if (_Mechanism == null) {
            _Mechanism = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return _Mechanism;
    }

    public java.util.List getMechanism() {
        return _getMechanism();
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new MechanismsTypeImpl.Unmarshaller(context);
    }

    /**
     * Emits each entry as its own element: for a list of "PLAIN" and "DIGEST-MD5" the output is
     * two mechanism elements in that order, and a null or empty list writes nothing.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx = 0;
        int len0 = ((_Mechanism) == null) ? 0 :_Mechanism.size();
        while (idx!= len0) {
            context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "mechanism");
            int idx_0 = idx;
            try {
                idx_0 += 1;
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endNamespaceDecls();
            int idx_1 = idx;
            try {
                idx_1 += 1;
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttributes();
            try {
                // Each entry is cast to String, so a non-String element placed in the list through
                // getMechanism fails here and is passed to the conversion-exception handler
                // instead of aborting the loop.
                context.text(((java.lang.String) _Mechanism.get(idx++)), "Mechanism");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx = 0;
        int len0 = ((_Mechanism) == null) ? 0 :_Mechanism.size();
        while (idx!= len0) {
            idx += 1;
        }
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx = 0;
        int len0 = ((_Mechanism) == null) ? 0 :_Mechanism.size();
        while (idx!= len0) {
            idx += 1;
        }
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.MechanismsType.class;
    }
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Builds the grammar once and caches it in the static field, so later validators reuse the
     * same parsed grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    /**
     * Parses a sequence of mechanism elements with states: 0 before the first element, 1 inside an
     * element awaiting text, 2 after the text, 3 after a closing tag where another element or the
     * end of this type may follow.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets the parent parser resume this handler in a chosen state rather than at 0.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return MechanismsTypeImpl.this;
        }

        /**
         * Names are compared by reference, so a match needs the parser to supply the same instance
         * as the literal, as interned names are.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            outer: while (true) {
                switch (state) {
                    // After a complete element, another mechanism element starts a new entry;
                    // anything else means this type has ended and control goes back to the parent
                    // handler.
                    case  3 :
                        if ("mechanism" == ___local) {
                            if ("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri) {
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return ;
                            }
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // At the start at least one mechanism element is required; anything else falls
                    // through to the base class handling.
                    case  0 :
                        if ("mechanism" == ___local) {
                            if ("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri) {
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return ;
                            }
                        }
                        break outer;
                    default:
                        break outer;
                }
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            outer: while (true) {
                switch (state) {
                    // Only the closing tag of the current mechanism element moves to state 3; its
                    // attributes were pushed on entry and are popped here to keep the context
                    // stack balanced.
                    case  2 :
                        if ("mechanism" == ___local) {
                            if ("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri) {
                                context.popAttributes();
                                state = 3;
                                return ;
                            }
                        }
                        break outer;
                    case  3 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        break outer;
                }
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                // Attributes seen after a complete element belong to the parent, so the event is
                // handed back.
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    break;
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
                    break;
            }
        }

        /**
         * Text in state 1 becomes one list entry; text in state 3 belongs to the parent; text in
         * any other state is ignored.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case  1 :
                        eatText1(value);
                        state = 2;
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    default:
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Appends the raw text unchanged to the shared list, so each mechanism element adds
         * exactly one entry in document order.
         */
        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                MechanismsTypeImpl.this._getMechanism().add(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
