package net.rim.protocol.http.content.transcoder.configuration.impl;

public class DeviceProfilePatternImpl
    extends net.rim.protocol.http.content.transcoder.configuration.impl.DeviceProfilePatternTypeImpl
    implements net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePattern, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class jaxbVersion = JAXBVersion.class;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePattern.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "device-profile-pattern";
    }

    @Override
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // Parsing fills this instance through this class's own unmarshaller rather than the
        // inherited one.
        return new DeviceProfilePatternImpl$Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The order matters: URIs must be written before endNamespaceDecls and attributes before
        // endAttributes. Calling super directly reaches the inherited content and bypasses the
        // empty overrides below.
        context.startElement("http://www.blackberry.net", "device-profile-pattern");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    @Override
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    @Override
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    @Override
    public Class getPrimaryInterface() {
        return (net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePattern.class);
    }

    private static com.sun.msv.grammar.Grammar grammar;

    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is cached in this class's own static field, separate from the one in
        // AcceptImpl, and is deserialized only on the first call.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
