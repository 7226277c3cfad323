package net.rim.protocol.servicebookpusher.sbp10.impl;

public class DataSegmentImpl
    extends net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentTypeImpl
    implements net.rim.protocol.servicebookpusher.sbp10.DataSegment, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar grammar;

    private final static java.lang.Class dataSegmentClass() { return net.rim.protocol.servicebookpusher.sbp10.DataSegment.class; }

    public java.lang.String ____jaxb_ri____getNamespaceURI() { return "http://www.blackberry.net"; }

    public java.lang.String ____jaxb_ri____getLocalName() { return "DataSegment"; }

    @Override
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentImpl.Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {

        context.startElement("http://www.blackberry.net", "DataSegment");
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
    public java.lang.Class getPrimaryInterface() { return net.rim.protocol.servicebookpusher.sbp10.DataSegment.class; }

    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The schema grammar is deserialized once and cached.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
