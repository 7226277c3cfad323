package net.rim.protocol.http.content.transcoder.configuration.impl;

public class AcceptImpl implements net.rim.protocol.http.content.transcoder.configuration.Accept, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * The element text is public so the unmarshaller can assign it directly. It stays null when
     * the no-argument constructor is used and nothing sets it.
     */
    public java.lang.String value;
    public final static java.lang.Class jaxbVersion = JAXBVersion.class;

    public AcceptImpl() {
    }

    public AcceptImpl(java.lang.String _value) {
        this.value = _value;
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.http.content.transcoder.configuration.Accept.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "accept";
    }

    public java.lang.String getValue() {
        return this.value;
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new AcceptImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Namespace declarations and attributes are closed immediately because the element has
        // none, which matches the empty serializeAttributes and serializeURIs below.
        context.startElement("http://www.blackberry.net", "accept");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure is passed to Util.handlePrintConversionException instead of
            // propagating, so endElement still runs unless that handler itself throws.
            context.text(this.value, "Value");
        } catch (java.lang.Exception e) {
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

    public Class getPrimaryInterface() {
        return (net.rim.protocol.http.content.transcoder.configuration.Accept.class);
    }

    private static com.sun.msv.grammar.Grammar grammar;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on first use only, and later calls from any instance reuse
        // the cached one.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
