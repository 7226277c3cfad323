package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.Saslresponse;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class SaslresponseImpl implements Saslresponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public String responseValue;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar grammar;

    public SaslresponseImpl() {
        super();
    }

    public SaslresponseImpl(String responseValue) {
        super();
        this.responseValue = responseValue;
    }

    private static final java.lang.Class implementedInterface() {
        return net.rim.protocol.jabber.Saslresponse.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "response";
    }

    public java.lang.String getResponseValue() {
        return responseValue;
    }

    public void setResponseValue(java.lang.String value) {
        this.responseValue = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.SaslresponseImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "response");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(responseValue, "Value");
        } catch (java.lang.Exception e) {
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
        return (net.rim.protocol.jabber.Saslresponse.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = ((com.sun.msv.grammar.Grammar) com.sun.xml.bind.validator.SchemaDeserializer.deserialize(""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
