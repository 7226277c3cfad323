package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.StreamsunsupportedVersion;

public class StreamsunsupportedVersionImpl
    implements StreamsunsupportedVersion, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public String value;

    // Ties this class to the runtime version it was generated against.
    public static final java.lang.Class version;
    private static com.sun.msv.grammar.Grammar grammar;

    public StreamsunsupportedVersionImpl() {
    }

    public StreamsunsupportedVersionImpl(String value) {
        this.value = value;
    }

    private static final java.lang.Class versionInterface() {
        return net.rim.protocol.jabber.StreamsunsupportedVersion.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "unsupported-version";
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.StreamsunsupportedVersionImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "unsupported-version");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(value, "Value");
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

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StreamsunsupportedVersion.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    static {
        version = JAXBVersion.class;
    }

}
