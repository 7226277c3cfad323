package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;

public class StanzasundefinedConditionImpl implements net.rim.protocol.jabber.StanzasundefinedCondition, com.sun.xml.bind.RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public java.lang.String value;
    public final static java.lang.Class jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar grammar;

    public StanzasundefinedConditionImpl() {
    }

    public StanzasundefinedConditionImpl(java.lang.String Lvalue) {
        value = Lvalue;
    }

    private final static java.lang.Class getInterfaceClass() {
        return net.rim.protocol.jabber.StanzasundefinedCondition.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "undefined-condition";
    }

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(java.lang.String Lvalue) {
        value = Lvalue;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.StanzasundefinedConditionImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "undefined-condition");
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

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StanzasundefinedCondition.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
