/*
 * Reads and writes the XML element item in the disco#items namespace, wrapping the fields and
 * attributes that the inherited item type already handles. On output, serializeBody writes the
 * element's own start and end tags and asks the superclass for namespace declarations, attributes
 * and content in between. On input, the inner Unmarshaller is a small state machine driven by
 * SAX-style events. It claims the start tag and hands any action or jid attribute to the
 * superclass's own unmarshaller. It then waits for the matching end tag and finally passes control
 * back to its parent handler.
 */
package net.rim.protocol.jabber.impl;

public class DiscoitemsitemImpl
    extends net.rim.protocol.jabber.impl.DiscoitemsitemTypeImpl
    implements net.rim.protocol.jabber.Discoitemsitem, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    private static com.sun.msv.grammar.Grammar schemaFragment;

    public DiscoitemsitemImpl() {
        super();
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.Discoitemsitem.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/disco#items";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "item";
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.DiscoitemsitemImpl.Unmarshaller(context);
    }

    /**
     * The calls must stay in this order: the serializer expects the start tag, then namespace
     * declarations, then attributes, each closed by its end call, before any content. Moving a
     * super call past endNamespaceDecls or endAttributes would place its output in the wrong
     * section.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://jabber.org/protocol/disco#items", "item");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * This override is left empty, so the type's attributes are written only by the super call
     * inside serializeBody, inside the item start tag.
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
        return net.rim.protocol.jabber.Discoitemsitem.class;
    }

    /**
     * The grammar is built on the first call and cached in the static field for all instances.
     * Each call still returns a new declaration object over that shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Reads one item element. State 0 waits for the start tag and state 1 looks for an action or
     * jid attribute. State 2 waits for the end tag, and state 3 hands every further event back to
     * the parent handler.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Runs the normal constructor first, then overrides the state so a handler can resume
         * partway through the element.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Values read by the spawned handlers are stored in the enclosing item object.
         */
        public java.lang.Object owner() {
            return net.rim.protocol.jabber.impl.DiscoitemsitemImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int ___idx;
            switch (state) {
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  0 :
                    // Names are compared with ==, so a match requires the parser to pass the same
                    // interned string instances as these literals.
                    if (("item" == ___local)&&("http://jabber.org/protocol/disco#items" == ___uri)) {
                        // The start tag's attributes are pushed so later states can find and
                        // consume action or jid.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    // If either attribute remains unread, it is consumed first, and the same event
                    // is then forwarded to whatever handler the context now reports as current. If
                    // neither is present, the event falls to the superclass.
                    if ((((___idx = context.getAttribute("", "action"))>= 0)||((___idx = context.getAttribute("", "jid"))>= 0))) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int ___idx;
            switch (state) {
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    if ((((___idx = context.getAttribute("", "action"))>= 0)||((___idx = context.getAttribute("", "jid"))>= 0))) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  2 :
                    if (("item" == ___local)&&("http://jabber.org/protocol/disco#items" == ___uri)) {
                        // The attributes pushed at the start tag are removed here, matching the
                        // push in enterElement.
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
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
                case  1 :
                    if (("action" == ___local)&&("" == ___uri)) {
                        // A superclass unmarshaller, bound to this same object, reads the
                        // attribute's value. When it finishes, this handler continues in state 2,
                        // where it waits for the end tag.
                        spawnHandlerFromEnterAttribute((((net.rim.protocol.jabber.impl.DiscoitemsitemTypeImpl) net.rim.protocol.jabber.impl.DiscoitemsitemImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("jid" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute((((net.rim.protocol.jabber.impl.DiscoitemsitemTypeImpl) net.rim.protocol.jabber.impl.DiscoitemsitemImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int ___idx;
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    if ((((___idx = context.getAttribute("", "action"))>= 0)||((___idx = context.getAttribute("", "jid"))>= 0))) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                int ___idx;
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        // In states 0 and 2 text falls through the switch and is ignored here.
                        if ((((___idx = context.getAttribute("", "action"))>= 0)||((___idx = context.getAttribute("", "jid"))>= 0))) {
                            context.consumeAttribute(___idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        break;
                }
            } catch (java.lang.RuntimeException e) {
                // A runtime failure while converting text is routed to the shared handler rather
                // than escaping as an unchecked exception.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
