/*
 * Maps the XML element "message" in the "jabber:client" namespace to an object whose attributes
 * and content are held by ClientmessageTypeImpl. Writing goes through serializeBody, which opens
 * the tag and then asks the superclass for namespace declarations, attributes and body, in that
 * order. Reading goes through the inner Unmarshaller, which advances through states 0 to 3. It
 * matches the start tag, hands attributes and content to the superclass's own unmarshaller,
 * matches the end tag and then returns control to its parent handler. Validation builds a grammar
 * once, caches it in a static field and wraps it in a new declaration on each call.
 */
package net.rim.protocol.jabber.impl;

public class ClientmessageImpl extends ClientmessageTypeImpl
    implements com.sun.xml.bind.RIElement, net.rim.protocol.jabber.Clientmessage, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Namespace URI of the element this object stands for; it matches the URI that serializeBody
     * writes and the Unmarshaller expects.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:client";
    }

    /**
     * Local name of the element, paired with the namespace above; it is the same "message" that
     * serializeBody writes and the Unmarshaller expects.
     */
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "message";
    }


    private final static Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.Clientmessage.class;
    }


    /**
     * The handler is an inner instance bound to this object, so the values it reads are stored in
     * this object rather than in a new one.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new ClientmessageImpl.Unmarshaller(context);
    }


    /**
     * The order of steps matters to the serializer: namespace declarations must come before
     * endNamespaceDecls, and attributes before endAttributes. Body content may follow only after
     * that. The super calls are needed because this class's own serializeURIs and
     * serializeAttributes are empty.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        context.startElement("jabber:client", "message");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty, so a caller asking this object for its attributes alone gets nothing; the
     * attributes reach the output only inside serializeBody through the superclass.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    /**
     * Left empty for the same reason as serializeAttributes; namespace declarations are written
     * only from serializeBody through the superclass.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    /**
     * Reports the public interface type this class implements.
     */
    public Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.Clientmessage.class);
    }

    /**
     * Shared by all instances and filled on the first call to createRawValidator; later calls
     * reuse it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Each call returns a fresh declaration object, but every one wraps the same cached grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Reads SAX-style events as a state machine. State 0 waits for the start tag, and state 1
     * holds the pushed attributes until the superclass handler takes over. State 2 waits for the
     * end tag, and state 3 passes every further event back to the parent. Being an inner class, it
     * always works on its enclosing ClientmessageImpl.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * The one-argument constructor runs first, so startState replaces whatever state that
         * constructor left.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Reports the enclosing object as the one this handler fills.
         */
        public Object owner() {
            return ClientmessageImpl.this;
        }

        /**
         * Events that match no case fall through to the superclass's enterElement at the end.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException {
            int ___idx;
            switch (state) {
                case  0 :
                    // Comparing with == needs ___local and ___uri to be the very same String
                    // instances as these literals, such as interned names; equal but distinct
                    // strings would not match.
                    if (("message" == ___local)&&("jabber:client" == ___uri)) {
                        // Pushing the attributes makes them visible to the getAttribute lookups in
                        // state 1; leaveElement pops them again in state 2, so the two calls must
                        // stay paired.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    // Attributes are checked in a fixed order: from, id, to, type, then xml:lang.
                    // The first one still pending is handed to the context to consume, and the
                    // same start-tag event is then replayed to whatever handler is current
                    // afterwards.
                    ___idx = context.getAttribute("", "from");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    ___idx = context.getAttribute("", "id");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    ___idx = context.getAttribute("", "to");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    ___idx = context.getAttribute("", "type");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    ___idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // With none of the five attributes left, the superclass's unmarshaller for
                    // this same object takes over, and this handler resumes in state 2 when it
                    // returns. For example, a child element inside the message is read by that
                    // handler, not here.
                    spawnHandlerFromEnterElement(((ClientmessageTypeImpl) ClientmessageImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                case  3 :
                    // The message has already ended, so the event belongs to the parent and is
                    // passed back to it unchanged.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            int ___idx;
            switch (state) {
                case  1 :
                    // Same attribute drain as in enterElement: a pending attribute is consumed
                    // before the end-tag event is replayed. For example, an empty message with a
                    // "to" attribute first consumes "to" here.
                    ___idx = context.getAttribute("", "from");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    ___idx = context.getAttribute("", "id");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    ___idx = context.getAttribute("", "to");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    ___idx = context.getAttribute("", "type");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    ___idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    // After the attributes are drained, the end tag is replayed into the
                    // superclass handler, which finishes and returns with this handler in state 2.
                    spawnHandlerFromLeaveElement(((ClientmessageTypeImpl) ClientmessageImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
                case  2 :
                    // Only the closing "message" tag in "jabber:client" is accepted here; any
                    // other end tag falls through to the superclass's leaveElement.
                    if (("message" == ___local)&&("jabber:client" == ___uri)) {
                        // Undoes the push made in state 0, so the attribute stack is back where
                        // the parent left it.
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

        /**
         * In state 1, each of the five named attributes and any other attribute lead to the same
         * spawn of the superclass handler with return state 2. The named checks do not change the
         * outcome.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            switch (state) {
                case  1 :
                    if (("from" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute(((ClientmessageTypeImpl) ClientmessageImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("id" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute(((ClientmessageTypeImpl) ClientmessageImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("to" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute(((ClientmessageTypeImpl) ClientmessageImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("type" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute(((ClientmessageTypeImpl) ClientmessageImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                        spawnHandlerFromEnterAttribute(((ClientmessageTypeImpl) ClientmessageImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    spawnHandlerFromEnterAttribute(((ClientmessageTypeImpl) ClientmessageImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Mirrors enterElement for the end of an attribute: any pending listed attribute is
         * consumed first, and the event is then replayed to the current handler.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            int ___idx;
            switch (state) {
                case  1 :
                    ___idx = context.getAttribute("", "from");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    ___idx = context.getAttribute("", "id");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    ___idx = context.getAttribute("", "to");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    ___idx = context.getAttribute("", "type");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    ___idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (___idx >= 0) {
                        context.consumeAttribute(___idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    // Once no listed attribute remains, the superclass handler takes over with
                    // this handler resuming in state 2.
                    spawnHandlerFromLeaveAttribute(((ClientmessageTypeImpl) ClientmessageImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is matched only in states 1 and 3; in states 0 and 2 the switch matches no case and
         * the method returns without acting on the text.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException {
            int ___idx;
            try {
                switch (state) {
                    case  1 :
                        // As in the other callbacks, a pending attribute is consumed before the
                        // text is replayed. The text then reaches the handler that is current
                        // after that step, not necessarily this one.
                        ___idx = context.getAttribute("", "from");
                        if (___idx >= 0) {
                            context.consumeAttribute(___idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        ___idx = context.getAttribute("", "id");
                        if (___idx >= 0) {
                            context.consumeAttribute(___idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        ___idx = context.getAttribute("", "to");
                        if (___idx >= 0) {
                            context.consumeAttribute(___idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        ___idx = context.getAttribute("", "type");
                        if (___idx >= 0) {
                            context.consumeAttribute(___idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        ___idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (___idx >= 0) {
                            context.consumeAttribute(___idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        // Text with no pending attribute starts the superclass handler, which
                        // reads it as content of the message.
                        spawnHandlerFromText(((ClientmessageTypeImpl) ClientmessageImpl.this).new Unmarshaller(context), 2, value);
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // A RuntimeException from any step above is not thrown past this point; it is
                // given to handleUnexpectedTextException together with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
