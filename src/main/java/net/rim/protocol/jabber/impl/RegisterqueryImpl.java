/*
 * Binds the query element of the jabber:iq:register namespace to Java objects in both directions,
 * on top of the content model inherited from RegisterqueryTypeImpl. Serialization wraps the
 * parent's namespace declarations, attributes and body in a start and end tag for that element.
 * Unmarshalling runs an inner state machine with four states. State 0 waits for the query start
 * tag, state 1 hands the first content event to a handler for the inherited type, state 2 waits
 * for the matching end tag, and state 3 gives control back to the enclosing handler. Validation
 * wraps a grammar held in a static field that all instances share.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;

/**
 * Implementation of <tt>query</tt> element and <tt>Registerquery</tt> interface.
 */
public class RegisterqueryImpl extends net.rim.protocol.jabber.impl.RegisterqueryTypeImpl implements net.rim.protocol.jabber.Registerquery, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{
    
    
    //
    //
    // java.lang.Class object implementation
    //
    //
    public final static java.lang.Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;
    
    /**
     * Yields the Registerquery interface class without needing an instance; getPrimaryInterface
     * returns the same class.
     */
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() { return net.rim.protocol.jabber.Registerquery.class; }
    
    
    //
    //
    // com.sun.xml.bind.RIElement implementation
    //
    //
    public String ____jaxb_ri____getNamespaceURI() {
        // Together with the local name below, this namespace forms the element name this object
        // reports; serializeBody and enterElement/leaveElement hard-code the same pair, so a
        // change here must be matched there.
        return "jabber:iq:register";
    }
    
    public String ____jaxb_ri____getLocalName() {
        return "query";
    }
    
    /**
     * Each call builds a fresh handler bound to this instance, so whatever it reads is stored into
     * this object rather than into a new one.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.RegisterqueryImpl.Unmarshaller(context);
    }
    
    /**
     * The calls must stay in this order: namespace declarations are closed before attributes are
     * written, and attributes are closed before any child content.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
    throws org.xml.sax.SAXException {
        context.startElement("jabber:iq:register", "query");
        // Explicit super calls are needed because this class overrides serializeURIs and
        // serializeAttributes with empty bodies, so the unqualified calls would write nothing.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        // super.serializeBody writes the inherited content; an unqualified call here would
        // re-enter this method without end.
        super.serializeBody(context);
        context.endElement();
    }
    
    /**
     * Left empty: this element's attributes are written from serializeBody through
     * super.serializeAttributes, so a call through this override writes none.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
    throws org.xml.sax.SAXException {
    }
    
    /**
     * Left empty for the same reason as serializeAttributes: the namespace declarations are
     * written from serializeBody through the super call.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
    throws org.xml.sax.SAXException {
    }
    
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Registerquery.class;
    }
    
    /**
     * Shared by every instance and filled on the first createRawValidator call; later calls reuse
     * it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if( schemaFragment == null ) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        // A new declaration object is built on every call; only the grammar under it is shared.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    
    /**
     * Event-driven reader for one query element, driven by the inherited int field state. The 2
     * passed to each spawn call is the only way this class reaches state 2, so it is the state the
     * reader is in once the child content handler hands control back.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }
        
        /**
         * Lets a caller resume the machine at a chosen state; for example startState 1 skips
         * waiting for the query start tag, so the next event goes straight to the content handler.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            // Assigned after this(context) so the chosen start state replaces whatever the base
            // constructor set.
            this.state = startState;
        }
        
        /**
         * Returns the enclosing RegisterqueryImpl, the object this reader fills.
         */
        public java.lang.Object owner() {
            return net.rim.protocol.jabber.impl.RegisterqueryImpl.this;
        }
        
