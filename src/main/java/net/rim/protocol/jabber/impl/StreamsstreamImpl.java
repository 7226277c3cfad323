package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.Streamsstream;

public class StreamsstreamImpl extends net.rim.protocol.jabber.impl.StreamsstreamTypeImpl implements net.rim.protocol.jabber.Streamsstream, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Namespace URI of the element this class maps; it must match the URI written in serializeBody
     * and tested by the Unmarshaller.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "http://etherx.jabber.org/streams";
    }

    /**
     * Local element name paired with the namespace above; the Unmarshaller compares incoming names
     * against the same literal.
     */
    public String ____jaxb_ri____getLocalName() {
        return "stream";
    }

    /**
     * Each call returns a new handler tied to this instance, so content parsed through it fills
     * this object; it starts in whatever state the one-argument constructor leaves.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.StreamsstreamImpl.Unmarshaller(context);
    }

    /**
     * Writes the complete element in the order the serializer context requires: start tag,
     * namespace declarations, then endNamespaceDecls, then attributes, then endAttributes, then
     * content, then the end tag. The supertype methods are called explicitly because this class's
     * own serializeAttributes and serializeURIs are empty overrides. Reordering these calls would,
     * for example, emit an attribute after the namespace section was closed.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://etherx.jabber.org/streams", "stream");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty, so a caller that asks this element for attributes outside serializeBody gets
     * none; the element's attributes are written only from inside serializeBody through the
     * supertype.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Empty for the same reason as serializeAttributes: namespace declarations are emitted only
     * inside serializeBody, between startElement and endNamespaceDecls.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Reports the Streamsstream interface rather than this implementation class as the type this
     * object represents.
     */
    public Class getPrimaryInterface() {
        return Streamsstream.class;
    }

    /**
     * The grammar is deserialized on the first call and kept in the static field, so later calls
     * reuse it; every call still returns a new REDocumentDeclaration wrapping that shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Holds a reference to the JAXBVersion class of this package.
     */
    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Shared across all instances and filled lazily by createRawValidator; null until the first
     * validator is requested.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return Streamsstream.class;
    }

    /**
     * Event-driven parser for the stream element. Because it is an inner class, every supertype
     * handler it spawns is created on the same enclosing StreamsstreamImpl, so the attributes and
     * children that handler reads are stored on this object. Element and attribute names are
     * compared with ==, so a match depends on the context supplying the same String instances as
     * the literals.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume parsing at a given state; the state field is assigned after
         * this(context), so it replaces whatever the one-argument constructor set.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing StreamsstreamImpl, the object being filled by this handler.
         */
        public Object owner() {
            return net.rim.protocol.jabber.impl.StreamsstreamImpl.this;
        }

        /**
         * State 0 accepts only the stream start tag. It pushes the tag's attributes onto the
         * context so later states can look them up, then moves to state 1. In state 1 a nested
         * start tag is handed on. In state 3 the event goes back to the parent. A start tag in any
         * other state, or a non-matching one in state 0, goes to the superclass.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int _ngcc_current_state = state;
            switch (_ngcc_current_state) {
                case  0 :
                    if (("stream" == ___local)&&("http://etherx.jabber.org/streams" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                // Before any child is handled, leftover stream attributes (from, id, to, version,
                // xml:lang) are consumed one at a time. The same start-tag event is then re-sent
                // to the context's current handler instead of being processed here. This keeps
                // every attribute consumed before the first child element.
                case  1 :
                    int idx_2 = context.getAttribute("", "from");
                    if (idx_2 >= 0) {
                        context.consumeAttribute(idx_2);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    int idx_13 = context.getAttribute("", "id");
                    if (idx_13 >= 0) {
                        context.consumeAttribute(idx_13);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    int idx_5 = context.getAttribute("", "to");
                    if (idx_5 >= 0) {
                        context.consumeAttribute(idx_5);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    int idx_11 = context.getAttribute("", "version");
                    if (idx_11 >= 0) {
                        context.consumeAttribute(idx_11);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    int idx_8 = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (idx_8 >= 0) {
                        context.consumeAttribute(idx_8);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // Every branch below, including the final fallthrough, makes the same call. It
                    // spawns a StreamsstreamTypeImpl handler on the enclosing object that takes
                    // this start tag, and resumes this handler in state 2 when it finishes. For
                    // example, a message element in the jabber:client namespace and an
                    // unrecognised element take the same path.
                    if (("features" == ___local)&&("http://etherx.jabber.org/streams" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("features" == ___local)&&("http://etherx.jabber.org/streams" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("message" == ___local)&&("jabber:client" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("presence" == ___local)&&("jabber:client" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("iq" == ___local)&&("jabber:client" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("error" == ___local)&&("http://etherx.jabber.org/streams" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("error" == ___local)&&("http://etherx.jabber.org/streams" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                // State 3 means the stream element is complete, so any further start tag belongs
                // to the parent handler.
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * State 2 expects the stream end tag. On a match it pops the attribute set pushed in state
         * 0 and moves to state 3, keeping pushes and pops balanced. In state 1 an end tag means
         * the element had no children. Any remaining attributes are still consumed first, and then
         * the supertype handler is spawned with the end tag, with this handler resuming in state
         * 2. Other cases fall to the superclass.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int _ngcc_current_state = state;
            switch (_ngcc_current_state) {
                case  2 :
                    // This is the only place the attributes pushed in state 0 are popped. Skipping
                    // it would leave the context's attribute stack one level too deep for the
                    // parent.
                    if (("stream" == ___local)&&("http://etherx.jabber.org/streams" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  1 :
                    int idx_7 = context.getAttribute("", "from");
                    if (idx_7 >= 0) {
                        context.consumeAttribute(idx_7);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    int idx_18 = context.getAttribute("", "id");
                    if (idx_18 >= 0) {
                        context.consumeAttribute(idx_18);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    int idx_10 = context.getAttribute("", "to");
                    if (idx_10 >= 0) {
                        context.consumeAttribute(idx_10);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    int idx_16 = context.getAttribute("", "version");
                    if (idx_16 >= 0) {
                        context.consumeAttribute(idx_16);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    int idx_13 = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (idx_13 >= 0) {
                        context.consumeAttribute(idx_13);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    // Handles an empty stream element: the supertype handler gets a chance to
                    // process the end tag before this handler resumes in state 2.
                    spawnHandlerFromLeaveElement((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * An attribute event in state 1 always goes to a newly spawned supertype handler, with
         * this handler resuming in state 2. Every branch, including the unmatched case, makes the
         * identical call. State 3 hands the event to the parent, and other states go to the
         * superclass.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int _ngcc_current_state = state;
            switch (_ngcc_current_state) {
                case  1 :
                    if (("from" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("from" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("from" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("version" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                        spawnHandlerFromEnterAttribute((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    spawnHandlerFromEnterAttribute((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        /**
         * Mirrors the attribute consumption in leaveElement. Any still-pending stream attribute is
         * consumed before the event is re-sent to the current handler. Otherwise a supertype
         * handler is spawned, with this handler resuming in state 2.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int _ngcc_current_state = state;
            switch (_ngcc_current_state) {
                case  1 :
                    int idx_5 = context.getAttribute("", "from");
                    if (idx_5 >= 0) {
                        context.consumeAttribute(idx_5);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    int idx_2 = context.getAttribute("", "id");
                    if (idx_2 >= 0) {
                        context.consumeAttribute(idx_2);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    int idx_15 = context.getAttribute("", "to");
                    if (idx_15 >= 0) {
                        context.consumeAttribute(idx_15);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    int idx_13 = context.getAttribute("", "version");
                    if (idx_13 >= 0) {
                        context.consumeAttribute(idx_13);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    int idx_10 = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (idx_10 >= 0) {
                        context.consumeAttribute(idx_10);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    // Reached only when no listed stream attribute is left in the pushed set.
                    spawnHandlerFromLeaveAttribute((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        /**
         * Text in state 1 first triggers the same attribute consumption. Any text left after that
         * goes to a spawned supertype handler, and this handler resumes in state 2. State 3 sends
         * text to the parent, and no other state has a case here. A RuntimeException thrown while
         * handling the text is passed to handleUnexpectedTextException along with the text.
         */
        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            int _ngcc_current_state = state;
            try {
                switch (_ngcc_current_state) {
                    case  1 :
                        int idx_2 = context.getAttribute("", "from");
                        if (idx_2 >= 0) {
                            context.consumeAttribute(idx_2);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        int idx_14 = context.getAttribute("", "id");
                        if (idx_14 >= 0) {
                            context.consumeAttribute(idx_14);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        int idx_15 = context.getAttribute("", "to");
                        if (idx_15 >= 0) {
                            context.consumeAttribute(idx_15);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        int idx_13 = context.getAttribute("", "version");
                        if (idx_13 >= 0) {
                            context.consumeAttribute(idx_13);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        int idx_7 = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (idx_7 >= 0) {
                            context.consumeAttribute(idx_7);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        // Uses break rather than return; with nothing after the switch, the effect
                        // is the same and the method ends.
                        spawnHandlerFromText((((net.rim.protocol.jabber.impl.StreamsstreamTypeImpl) net.rim.protocol.jabber.impl.StreamsstreamImpl.this).new Unmarshaller(context)), 2, value);
                        break;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                // Turns a runtime failure during text handling into the superclass's handling for
                // unexpected text, with the offending value passed along.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
