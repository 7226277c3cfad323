package net.rim.protocol.pap.pap10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.pap.pap10.ResponseResult;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class ResponseResultImpl implements ResponseResult, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    public String desc;
    public String code;
    private static Grammar grammar;
    public static final Class jaxbVersionClass = JAXBVersion.class;

    private static final Class responseResultClass() {
        return ResponseResult.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "response-result";
    }

    public String getCode() {
        return code;
    }

    public void setCode(final String value) {
        code = value;
    }

    public String getMessage() {
        return desc;
    }

    public void setMessage(final String value) {
        desc = value;
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(final UnmarshallingContext context) {
        return new ResponseResultImpl$Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(final XMLSerializer out) throws SAXException {
        out.startElement("", "response-result");
        out.endAttributes();
        out.startChildElement("", "code");
        String value_0;
        try {
            value_0 = this.code;
            out.text(value_0, "Code");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, out);
        }
        out.endChildElement();
        if (this.desc != null) {
            out.startChildElement("", "desc");
            String value_1;
            try {
                value_1 = this.desc;
                out.text(value_1, "Desc");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, out);
            }
            out.endChildElement();
        }
        out.endContent();
        out.endElement();
    }

    @Override
    public void serializeAttributes(final XMLSerializer serializer) throws SAXException {
    }

    @Override
    public void serializeURIs(final XMLSerializer serializer) throws SAXException {
    }

    @Override
    public Class getPrimaryInterface() {
        return ResponseResult.class;
    }

    @Override
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }
}
