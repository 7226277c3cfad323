package net.rim.protocol.jabber.impl;

public class ClientbodyImpl extends net.rim.protocol.jabber.impl.ClientbodyTypeImpl implements net
    .rim
    .protocol
    .jabber
    .Clientbody, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility
    .jaxbruntime
    .UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility
    .jaxbruntime
    .ValidatableObject {

    public static final java.lang.Class jaxbVersion = net
        .rim
        .protocol
        .jabber
        .impl
        .JAXBVersion
        .class;
    private static final java.lang.Class clientbodyInterface() {
        return net.rim.protocol.jabber.Clientbody.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:client";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "body";
    }

    @Override
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.ClientbodyImpl$Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        context.startElement("jabber:client", "body");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    @Override
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    @Override
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    @Override
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Clientbody.class;
    }

    private static com.sun.msv.grammar.Grammar grammar;

    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar =
                com
                .sun
                .xml
                .bind
                .validator
                .SchemaDeserializer
                .deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }
}
