package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap20.BadmessageResponse;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class BadmessageResponseImpl implements BadmessageResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public String badMessageFragment;
    public String code;
    public String desc;
    private static Grammar grammar = null;
    public final static java.lang.Class jaxbVersionClass = (net.rim.protocol.pap.pap20.impl.JAXBVersion.class);

    private static final Class primaryInterfaceClass() {
        return (BadmessageResponse.class);
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "badmessage-response";
    }

    public String getRequestId() {
        return badMessageFragment;
    }

    public void setRequestId(String value) {
        badMessageFragment = (java.lang.String)value;
    }

    public String getReason() {
        return code;
    }

    public void setReason(String value) {
        code = (java.lang.String)value;
    }

    public String getDetail() {
        return desc;
    }

    public void setDetail(String value) {
        desc = (java.lang.String)value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new BadmessageResponseImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {

        context.startElement("", "badmessage-response");
        context.endNamespaceDecls();
        context.startLeafElement("", "code");
        try {
            context.text(this.code, "Code");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endLeafElement();
        if (this.badMessageFragment != null) {
            context.startLeafElement("", "bad-message-fragment");
            try {
                context.text(this.badMessageFragment, "BadMessageFragment");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endLeafElement();
        }
        if (this.desc != null) {
            context.startLeafElement("", "desc");
            try {
                context.text(this.desc, "Desc");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endLeafElement();
        }
        context.endContent();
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
        return (BadmessageResponse.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = (com.sun.xml.bind.validator.SchemaDeserializer.deserialize(""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
