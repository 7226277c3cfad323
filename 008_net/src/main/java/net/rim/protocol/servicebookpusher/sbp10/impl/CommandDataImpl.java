package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.JAXBObject;

import net.rim.protocol.servicebookpusher.sbp10.CommandData;

public class CommandDataImpl extends CommandDataTypeImpl
    implements CommandData, com.sun.xml.bind.RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject

{

    public final static java.lang.Class version = (net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class);


    private static com.sun.msv.grammar.Grammar schemaGrammar = null;
    public CommandDataImpl() {
        super();
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.servicebookpusher.sbp10.CommandData.class);
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "CommandData";
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.servicebookpusher.sbp10.impl.CommandDataImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://www.blackberry.net", "CommandData");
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

    public Class getPrimaryInterface() {
        return (net.rim.protocol.servicebookpusher.sbp10.CommandData.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (((schemaGrammar)== null)) {
            schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }

}
