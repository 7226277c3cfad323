/*
 * Binds a multi-user-chat owner query to a Java object with two child slots, a muc#owner destroy
 * element and a jabber:x:data form, and converts it to and from XML. Writing goes through
 * serializeURIs, serializeAttributes and serializeBody. Each of these acts only when exactly one
 * of the two fields is set, so with both or neither set nothing is written. Reading goes through
 * the inner Unmarshaller, a state machine driven by SAX-style events. It hands each child element
 * to a spawned child handler, stores the result in the matching field, and returns control to the
 * parent handler once the query is done. createRawValidator supplies a schema-based validator
 * whose grammar is cached in a static field.
 */
package net.rim.protocol.jabber.impl;

public class MucOwnerqueryTypeImpl implements net.rim.protocol.jabber.MucOwnerqueryType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * The destroy child; the serializers write it only while _X is null.
     */
    protected net.rim.protocol.jabber.MucOwnerdestroyType _Destroy;
    /**
     * The data-form child; the serializers write it only while _Destroy is null.
     */
    protected net.rim.protocol.jabber.DataxType _X;

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    /**
     * Returns the bound interface type, the same value getPrimaryInterface gives.
     */
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS()
    {
        return (net.rim.protocol.jabber.MucOwnerqueryType.class);
    }

    public net.rim.protocol.jabber.MucOwnerdestroyType getDestroy()
    {
        return this._Destroy;
    }

    /**
     * Stores the reference as given; if both fields end up set, all three serialize methods write
     * nothing for either child.
     */
    public void setDestroy(net.rim.protocol.jabber.MucOwnerdestroyType value)
    {
        this._Destroy = value;
    }

    public net.rim.protocol.jabber.DataxType getX()
    {
        return this._X;
    }

    public void setX(net.rim.protocol.jabber.DataxType value)
    {
        this._X = value;
    }

    /**
     * Each call returns a fresh state machine bound to this instance, so the children it parses
     * land in this object's fields.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
    {
        return new MucOwnerqueryTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        com.sun.xml.bind.JAXBObject inst;
        // Exactly one child must be set: with _X alone the form is written, with _Destroy alone
        // the destroy element, and with both or neither the body stays empty.
        if ((_Destroy == null) &&
                (_X!= null))
        {
            // A value that is itself an Element writes its own start and end tags, so only its
            // body is requested.
            if (_X instanceof javax.xml.bind.Element) {
                inst = (com.sun.xml.bind.JAXBObject)_X;
                context.childAsBody(inst, "");
            } else {				
                // Otherwise this class supplies the wrapper tag. The serializer needs namespace
                // declarations closed before attributes, and attributes closed before child
                // content, hence the fixed order below.
                context.startElement("jabber:x:data", "x");
                inst = (com.sun.xml.bind.JAXBObject)_X;
                context.childAsURIs(inst, "");
                context.endNamespaceDecls();
                inst = (com.sun.xml.bind.JAXBObject)_X;
                context.childAsAttributes(inst, "");
                context.endAttributes();
                inst = (com.sun.xml.bind.JAXBObject)_X;
                context.childAsBody(inst, "");
                context.endElement();
            }
        } else if ((_Destroy!= null) &&
                (_X == null))
        {
            // Same two paths as for _X, under the muc#owner destroy tag.
            if (_Destroy instanceof javax.xml.bind.Element) {
                inst = (com.sun.xml.bind.JAXBObject)_Destroy;
                context.childAsBody(inst, "Destroy");
            } else {
                context.startElement("http://jabber.org/protocol/muc#owner", "destroy");
                inst = (com.sun.xml.bind.JAXBObject)_Destroy;
                context.childAsURIs(inst, "Destroy");
                context.endNamespaceDecls();
                inst = (com.sun.xml.bind.JAXBObject)_Destroy;
                context.childAsAttributes(inst, "Destroy");
                context.endAttributes();
                inst = (com.sun.xml.bind.JAXBObject)_Destroy;
                context.childAsBody(inst, "Destroy");
                context.endElement();
            }
        }
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        com.sun.xml.bind.JAXBObject inst;
        // Uses the same exactly-one test as serializeBody so the three serialization passes agree
        // on which child is written.
        if ((_Destroy == null) &&
                (_X!= null))
        {
            // Only Element values contribute here; for other values the attributes are emitted
            // inside serializeBody, right after its startElement call.
            if (_X instanceof javax.xml.bind.Element) {
                inst = (com.sun.xml.bind.JAXBObject)_X;
                context.childAsAttributes(inst, "");
            }
        } else if ((_Destroy!= null) &&
                (_X == null))
        {
            if (_Destroy instanceof javax.xml.bind.Element) {
                inst = (com.sun.xml.bind.JAXBObject)_Destroy;
                context.childAsAttributes(inst, "Destroy");
            }
        }
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        com.sun.xml.bind.JAXBObject inst;
        // Same exactly-one test and Element-only rule as serializeAttributes, applied to namespace
        // URIs.
        if ((_Destroy == null) &&
                (_X!= null))
        {
            if (_X instanceof javax.xml.bind.Element) {
                inst = (com.sun.xml.bind.JAXBObject)_X;
                context.childAsURIs(inst, "");
            }
        } else if ((_Destroy!= null) &&
                (_X == null))
        {
            if (_Destroy instanceof javax.xml.bind.Element) {
                inst = (com.sun.xml.bind.JAXBObject)_Destroy;
                context.childAsURIs(inst, "Destroy");
            }
        }
    }

    public java.lang.Class getPrimaryInterface()
    {
        return (net.rim.protocol.jabber.MucOwnerqueryType.class);
    }

    /**
     * Grammar shared by all instances; createRawValidator builds it on first use and reuses it
     * afterwards.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The deserialize call runs only while the cached grammar is still null.
        if( schemaFragment==null ) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
"" );
        }
        // A new declaration object wraps the shared grammar on every call.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // State machine that fills this object from SAX events
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "------");
        }

        /**
         * Lets a caller resume the machine at a given state instead of the start state left by the
         * other constructor.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing object, whose fields the handlers below fill.
         */
        public Object owner() {
            return MucOwnerqueryTypeImpl.this;
        }

        /**
         * States: 0 awaits the first child, 2 and 3 handle an x form, 4 and 5 handle a destroy
         * element, and 1 means the query is finished. The loop lets a case change state and then
         * re-examine the same event.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        // An x element in the data-form namespace is handed to a DataxImpl child
                        // handler; when that returns, this machine is in state 1.
                        if (("x" == ___local)&&("jabber:x:data" == ___uri)) {
                            _X = ((net.rim.protocol.jabber.impl.DataxImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.DataxImpl.class), 1, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("x" == ___local)&&("jabber:x:data" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 2;
                            return ;
                        }
                        // A destroy element goes to a MucOwnerdestroyImpl child handler, after
                        // which this machine is in state 1.
                        if (("destroy" == ___local)&&("http://jabber.org/protocol/muc#owner" == ___uri)) {
                            _Destroy = ((net.rim.protocol.jabber.impl.MucOwnerdestroyImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.MucOwnerdestroyImpl.class), 1, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("destroy" == ___local)&&("http://jabber.org/protocol/muc#owner" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return ;
                        }
                        // Any other element ends the query: switching to state 1 and looping hands
                        // the event to the parent.
                        state = 1;
                        break;
                    case  4 :
                        // In state 4 the destroy tag's attributes are still pushed. A pending jid
                        // attribute is consumed and the event replayed to the current handler, so
                        // the attribute is processed before the element.
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        // A password or reason child, or any other element, spawns a
                        // MucOwnerdestroyTypeImpl to read the destroy content; it resumes here in
                        // state 5.
                        if (("password" == ___local)&&("http://jabber.org/protocol/muc#owner" == ___uri)) {
                            _Destroy = ((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#owner" == ___uri)) {
                            _Destroy = ((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        _Destroy = ((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl.class), 5, ___uri, ___local, ___qname, __atts));
                        return ;
                    case  2 :
                        // State 2 mirrors state 4 for the x form's type attribute; without that
                        // attribute the event falls through to the base class.
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break outer;
                    case  1 :
                        // The query is complete, so the event belongs to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        break outer;
                }
            }
            // Reached only through break outer, for events that no state here accepts.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        // An end tag before any child means an empty query. Moving to state 1 and
                        // looping passes the end tag to the parent.
                        state = 1;
                        break;
                    case  3 :
                        // State 3 follows the x form's content: its closing tag pops the
                        // attributes pushed for it and completes the query.
                        if (("x" == ___local)&&("jabber:x:data" == ___uri)) {
                            context.popAttributes();
                            state = 1;
                            return ;
                        }
                        break outer;
                    case  4 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        // With no jid pending, the destroy element reached its end tag with
                        // nothing read yet, so a child handler is spawned directly on that end
                        // tag.
                        _Destroy = ((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl) spawnChildFromLeaveElement((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl.class), 5, ___uri, ___local, ___qname));
                        return ;
                    case  5 :
                        // The destroy closing tag pops the attributes pushed on entry and finishes
                        // the query.
                        if (("destroy" == ___local)&&("http://jabber.org/protocol/muc#owner" == ___uri)) {
                            context.popAttributes();
                            state = 1;
                            return ;
                        }
                        break outer;
                    case  2 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break outer;
                    case  1 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        break outer;
                }
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        state = 1;
                        break;
                    case  4 :
                        if (("jid" == ___local)&&("" == ___uri)) {
                            // A jid attribute, or any other attribute, seen in state 4 starts the
                            // destroy content handler, which resumes here in state 5.
                            _Destroy = ((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl.class), 5, ___uri, ___local, ___qname));
                            return ;
                        }
                        _Destroy = ((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl.class), 5, ___uri, ___local, ___qname));
                        return ;
                    case  2 :
                        if (("type" == ___local)&&("" == ___uri)) {
                            // The type attribute starts a DataxTypeImpl for the form body; control
                            // comes back in state 3 to await the x closing tag.
                            _X = ((net.rim.protocol.jabber.impl.DataxTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.DataxTypeImpl.class), 3, ___uri, ___local, ___qname));
                            return ;
                        }
                        break outer;
                    case  1 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break outer;
                }
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        state = 1;
                        break;
                    case  4 :
                        // Same jid replay as in enterElement, so the pending attribute is handled
                        // before this event.
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        _Destroy = ((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl) spawnChildFromLeaveAttribute((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl.class), 5, ___uri, ___local, ___qname));
                        return ;
                    case  2 :
                        // Same type-attribute replay as in enterElement for the x form.
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break outer;
                    case  1 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break outer;
                }
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text follows the same state routing as element events, except that in state 2 text with
         * no pending type attribute is dropped.
         */
        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            try {
                outer:
                while (true) {
                    switch (state) {
                        case  0 :
                            // Text before any child ends the query, just like an unexpected
                            // element.
                            state = 1;
                            break;
                        case  4 :
                            attIdx = context.getAttribute("", "jid");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            _Destroy = ((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl) spawnChildFromText((net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl.class), 5, value));
                            return ;
                        case  2 :
                            attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            return ;
                        case  1 :
                            revertToParentFromText(value);
                            return ;
                        default:
                            break outer;
                    }
                }
            } catch (java.lang.RuntimeException e) {
                // A runtime failure while handling text goes to the base class's unexpected-text
                // handler instead of propagating straight out.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
