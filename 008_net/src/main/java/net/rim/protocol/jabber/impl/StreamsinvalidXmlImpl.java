package net.rim.protocol.jabber.impl;

    public class StreamsinvalidXmlImpl implements net.rim.protocol.jabber.StreamsinvalidXml
        ,com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
    {

        public java.lang.String value;
        public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
        
        public java.lang.String ____jaxb_ri____getNamespaceURI() {
            return "";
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
            return new net.rim.protocol.jabber.impl.StreamsinvalidXmlImpl$Unmarshaller(this, context);
        }
        
        public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
            throws org.xml.sax.SAXException
        {
            context.startElement("", "invalid-xml");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(value, "Value");
            } catch (Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        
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
        
        public StreamsinvalidXmlImpl(java.lang.String value) {
            super();
            this.value = value;
        }
        
    }
