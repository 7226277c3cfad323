/*
 * Maps the invalid-from stream error element to a Java object whose only content is one String of
 * text. Serialization writes the start tag, the value as text and the end tag. The nested
 * Unmarshaller rebuilds the object from SAX-style events through a four-state machine that stores
 * the text and then hands later events back to its parent handler. The value field is shared by
 * both directions: the constructor or setValue fills it before serializing, and the unmarshaller
 * writes it directly.
 */
package net.rim.protocol.jabber.impl;

public class StreamsinvalidFromImpl implements net.rim.protocol.jabber.StreamsinvalidFrom, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{
    /**
     * Stays null after default construction until setValue, the one-argument constructor or an
     * unmarshalled text event fills it.
     */
    public java.lang.String value;
    public final static java.lang.Class jaxbVersionClass = net.rim.protocol.jabber.impl.JAXBVersion.class;
    /**
     * Set by the first createRawValidator call and reused by every later call, across all
     * instances.
     */
    private static com.sun.msv.grammar.Grammar grammar;
    
    public StreamsinvalidFromImpl() {
    }
    
    /**
     * Same result as default construction followed by setValue.
     */
    public StreamsinvalidFromImpl(java.lang.String value) {
        this.value = value;
    }
    
    private static  java.lang.Class getInterfaceClass() {
        return net.rim.protocol.jabber.StreamsinvalidFrom.class;
    }
    
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }
    
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "invalid-from";
    }
    
    public java.lang.String getValue() {
        return value;
    }
    
    public void setValue(java.lang.String value) {
        this.value = value;
    }
    
    /**
     * Each call returns a new handler bound to this instance, so unmarshalled text lands in this
     * object's value field.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }
    
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Namespace declarations and attributes must be closed, in this order, before any text is
        // written; this element declares no attributes of its own.
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "invalid-from");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(value, "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }
    
    /**
     * Left empty because serializeBody writes the whole element, including its empty attribute
     * list.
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
        return net.rim.protocol.jabber.StreamsinvalidFrom.class;
    }
    
    /**
     * Only the first call deserializes the grammar; later calls just wrap the cached one.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }
    

    // States: 0 expects the start tag, 1 expects the text, 2 expects the end tag, 3 hands events back to the parent.
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {
        public final net.rim.protocol.jabber.impl.StreamsinvalidFromImpl impl;

        public Unmarshaller(net.rim.protocol.jabber.impl.StreamsinvalidFromImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * Sets the state after the base constructor runs, so the handler can start part way
         * through the element instead of at the start tag.
         */
        public Unmarshaller(net.rim.protocol.jabber.impl.StreamsinvalidFromImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(impl,context);
            this.state = startState;
        }

        public java.lang.Object owner() {
            return impl;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case (0) :
                    // Only this element's start tag moves the state from 0 to 1. Its attributes
                    // are pushed here so that leaveElement can pop them. Any other event goes to
                    // the base class.
                    if (("invalid-from" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case (3) :
                    // Once the element is complete, any further event belongs to the enclosing
                    // content, so control returns to the parent.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case (2) :
                    if (("invalid-from" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        // Pops the attributes pushed in enterElement, which keeps the context's
                        // attribute stack balanced.
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case (3) :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case (3) :
                    // State 3 is the only case that takes attribute events here; every other state
                    // leaves them to the base class.
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case (3) :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case (1) :
                        // Trace for <invalid-from>x</invalid-from>: enterElement moves from 0 to
                        // 1, this text sets value to "x" and moves to 2, and leaveElement moves to
                        // 3. Text that arrives in state 0 or 2 matches no case and has no effect.
                        storeValue(value);
                        state = 2;
                        return ;
                    case (3) :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // Only RuntimeException is caught here, so a SAXException from the hand-off to the
                // parent propagates unchanged.
                handleUnexpectedTextException(value, e);
            }
        }

        private void storeValue(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // The text is stored as is, with no conversion; any exception still goes through
                // the parse-conversion handler.
                impl.value = value;
            } catch (java.lang.Exception e) {
                this.handleParseConversionException(e);
            }
        }

    }

}