        /**
         * Start tags are routed by state. State 3 hands them to the parent, state 1 spawns the
         * content handler, and state 0 accepts only the query tag. Anything else, including a
         * different tag in state 0, falls through to the superclass.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException {
            int  action0_state = state;
            switch (action0_state) {
            case 3 :
                // The query element has already closed, so this start tag belongs to the enclosing
                // content and is passed back to the parent handler to process again.
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;
            case 1 :
                // Every branch of this case, down to the unconditional block after the last test,
                // makes the same call. So any child element in state 1 goes to a new handler of
                // the inherited type, whatever its name; the tests only list the names the content
                // model expects. The cast makes the qualified new pick RegisterqueryTypeImpl's
                // Unmarshaller rather than this class's own, which shares the name.
                if (( "registered" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                // Names and namespaces are compared with ==, so a test matches only when the
                // runtime passes the very same String instances as these literals.
                if (( "instructions" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "username" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "nick" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "password" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "name" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "first" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "last" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "email" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "address" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "city" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "state" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "zip" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "phone" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "url" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "date" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "misc" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "text" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "key" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "remove" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                // The two x elements differ only by namespace, jabber:x:data here and jabber:x:oob
                // below, and both go to the same kind of handler.
                if (( "x" == ___local)&&( "jabber:x:data" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                if (( "x" == ___local)&&( "jabber:x:oob" == ___uri)) {
                    {
                        // we are going to create a child.
                        spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                }
                {
                    // we are going to create a child.
                    spawnHandlerFromEnterElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    // Reached for any other name or namespace, which is handed to the same content
                    // handler as the named elements.
                    return;
                }
                
            // Falls through to default when the tag is not query in the register namespace.
            case 0 :
                if (( "query" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    // The attributes pushed here stay on the context until popAttributes in
                    // leaveElement removes them once the query end tag arrives.
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return;
                }
            default :
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }
        
        /**
         * In state 1 the query had no child start tag, so the end tag itself is given to a content
         * handler and the inherited model sees empty content. State 2 closes the element only on
         * the query end tag.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException {
            int  action1_state = state;
            switch (action1_state) {
            // An end tag after the query has closed belongs to the enclosing element, so it goes
            // back to the parent handler.
            case 3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
            case 1 :
                {
                    // we are going to create a child.
                    spawnHandlerFromLeaveElement(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return;
                }
                
            // Any other end tag in state 2 falls through to the superclass handler.
            case 2 :
                if (( "query" == ___local)&&( "jabber:iq:register" == ___uri)) {
                    // Pops what enterElement pushed in state 0; without it this element's
                    // attributes would stay on the context for the handlers that run after it.
                    context.popAttributes();
                    state = 3;
                    return;
                }
            default :
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }
        
        /**
         * An attribute event in state 1 also hands off to the content handler with return state 2,
         * as element and text events do. No case covers states 0 or 2, so those go to the
         * superclass.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException {
            int  action5_state = state;
            switch (action5_state) {
            case 3 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
            case 1 :
                {
                    // we are going to create a child.
                    spawnHandlerFromEnterAttribute(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return;
                }
                
            default :
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }
        
        /**
         * Mirrors enterAttribute: state 3 hands back to the parent, state 1 spawns the content
         * handler, and other states go to the superclass.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException {
            int  action9_state = state;
            switch (action9_state) {
            case 3 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
            case 1 :
                {
                    // we are going to create a child.
                    spawnHandlerFromLeaveAttribute(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return;
                }
                
            default :
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }
        
        /**
         * Text in state 1 starts the content handler and in state 3 goes back to the parent; in
         * states 0 and 2 no case matches, so the switch takes no action.
         */
        public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException {
            try {
                
                int  action13_state = state;
                switch (action13_state) {
                case 3 :
                    revertToParentFromText(value);
                    return;
                case 1 :
                    {
                        // we are going to create a child.
                        spawnHandlerFromText(((net.rim.protocol.jabber.impl.RegisterqueryTypeImpl) RegisterqueryImpl.this).new Unmarshaller(context), 2, value);
                        return;
                    }
                    
                }
            } catch (java.lang.RuntimeException e) {
                // A RuntimeException raised while the text is handled, including inside the
                // spawned handler, is passed with the text to handleUnexpectedTextException; a
                // SAXException is not caught here and propagates.
                handleUnexpectedTextException(value, e);
            }
        }
        
    }
    
}
