package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.serializer.Util;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;

import net.rim.protocol.servicebookpusher.sbp10.TypeByteCode;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class TypeByteCodeImpl implements TypeByteCode, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public short value;
    public static final Class jaxbVersionClass = JAXBVersion.class;
    public boolean valueSet;
    private static Grammar grammar;

    public TypeByteCodeImpl() {
        super();
    }

    public TypeByteCodeImpl (short value) {
        this.value = value;
        valueSet = true;
    }

    private final static Class typeByteCodeClass() {
        return TypeByteCode.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public String ____jaxb_ri____getLocalName() {
        return "TypeByteCode";
    }

    public short getByteCode() {
        return value;
    }

    public void setByteCode(short value) {
        this.value = value;
        valueSet = true;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new TypeByteCodeImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context) throws SAXException {
        if (!valueSet) {
            context.reportError(Util.createMissingObjectError(this, "Value"));
        }
        context.startElement("http://www.blackberry.net", "TypeByteCode");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printShort(this.value), "Value");
        } catch (Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context) throws SAXException {
        if (!valueSet) {
            context.reportError(Util.createMissingObjectError(this, "Value"));
        }
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
        if (!valueSet) {
            context.reportError(Util.createMissingObjectError(this, "Value"));
        }
    }

    public Class getPrimaryInterface() {
        return typeByteCodeClass();
    }

    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }
}
