/*
 * Binds the XMPP stanza error element feature-not-implemented, in namespace
 * urn:ietf:params:xml:ns:xmpp-stanzas, to an object that holds the element's text content. Writing
 * goes through serializeBody, which emits the element with that text. Reading goes through the
 * nested Unmarshaller, which createUnmarshaller returns and which the parse context feeds with
 * SAX-style events. The Unmarshaller walks a small state machine from the start tag, through one
 * text chunk, to the end tag, and writes the text straight into the owning object's value field.
 * After that it hands later events back to its parent handler, while createRawValidator supplies a
 * grammar for checking an instance.
 */
package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.StanzasfeatureNotImplemented;

public class StanzasfeatureNotImplementedImpl implements StanzasfeatureNotImplemented, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Text content of the element; stays null when the object is built with the no-argument
     * constructor and setValue is never called.
     */
    public java.lang.String value;
    public final static java.lang.Class jaxbVersionClass = net.rim.protocol.jabber.impl.JAXBVersion.class;

    public StanzasfeatureNotImplementedImpl() {}
    
    public StanzasfeatureNotImplementedImpl(java.lang.String value) {
        this.value = value;
    }
    
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return StanzasfeatureNotImplemented.class;
    }
    
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }
    
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "feature-not-implemented";
    }
    
    public java.lang.String getValue() {
        return value;
    }
    
    public void setValue(java.lang.String value) {
        this.value = value;
    }
    
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }
    
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The element carries no attributes or extra namespace declarations, so endNamespaceDecls
        // and endAttributes follow at once, in the order the serializer expects before any text.
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "feature-not-implemented");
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
     * Empty because the element has no attributes; serializeBody writes all of its output.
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
        return StanzasfeatureNotImplemented.class;
    }
    
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and kept in a static field shared by every
        // instance, so later calls reuse it.
        if(schemaFragment == null)
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                "" );
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(StanzasfeatureNotImplementedImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext ctxt) {
            super(ctxt, "----");
            this.impl = impl;
        }

        /**
         * Lets parsing resume at a given state instead of the state the two-argument constructor
         * leaves.
         */
        public Unmarshaller(StanzasfeatureNotImplementedImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext ctxt, int startState) {
            this(impl, ctxt);
            this.state = startState;
        }

        public Object owner() {
            return impl;
        }

        /**
         * The object being filled; storeText writes into its value field.
         */
        public final StanzasfeatureNotImplementedImpl impl;

        @Override
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // States: 0 waits for the start tag, 1 waits for text, 2 waits for the end tag, and 3
            // means the element is complete, so events go back to the parent handler. Events no
            // case matches fall through to the superclass.
            switch (state) {
            case  0 :
                // The names are compared with ==, so this matches only when the context passes the
                // same interned String instances as these literals.
                if (("feature-not-implemented" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                    // Pushed here and popped in leaveElement's state 2, which keeps the context's
                    // attribute stack balanced.
                    context.pushAttributes(__atts, true );
                    state = 1;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        @Override
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
            case  2 :
                if (("feature-not-implemented" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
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

        @Override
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

        @Override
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

        @Override
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Text is taken only in state 1, and the move to state 2 means a second text chunk
                // inside the element is not stored. Text arriving in state 0 or 2 is dropped here
                // without any call.
                switch (state) {
                case  3 :
                    revertToParentFromText(value);
                    return ;
                case  1 :
                    storeText(value);
                    state = 2;
                    return ;
                }
            } catch (java.lang.RuntimeException e) {
                // A runtime failure while taking text is reported through the handler's
                // unexpected-text path instead of propagating.
                handleUnexpectedTextException(value, e);
                return ;
            }

        }

        private void storeText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // The raw string is assigned as is, with no parsing step, so the owning object
                // sees exactly the text the parser delivered.
                impl.value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
