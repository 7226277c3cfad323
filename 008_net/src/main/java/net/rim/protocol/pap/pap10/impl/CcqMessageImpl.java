package net.rim.protocol.pap.pap10.impl;

public class CcqMessageImpl implements net.rim.protocol.pap.pap10.CcqMessage, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

    public java.lang.String appId;
    public net.rim.protocol.pap.pap10.Address address;
    public java.lang.String queryId;
    // Refers to JAXBVersion so that it is loaded together with this class
    public final static java.lang.Class versionClass = net.rim.protocol.pap.pap10.impl.JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar grammar;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.pap.pap10.CcqMessage.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "ccq-message";
    }

    public java.lang.String getMessageId() {
        return appId;
    }

    public void setMessageId(java.lang.String value) {
        appId = ((java.lang.String) value);
    }

    public net.rim.protocol.pap.pap10.Address getAddress() {
        return address;
    }

    public void setAddress(net.rim.protocol.pap.pap10.Address value) {
        address = ((net.rim.protocol.pap.pap10.Address) value);
    }

    public java.lang.String getNote() {
        return queryId;
    }

    public void setNote(java.lang.String value) {
        queryId = ((java.lang.String) value);
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.pap.pap10.impl.CcqMessageImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "ccq-message");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) address), "Address");
        context.endNamespaceDecls();
        if (queryId!= null) {
            context.startAttribute("", "query-id");
            try {
                context.text(((java.lang.String) queryId), "QueryId");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (appId!= null) {
            context.startAttribute("", "app-id");
            try {
                context.text(((java.lang.String) appId), "AppId");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) address), "Address");
        context.endAttributes();
        context.childAsBody(((com.sun.xml.bind.JAXBObject) address), "Address");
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
        return net.rim.protocol.pap.pap10.CcqMessage.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
