/*
 * Binds the XMPP streams error element invalid-xml in namespace
 * urn:ietf:params:xml:ns:xmpp-streams to an object holding a single text value, and converts it
 * both ways. serializeBody writes the element with the value as its only content. The nested
 * Unmarshaller is a state machine driven by parser events: state 0 waits for the start tag, 1
 * waits for text, 2 waits for the end tag, and 3 means the element is complete, so later events
 * are handed back to the parent handler. createRawValidator builds a grammar on first use and
 * keeps it in a static field shared by all instances.
 */
package net.rim.protocol.jabber.impl;

    public class StreamsinvalidXmlImpl implements net.rim.protocol.jabber.StreamsinvalidXml
        ,com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
    {

        /**
         * Holds the element's text content. It is public, and serializeBody and storeValue read
         * and write it directly as well as through getValue and setValue.
         */
        public java.lang.String value;
        public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
        
        /**
         * Together with the local name below, this gives the qualified name the class is bound to,
         * and it must match the literals used in serializeBody and in the Unmarshaller's tag
         * checks.
         */
        public java.lang.String ____jaxb_ri____getNamespaceURI() {
            return "urn:ietf:params:xml:ns:xmpp-streams";
        }
        
        public java.lang.String ____jaxb_ri____getLocalName() {
            return "invalid-xml";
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
            // The namespace-declaration and attribute sections are closed immediately because the
            // element carries neither, so the text that follows becomes its content.
            context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "invalid-xml");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(value, "Value");
            } catch (Exception e) {
                // A conversion failure while printing the value goes to this handler instead of
                // propagating, so endElement is still reached whenever the handler returns
                // normally.
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        
        /**
         * Left empty because the element has no attributes.
         */
        public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
            throws org.xml.sax.SAXException
        {
        }
        
        public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
            throws org.xml.sax.SAXException
        {
        }
        
        private static java.lang.Class getInterfaceClass() {
            return net.rim.protocol.jabber.StreamsinvalidXml.class;
        }
        
        public java.lang.Class getPrimaryInterface() {
            return net.rim.protocol.jabber.StreamsinvalidXml.class;
        }
        
        /**
         * Stays null until the first createRawValidator call and is then reused by later calls on
         * any instance.
         */
        private static com.sun.msv.grammar.Grammar grammar = null;
        
        public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
            if (grammar == null) {
              grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
            }
            return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
        }
        
        public StreamsinvalidXmlImpl() {
            super();
        }
        
        /**
         * Builds an instance that already carries its text, ready for serializeBody without a
         * setValue call.
         */
        public StreamsinvalidXmlImpl(java.lang.String value) {
            super();
            this.value = value;
        }
        
    

        public static class Unmarshaller
            extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
        {

            /**
             * These names cover states 0 to 2; the final state is the bare number 3 and means the
             * closing tag has been consumed.
             */
            private final static int ContentHandlerNoOp = 0;
            private final static int BeforeValueElement = 1;
            private final static int AfterValueElement = 2;
            public final StreamsinvalidXmlImpl outer;

            public Unmarshaller(StreamsinvalidXmlImpl o, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
                super(context, "----");
                outer = o;
            }

            /**
             * Lets a caller start the machine in a state other than 0.
             */
            public Unmarshaller(StreamsinvalidXmlImpl o, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
                this(o, context);
                this.state = startState;
            }

            public Object owner() {
                return outer;
            }

            public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
                throws org.xml.sax.SAXException
            {
                switch (state) {
                    case ContentHandlerNoOp:
                        // In state 0, only the matching start tag is accepted; its attributes are
                        // pushed so the popAttributes call on the closing tag stays balanced.
                        if (("invalid-xml" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                            context.pushAttributes(__atts,true);
                            state = BeforeValueElement;
                            return ;
                        }
                        break;
                    // After the element is complete, the next sibling's start tag belongs to the
                    // parent, so it is passed back there.
                    case 3:
                      revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                      return;
                }
                // Any other element event in any state is deferred to the superclass.
                super.enterElement(___uri, ___local, ___qname, __atts);
            }

            public void leaveElement(java.lang.String __uri, java.lang.String __local, java.lang.String __qname)
                throws org.xml.sax.SAXException
            {
                switch (state) {
                    case AfterValueElement:
                        // The closing tag is accepted only after the text has been read (state 2).
                        if (("invalid-xml" == __local)&&("urn:ietf:params:xml:ns:xmpp-streams" == __uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case 3:
                      revertToParentFromLeaveElement(__uri, __local, __qname);
                      return;
                }
                super.leaveElement(__uri, __local, __qname);
            }

            public void enterAttribute(java.lang.String __uri, java.lang.String __local, java.lang.String __qname)
                throws org.xml.sax.SAXException
            {
                switch (state) {
                    case 3:
                        revertToParentFromEnterAttribute(__uri, __local, __qname);
                        return ;
                    default:
                        super.enterAttribute(__uri, __local, __qname);
                        return ;
                }
            }

            public void leaveAttribute(java.lang.String __uri, java.lang.String __local, java.lang.String __qname)
                throws org.xml.sax.SAXException
            {
                switch (state) {
                    case 3:
                        revertToParentFromLeaveAttribute(__uri, __local, __qname);
                        return ;
                    default:
                        super.leaveAttribute(__uri, __local, __qname);
                        return ;
                }
            }

            /**
             * Trace for invalid-xml with content bad: enterElement moves 0 to 1, this call stores
             * bad and moves 1 to 2, and leaveElement then moves 2 to 3.
             */
            public void handleText(java.lang.String value)
                throws org.xml.sax.SAXException
            {
                try {
                    switch (state) {
                        case BeforeValueElement:
                            storeValue(value);
                            state = AfterValueElement;
                            return ;
                        case 3:
                            revertToParentFromText(value);
                            return ;
                    }
                } catch (java.lang.RuntimeException e) {
                    // Runtime exceptions raised while processing text go to the superclass handler
                    // along with the offending text.
                    handleUnexpectedTextException(value, e);
                }
            }

            private void storeValue(java.lang.String value)
                throws org.xml.sax.SAXException
            {
                try {
                    // The text is stored as it is, with no parsing or conversion.
                    outer.value = value;
                } catch (java.lang.Exception e) {
                    handleParseConversionException(e);
                }
            }

        }

}
