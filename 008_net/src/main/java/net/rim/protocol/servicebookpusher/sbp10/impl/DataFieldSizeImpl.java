package net.rim.protocol.servicebookpusher.sbp10.impl;

import net.rim.protocol.servicebookpusher.sbp10.DataFieldSize;

public class DataFieldSizeImpl
    implements DataFieldSize,
               com.sun.xml.bind.RIElement,
               com.sun.xml.bind.JAXBObject,
               net.rim.utility.jaxbruntime.UnmarshallableObject,
               net.rim.utility.jaxbruntime.XMLSerializable,
               net.rim.utility.jaxbruntime.ValidatableObject
{

    public String value;
    public final static Class versionClass = net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar grammar;

    public DataFieldSizeImpl() {
    }

    public DataFieldSizeImpl(String value) {
        this.value = value;
    }

    private static final Class interfaceClass() {
        return DataFieldSize.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public String ____jaxb_ri____getLocalName() {
        return "DataFieldSize";
    }

    public String getSizeValue() {
        return value;
    }

    public void setSizeValue(String value) {
        this.value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.servicebookpusher.sbp10.impl.DataFieldSizeImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://www.blackberry.net", "DataFieldSize");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(value, "Value");
        } catch (Exception e) {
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
        return DataFieldSize.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
