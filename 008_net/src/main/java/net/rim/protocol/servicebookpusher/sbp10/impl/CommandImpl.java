package net.rim.protocol.servicebookpusher.sbp10.impl;

public class CommandImpl extends CommandTypeImpl implements net.rim.protocol.servicebookpusher.sbp10.Command, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

    public static final java.lang.Class jaxbVersionClass = net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class;
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.servicebookpusher.sbp10.Command.class;
    }


    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "Command";
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.servicebookpusher.sbp10.impl.CommandImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://www.blackberry.net", "Command");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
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
        return net.rim.protocol.servicebookpusher.sbp10.Command.class;
    }

    private static com.sun.msv.grammar.Grammar grammar;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (net.rim.protocol.servicebookpusher.sbp10.impl.CommandImpl.grammar == null) {
            net.rim.protocol.servicebookpusher.sbp10.impl.CommandImpl.grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
""
);
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(net.rim.protocol.servicebookpusher.sbp10.impl.CommandImpl.grammar);
    }

}
