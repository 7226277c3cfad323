package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap10.CcqResponse;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

public class CcqResponseImpl implements CcqResponse , RIElement , JAXBObject , UnmarshallableObject , XMLSerializable , ValidatableObject  {

    public net.rim.protocol.pap.pap10.Address address;
    public java.lang.String desc;
    public java.lang.String code;
    public java.lang.String queryId;
    public final static java.lang.Class version = (net.rim.protocol.pap.pap10.impl.JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar schemaGrammar = null;

    private static java.lang.Class PRIVATE_getJAXBImplementationClass() {
        return (CcqResponse.class);
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "ccq-response";
    }

    /**
     * Get the value of the address property.
     * 
     */
    public net.rim.protocol.pap.pap10.Address getAddress() {
        return address;
    }

    /**
     * Set the value of the address property.
     * 
     */
    public void setAddress(net.rim.protocol.pap.pap10.Address value) {
        address = value;
    }

    /**
     * Get the value of the messageId property.
     * 
     */
    public java.lang.String getMessageId() {
        return code;
    }

    /**
     * Set the value of the messageId property.
     * 
     */
    public void setMessageId(java.lang.String value) {
        code = value;
    }

    /**
     * Get the value of the status property.
     * 
     */
    public java.lang.String getStatus() {
        return desc;
    }

    /**
     * Set the value of the status property.
     * 
     */
    public void setStatus(java.lang.String value) {
        desc = value;
    }

    /**
     * Get the value of the reason property.
     * 
     */
    public java.lang.String getReason() {
        return queryId;
    }

    /**
     * Set the value of the reason property.
     * 
     */
    public void setReason(java.lang.String value) {
        queryId = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new CcqResponseImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("","ccq-response");
        context.childAsURIs(((JAXBObject) address), "Address");
        context.endNamespaceDecls();
        context.startAttribute("","code");
        try {
            context.text(code, "Code");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        if (queryId!= null) {
            context.startAttribute("","query-id");
            try {
                context.text(queryId, "QueryId");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (desc!= null) {
            context.startAttribute("","desc");
            try {
                context.text(desc, "Desc");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes(((JAXBObject) address), "Address");
        context.endAttributes();
        context.childAsBody(((JAXBObject) address), "Address");
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (CcqResponse.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaGrammar == null) {
            schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                ""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }

}
