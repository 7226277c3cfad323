package net.rim.protocol.jabber.impl;

public class ClientiqImpl extends net.rim.protocol.jabber.impl.ClientiqTypeImpl implements net
    .rim
    .protocol
    .jabber
    .Clientiq, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility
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
    private static final java.lang.Class clientiqInterface() {
        return net.rim.protocol.jabber.Clientiq.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:client";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "";
    }

    @Override
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.ClientiqImpl$Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        context.startElement("jabber:client", "");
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
        return net.rim.protocol.jabber.Clientiq.class;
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
