/*
 * Binds the jabber:client error element to an object. Serialization writes that element around
 * attributes and content produced by the ClienterrorTypeImpl supertype. Parsing works in the other
 * direction: the nested Unmarshaller reads the error start tag itself, then passes the code and
 * type attributes, the text and every child to a ClienterrorTypeImpl unmarshaller bound to the
 * same object. That handler is a state machine driven by events from the unmarshalling context:
 * state 0 waits for the start tag, state 1 routes content, state 2 waits for the matching end tag,
 * and state 3 returns control to the parent. createRawValidator builds validators over a grammar
 * cached in a static field.
 */
package net.rim.protocol.jabber.impl;

public class ClienterrorImpl
    extends net.rim.protocol.jabber.impl.ClienterrorTypeImpl
    implements net.rim.protocol.jabber.Clienterror, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Holds the JAXBVersion class object as a public constant; it carries no per-instance data.
     */
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Grammar shared by every instance of this class. It is null until the first
     * createRawValidator call fills it, and it is kept after that.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Returns the same interface class as getPrimaryInterface, but can be called without an
     * instance.
     */
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.jabber.Clienterror.class);
    }

    /**
     * Together with the local name below, this namespace identifies the element the object stands
     * for; serializeBody and the Unmarshaller match the same pair.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:client";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "error";
    }

    /**
     * Each call returns a new handler bound to this instance, so the parsed content is written
     * into this object and not into a copy.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.ClienterrorImpl.Unmarshaller(context);
    }

    /**
     * Writes the complete element. Namespace declarations must come before endNamespaceDecls and
     * attributes before endAttributes, because both belong to the start tag; anything written
     * after those calls becomes element content. The URIs, attributes and body all come from
     * ClienterrorTypeImpl.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("jabber:client", "error");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty because serializeBody already writes the inherited attributes inside this element's
     * own start tag.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Empty for the same reason: serializeBody writes the inherited namespace declarations before
     * it calls endNamespaceDecls.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.Clienterror.class);
    }

    /**
     * Deserializes the grammar on the first call only and keeps it in schemaFragment, so later
     * calls from any instance reuse it. Each call still returns a new REDocumentDeclaration that
     * wraps the shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Fills the enclosing object from parse events. The inherited state field records how far
     * parsing has reached inside the error element; the cases in each callback give the meaning of
     * each state value.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Used by createUnmarshaller. Case 0 of enterElement is the state that accepts the error
         * start tag.
         */
        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume partway through the element. The chained constructor runs first, so
         * the assignment below overrides whatever state it set.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, which is the object this handler fills.
         */
        public java.lang.Object owner() {
            return net.rim.protocol.jabber.impl.ClienterrorImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            switch (state) {
                case  0 :
                    // The == comparison matches only when the context passes interned strings,
                    // which the literals already are. An equal String that is a separate object
                    // falls through to the else branch.
                    if (("error" == ___local)&&("jabber:client" == ___uri)) {
                        // Keeps the error tag's attributes on the context so that state 1 can look
                        // up code and type. The popAttributes call in state 2 of leaveElement
                        // balances this push.
                        context.pushAttributes(__atts, false);
                        state = 1;
                    } else {
                        super.enterElement(___uri, ___local, ___qname, __atts);
                    }
                    return ;
                case  1 :
                    // Any pending code or type attribute is consumed before a child is handled.
                    // The same start-tag event then goes to whatever handler the context now
                    // reports as current. For example, with <error
                    // type='cancel'><conflict/></error> the conflict tag arrives in state 1 while
                    // type is still pending, so type is consumed first and the tag is then
                    // forwarded.
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // code is checked before type, so when both are pending, code is consumed on
                    // this event.
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // Each listed stanza condition, like the fallback at the end, starts the
                    // content handler with resume state 2 and replays the start tag to it. Once
                    // that handler finishes, this one continues in state 2 and waits for the error
                    // end tag.
                    if (("bad-request" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        // The cast selects ClienterrorTypeImpl's inner Unmarshaller class. Its
                        // instance is bound to this same object, so the condition is stored in the
                        // instance being filled.
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("conflict" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("feature-not-implemented" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("forbidden" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("gone" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("internal-server-error" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("item-not-found" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("jid-malformed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("not-acceptable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("not-allowed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("payment-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("recipient-unavailable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("redirect" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("registration-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("remote-server-not-found" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("remote-server-timeout" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("resource-constraint" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("service-unavailable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("subscription-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("undefined-condition" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("unexpected-request" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("not-authorized" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("text" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("text" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // Fallback: a child that matches none of the checks above, including one from
                    // another namespace, is routed exactly like the listed ones.
                    spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                case  3 :
                    // The error element has already been closed, so any later event belongs to the
                    // parent and is handed back to it.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Reached in state 2 and in any state without a case above; the base handler deals
            // with the start tag.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;

            switch (state) {
                // An end tag can still arrive in state 1, for example with <error code='404'/>.
                // Pending attributes are flushed first, and then the content handler is spawned,
                // so the supertype also processes an element that has no children.
                case  1 :
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    spawnHandlerFromLeaveElement((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
                case  2 :
                    // Only the matching error end tag closes the element. popAttributes undoes the
                    // push from state 0, and state 3 then forwards every later event to the
                    // parent.
                    if (("error" == ___local)&&("jabber:client" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    // Any other end tag in state 2 is passed on to the base handler.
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
            // State 3 is tested first, so attribute events that arrive after the element has
            // closed go straight to the parent.
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            switch (state) {
                case  1 :
                    // code, type and any other attribute all open the content handler with resume
                    // state 2, so the supertype receives every attribute of the error tag.
                    if (("code" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("type" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    spawnHandlerFromEnterAttribute((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;

            switch (state) {
                case  1 :
                    // Follows the same pattern as enterElement: consume a pending code or type
                    // attribute and forward the event, or else spawn the content handler.
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    spawnHandlerFromLeaveAttribute((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            // Text is routed the same way as the other events: pending attributes are handled
            // first, then the content handler in state 1, or the parent in state 3.
            try {
                int attIdx;
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        spawnHandlerFromText((((net.rim.protocol.jabber.impl.ClienterrorTypeImpl) net.rim.protocol.jabber.impl.ClienterrorImpl.this)).new Unmarshaller(context), 2, value);
                        // break ends the method just as return would, because nothing follows the
                        // switch inside the try.
                        break;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                // A RuntimeException raised while routing the text is reported through
                // handleUnexpectedTextException together with the text value.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
