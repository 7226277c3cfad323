package net.rim.protocol.jabber.impl;

public class MucUserstatusImpl
    extends net.rim.protocol.jabber.impl.MucUserstatusTypeImpl
    implements net.rim.protocol.jabber.MucUserstatus, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class jaxbVersion = JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar grammar;

    private final static java.lang.Class interfaceClass() {
        return net.rim.protocol.jabber.MucUserstatus.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/muc#user";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "status";
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new MucUserstatusImpl.Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
        target.startElement("http://jabber.org/protocol/muc#user", "status");
        super.serializeURIs(target);
        target.endNamespaceDecls();
        super.serializeAttributes(target);
        target.endAttributes();
        super.serializeBody(target);
        target.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.MucUserstatus.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    public static class Unmarshaller
        extends net.rim.protocol.jabber.impl.MucUserstatusTypeImpl.Unmarshaller
    {

        public Unmarshaller(MucUserstatusImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(impl, context);
        }

        public Unmarshaller(MucUserstatusImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(impl, context);
            state = startState;
        }

    }

}
