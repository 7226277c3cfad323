package net.rim.protocol.servicebookpusher.sbp10.impl;

public class ServiceRecordImpl extends ServiceRecordTypeImpl
    implements net.rim.protocol.servicebookpusher.sbp10.ServiceRecord, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class jaxbVersion = net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class;

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "ServiceRecord";
    }

    @Override
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.servicebookpusher.sbp10.impl.ServiceRecordImpl$Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.a("http://www.blackberry.net", "ServiceRecord");
        super.serializeURIs(context);
        context.b();
        super.serializeAttributes(context);
        context.c();
        super.serializeBody(context);
        context.d();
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

    private static java.lang.Class getServiceRecordInterface() {
        return net.rim.protocol.servicebookpusher.sbp10.ServiceRecord.class;
    }

    @Override
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.servicebookpusher.sbp10.ServiceRecord.class;
    }

    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    private static com.sun.msv.grammar.Grammar schemaFragment;
}
