package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.JAXBObject;

import net.rim.protocol.servicebookpusher.sbp10.ByteBlock;

public class ByteBlockImpl implements ByteBlock, com.sun.xml.bind.RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject

{

    public byte[] data;
    public final static java.lang.Class version = (net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class);

    private static com.sun.msv.grammar.Grammar schemaGrammar = null;
    public ByteBlockImpl() {
        super();
    }

    public ByteBlockImpl(final byte[] _Data_3)
    {
        data = _Data_3;
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.servicebookpusher.sbp10.ByteBlock.class);
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "ByteBlock";
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) {
        data = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.servicebookpusher.sbp10.impl.ByteBlockImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://www.blackberry.net", "ByteBlock");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // the byte block is written as hex text
            context.text(com.sun.msv.datatype.xsd.HexBinaryType.save(((byte[]) data)), "Value");
        } catch (java.lang.Exception ex) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, ex, context);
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
        return (net.rim.protocol.servicebookpusher.sbp10.ByteBlock.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (((schemaGrammar)== null)) {
            schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }

}
