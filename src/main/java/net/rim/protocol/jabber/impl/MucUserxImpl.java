package net.rim.protocol.jabber.impl;

public class MucUserxImpl
    extends net.rim.protocol.jabber.impl.MucUserxTypeImpl
    implements net.rim.protocol.jabber.MucUserx, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Cached validation grammar, null until createRawValidator first runs and then reused by every
     * instance of this class.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return(net.rim.protocol.jabber.MucUserx.class);
    }

    /**
     * The namespace and local name returned here match the literals used in serializeBody and in
     * the unmarshaller's checks, so changing one means changing all of them.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/muc#user";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "x";
    }

    /**
     * Each call returns a fresh handler bound to this instance, so parsed content is written into
     * this object.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.MucUserxImpl.Unmarshaller(context);
    }

    /**
     * The order is required by the serializer: namespace declarations must be closed before
     * attributes are written, and attributes must be closed before any child content. The base
     * type's versions are reached through super because this class's own serializeURIs and
     * serializeAttributes are empty.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        context.startElement("http://jabber.org/protocol/muc#user", "x");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty because the base type's attributes are already written from serializeBody between the
     * start tag and endAttributes, so nothing more is emitted when a serializer asks this object
     * for its attributes.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    /**
     * Empty for the same reason: the base type's namespace URIs are written inside serializeBody
     * before endNamespaceDecls.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    public java.lang.Class getPrimaryInterface() {
        return(net.rim.protocol.jabber.MucUserx.class);
    }

    /**
     * The schema fragment is deserialized on the first call only, while a new validator
     * declaration wrapping the cached grammar is built on every call.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Event handler whose inherited state field picks the branch in each method below; events that
     * no branch accepts fall through to the superclass.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume parsing at a given state instead of the one set by the public
         * constructor.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        /**
         * The enclosing MucUserxImpl is the object this handler fills.
         */
        public java.lang.Object owner() {
            return net.rim.protocol.jabber.impl.MucUserxImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException {
            net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller child;
            switch (state) {
                case  0 :
                    // Names are compared with ==, so only string instances identical to these
                    // literals match, as interned strings are. The element's attributes are pushed
                    // so the base type's handler can read them, and the matching popAttributes
                    // happens at the closing tag in state 2.
                    if (("x" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    // Each listed child name, and the fallback below, creates the same base-type
                    // handler and passes 2 as the follow-on state, where the closing x is
                    // expected; so any element inside x is read by MucUserxTypeImpl's
                    // unmarshaller.
                    if (("decline" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        child = new net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller(net.rim.protocol.jabber.impl.MucUserxImpl.this, context);
                        spawnHandlerFromEnterElement((child), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("destroy" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        child = new net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller(net.rim.protocol.jabber.impl.MucUserxImpl.this, context);
                        spawnHandlerFromEnterElement((child), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("invite" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        child = new net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller(net.rim.protocol.jabber.impl.MucUserxImpl.this, context);
                        spawnHandlerFromEnterElement((child), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("item" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        child = new net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller(net.rim.protocol.jabber.impl.MucUserxImpl.this, context);
                        spawnHandlerFromEnterElement((child), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("password" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        child = new net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller(net.rim.protocol.jabber.impl.MucUserxImpl.this, context);
                        spawnHandlerFromEnterElement((child), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("status" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        child = new net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller(net.rim.protocol.jabber.impl.MucUserxImpl.this, context);
                        spawnHandlerFromEnterElement((child), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // Unlisted names take the same path instead of failing in this handler.
                    child = new net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller(net.rim.protocol.jabber.impl.MucUserxImpl.this, context);

                    spawnHandlerFromEnterElement((child), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                // Once x has closed, every further event belongs to the enclosing element, so
                // control is handed back to the parent.
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Reached for events no state above accepts, such as a different opening tag while in
            // state 0.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller child;
            switch (state) {
                case  1 :
                    // An end tag reached in state 1 means x has no child element, as in an empty
                    // <x/>; the base handler is still spawned so empty content also passes through
                    // it, with 2 as the follow-on state.
                    child = new net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller(net.rim.protocol.jabber.impl.MucUserxImpl.this, context);
                    spawnHandlerFromLeaveElement(child, 2, ___uri, ___local, ___qname);
                    return ;
                case  2 :
                    // Popping here balances the push made when x opened in state 0.
                    if (("x" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            // Reached for a closing tag other than x in state 2, or any end tag in state 0.
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller child;
            switch (state) {
                case  1 :
                    // Attributes seen in state 1 also go to the base handler, with the same
                    // follow-on state 2 as child elements.
                    child = new net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller(net.rim.protocol.jabber.impl.MucUserxImpl.this, context);
                    spawnHandlerFromEnterAttribute(child, 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default :
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller child;
            switch (state) {
                case  1 :
                    // Mirrors enterAttribute so each attribute's end reaches the handler that saw
                    // its start.
                    child = new net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller(net.rim.protocol.jabber.impl.MucUserxImpl.this, context);
                    spawnHandlerFromLeaveAttribute(child, 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default :
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException {
            // Text in state 1 goes to the base handler and in state 3 back to the parent; in
            // states 0 and 2 the switch matches nothing and the text is dropped. A
            // RuntimeException from either path is passed to handleUnexpectedTextException instead
            // of escaping directly.
            try {
                net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller child;
                switch (state) {
                    case  1 :
                        child = new net.rim.protocol.jabber.impl.MucUserxTypeImpl.Unmarshaller(net.rim.protocol.jabber.impl.MucUserxImpl.this, context);
                        spawnHandlerFromText(child, 2, value);
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
